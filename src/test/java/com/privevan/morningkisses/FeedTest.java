/*
 * Robolectric tests for the home feed and the things each row offers: likes, comments, post menus,
 * sharing, admin deletion, and posts opened from a postKey extra. Each test builds a single-quoted
 * JSON string, hands it to load, optionally signs in, and starts an activity. It then clicks row
 * views and runs idle so queued main-looper work and database callbacks settle. Results are
 * checked through value reads of database paths, row texts bound by the adapter, the fragment
 * tagged "dialog", and listener counts that must return to their baseline.
 */
package com.privevan.morningkisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.privevan.morningkisses.activitys.MainActivity;
import com.privevan.morningkisses.activitys.WelcomeActivity;
import com.privevan.morningkisses.app.PrefManager;
import com.privevan.morningkisses.editor.ShareEditActivity;
import com.privevan.morningkisses.fragments.CommentsFragment;
import com.privevan.morningkisses.fragments.LikesFragment;
import com.privevan.morningkisses.fragments.LoginFragment;
import com.privevan.morningkisses.fragments.NotificationsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/** The home feed (MainFragment, tab 0) and what its rows offer. */
public class FeedTest extends AppTest {

    /** MainTimeline with n quotes k01..kNN ("quote NN"), and the index named by path holding their keys. */
    private static String quotes(int n, String path) {
        // Example: quotes(2, "A/B") builds the timeline "'k01':{'Q':'quote 01'},'k02':{'Q':'quote
        // 02'}" and the keys "'k01':true,'k02':true".
        StringBuilder timeline = new StringBuilder(), keys = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            // Keys are zero-padded to two digits so they sort in numeric order up to 99.
            // substring(1) turns "k07" into the title "quote 07", and every entry but the first is
            // preceded by a comma.
            String k = String.format("k%02d", i), sep = i > 1 ? "," : "";
            timeline.append(sep).append("'").append(k).append("':{'Q':'quote ").append(k.substring(1)).append("'}");
            keys.append(sep).append("'").append(k).append("':true");
        }
        // The path is split on "/" only, so a segment such as "Morning kisses" keeps its space and
        // becomes one key.
        String index = "{" + keys + "}", parts[] = path.split("/");
        // The index is wrapped from the innermost segment outwards: for "A/B", "{keys}" becomes
        // "{'B':{keys}}" and then "{'A':{'B':{keys}}}".
        for (int i = parts.length - 1; i >= 0; i--)
            index = "{'" + parts[i] + "':" + index + "}";
        // Dropping the index's opening brace merges it into the same top-level object as
        // MainTimeline, and its last brace closes that object.
        return "{'MainTimeline':{" + timeline + "}," + index.substring(1);
    }

    private static RecyclerView feed(Activity main) {
        return main.findViewById(R.id.mBlogList);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * only works for rows currently on screen; anything else throws NullPointerException.
     */
    private static View row(RecyclerView list, int i, int id) {
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static DialogFragment dialog(Activity activity) {
        // Every dialog in these tests is looked up under the tag "dialog". The result is null when
        // none is shown.
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Clicks the button, then the item of the popup menu it opened. */
    private static void choose(View button, int item) {
        // The first idle lets the popup open so getLatestPopupMenu finds it; the second runs
        // whatever the chosen item started.
        button.performClick();
        idle();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /**
     * Has Glide put a picture on row 0's image, binds the rows again and takes the image off the
     * window and back: whether the picture is gone.
     */
    private static boolean repaints(RecyclerView list, int image) throws Exception {
        // picture keeps the exact Bitmap shown before the rebind. The check below compares by
        // identity, so an equal-looking copy still counts as repainted.
        ImageView view = (ImageView) row(list, 0, image);
        Bitmap picture = picture(view);
        list.getAdapter().notifyDataSetChanged();
        idle();
        reattach(view);
        // The result is true when the drawable is no longer a bitmap at all, for example a
        // placeholder, or is a different Bitmap object.
        return !(view.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) view.getDrawable()).getBitmap() != picture;
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The title row i shows, bound by the feed's own adapter. */
    private static String title(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound instead of looking one up, so positions that are not
        // laid out, such as row 24 of a long list, can still be read.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return text(holder.itemView.findViewById(R.id.post_title));
    }

    /** Opens the comments of the post in the feed's first row; returns the comment dialog's view. */
    private static View comments(Activity main) {
        row(feed(main), 0, R.id.commnentBtn).performClick();
        idle();
        // Asserting the type first makes a missing dialog fail clearly; requireView would throw
        // anyway if the fragment had no view.
        assertTrue(dialog(main) instanceof CommentsFragment);
        return dialog(main).requireView();
    }

    private static void send(View comments, String text) {
        ((EditText) comments.findViewById(R.id.et_add_comment)).setText(text);
        comments.findViewById(R.id.bt_send_comment).performClick();
        idle();
    }

    /** How many login prompts are shown. */
    private static long logins(Activity activity) {
        // Each prompt is a separate LoginFragment, so two taps while signed out count 2, not 1.
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LoginFragment).count();
    }

    /** Waits for the image share to start; then the colour Glide's own bitmap of uri has at its bottom left. */
    private static int shared(Activity main, String uri) throws Exception {
        // Polls at most 250 rounds. Each round sleeps 20 ms for background work and advances the
        // main looper 20 ms for posted callbacks, ending as soon as an activity start is recorded.
        // getNextStartedActivity consumes the intent it returns, so the started share intent is
        // not left for later checks.
        for (int i = 0; i < 250 && shadowOf(main).getNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A one-element array lets the anonymous target hand the bitmap back. out[0] is read as
        // soon as into returns, so onResourceReady must already have run by then.
        Bitmap[] out = new Bitmap[1];
        Glide.with(main).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                out[0] = resource;
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
        // Samples the pixel 10 px in from the left and bottom edges, where a label drawn on the
        // shared image would land.
        return out[0].getPixel(10, out[0].getHeight() - 10);
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** u2's post p1, in my timeline. */
    private static String post(String me) {
        // Returns object members without braces so callers can splice them into a larger load
        // string: u2's post p1 with 'T' set to 'P', listed in me's timeline.
        return "'MainTimeline':{'p1':{'T':'P','UID':'u2'}},'UsersTimeline':{'" + me + "':{'p1':true}}";
    }

    @Test
    public void feedShowsTheCategorySignedOutAndANewUsersSeededTimelineAtOnce() throws Exception {
        // k00 is listed, but has no MainTimeline entry.
        load(quotes(3, "Quotes_Category/Morning kisses").replace("'k01':true", "'k00':true,'k01':true"));
        // This activity starts signed out, so the feed is filled from the category index.
        Activity main = start(MainActivity.class, null);
        RecyclerView list = feed(main);
        // Four keys are listed, but k00 has no MainTimeline entry, so 3 rows.
        assertEquals(3, rows(list));
        // Newest key first: k03 comes before k02 and k01.
        assertEquals("quote 03", title(list, 0));
        // Signed out, each tap on comment asks to log in once; signing in asks no more.
        int auth = authListeners();
        row(list, 0, R.id.commnentBtn).performClick();
        row(list, 0, R.id.commnentBtn).performClick();
        idle();
        assertEquals(2, logins(main));
        // An unchanged count shows the prompts left no auth listener registered.
        assertEquals(auth, authListeners());

        String me = signIn("new@example.com", "New");
        assertEquals(2, logins(main));
        // The activity is started again so the signed-in user's timeline is read.
        list = feed(start(MainActivity.class, null));
        // The new user's timeline has been filled with the category's keys, so the feed shows the
        // same 3 quotes at once.
        assertEquals(Boolean.TRUE, value("UsersTimeline/" + me + "/k02"));
        assertEquals(3, rows(list));
        assertEquals("quote 03", title(list, 0));
        assertEquals("quote 01", title(list, 2));
    }

    @Test
    public void feedPagesBy20WithoutRepeatsAndComesBackAt20() throws Exception {
        String me = signIn("ann@example.com", "Ann");
        // The user is signed in first so the 25 keys land under that user's own timeline.
        load(quotes(25, "UsersTimeline/" + me));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        RecyclerView list = feed(screen.get());
        // First page: 20 of 25 keys, k25 down to k06.
        assertEquals(20, rows(list));
        assertEquals("quote 25", title(list, 0));
        // Scrolling near the end loads the older keys, a short page, without the anchor again;
        // at the end nothing more comes.
        list.scrollToPosition(19);
        idle();
        list.scrollToPosition(24);
        idle();
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < rows(list); i++)
            titles.add(title(list, i));
        assertEquals(25, rows(list));
        // 25 distinct titles among 25 rows means k06, the anchor of the second page, was not added
        // twice. That page holds the 5 older keys k05 to k01.
        assertEquals(25, titles.size());
        assertEquals("quote 01", title(list, 24));
        // Rows bound again keep one comment count listener each.
        int comments = listeners("Comments");
        list.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals(comments, listeners("Comments"));

        // The screen comes back: the newest page of 20 again, with live comment counts.
        screen.pause().stop();
        // Stopping the screen removes every comment-count listener.
        assertEquals(0, listeners("Comments"));
        screen.restart().resume();
        idle();
        assertEquals(20, rows(list));
        assertTrue(listeners("Comments") > 0);

        // A pull to refresh (the listener the swipe ends in) shows what came in meanwhile, also
        // when pulled again before the first pull's page, or its lookups, came back.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent());
        // The first pull starts before k26 exists. The second starts after k26 is written, and
        // both are resolved by idle.
        refresh.onRefresh();
        FirebaseDatabase.getInstance().getReference().updateChildren(Map.of("MainTimeline/k26/Q", "quote 26",
                "UsersTimeline/" + me + "/k26", true));
        refresh.onRefresh();
        idle();
        // Refreshing keeps the page size at 20, with the new k26 on top.
        assertEquals(20, rows(list));
        assertEquals("quote 26", title(list, 0));
        refresh.onRefresh();
        // The posted task runs after the third pull's page callback already queued on the looper.
        // Running ten tasks leaves that pull's lookups half done before k27 arrives and a fourth
        // pull starts.
        new Handler(Looper.getMainLooper()).post(() -> { // once the page came back
            for (int i = 0; i < 10; i++) // half of its lookups
                shadowOf(Looper.getMainLooper()).runOneTask();
            FirebaseDatabase.getInstance().getReference().updateChildren(Map.of("MainTimeline/k27/Q", "quote 27",
                    "UsersTimeline/" + me + "/k27", true));
            refresh.onRefresh();
        });
        idle();
        // Row count and title are joined so a failure shows both.
        assertEquals("20 quote 27", rows(list) + " " + title(list, 0));
    }

    @Test
    public void heartLikesAndUnlikesAndTheCountShowsWhoLiked() throws Exception {
        String me = signIn("ann@example.com", "Ann");
        // replaceFirst swaps the opening brace to prepend a Users node giving me the name 'Ann
        // Lee'.
        load(quotes(1, "UsersTimeline/" + me).replaceFirst("\\{", "{'Users':{'" + me + "':{'fN':'Ann Lee'}},"));
        Activity main = start(MainActivity.class, null);
        RecyclerView list = feed(main);
        assertEquals(View.GONE, row(list, 0, R.id.deletBtn).getVisibility()); // admins only
        row(list, 0, R.id.likeBtn).performClick();
        idle();
        // A like is written in two places: under the user's Likes and under the post's L map.
        assertEquals(true, value("Likes/" + me + "/k01"));
        assertEquals(true, value("MainTimeline/k01/L/" + me));
        assertEquals("1", text(row(list, 0, R.id.likecount)));

        // Tapping the count opens the list of who liked.
        row(list, 0, R.id.likecount).performClick();
        idle();
        DialogFragment likes = dialog(main);
        assertTrue(likes instanceof LikesFragment);
        RecyclerView users = likes.requireView().findViewById(R.id.user_listView);
        assertEquals("Ann Lee", text(row(users, 0, R.id.user_name)));
        assertTrue(repaints(users, R.id.user_img));
        likes.dismiss();

        row(list, 0, R.id.likeBtn).performClick();
        idle();
        // Unliking removes both entries. Likes/me reads null because the database drops a node
        // whose last child is removed.
        assertNull(value("Likes/" + me));
        assertNull(value("MainTimeline/k01/L"));
        assertEquals("0", text(row(list, 0, R.id.likecount)));
    }

    @Test
    public void postMenuReportsThePost() throws Exception {
        String me = signIn("ann@example.com", "Ann");
        load("{" + post(me) + "}");
        RecyclerView list = feed(start(MainActivity.class, null));
        assertTrue(repaints(list, R.id.img_user)); // u2 has no image
        choose(row(list, 0, R.id.post_menu), R.id.report);
        // Item 1 is the second choice of the report dialog. Its text is stored as the issue under
        // the reporter's id.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("It displays a sensitive image", value("Reports/Posts/p1/" + me + "/issue"));
    }

    @Test
    public void shareMenuSharesTextCopiesSharesAnImageAndOpensTheEditor() throws Exception {
        // No one is signed in here; the category index puts q1 in the feed, and aID links it to
        // the author Rumi.
        load("{'Authors':{'a1':{'N':'Rumi'}},'MainTimeline':{'q1':{'Q':'Be kind','aID':'a1','COR':'FF8800'}},"
                + "'Quotes_Category':{'Morning kisses':{'q1':true}}}");
        Activity main = start(MainActivity.class, null);
        View share = row(feed(main), 0, R.id.shareBtn);
        // Shared text is the quote, a blank line, then the author, joined with the platform line
        // separator.
        String text = "Be kind" + System.lineSeparator() + System.lineSeparator() + "Rumi";

        choose(share, R.id.text_share);
        // The started activity is a chooser; the actual send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));

        choose(share, R.id.copy_text);
        assertEquals(text, main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        // The image is written to cache/images/image.png and shared as a content Uri from the
        // app's provider authority.
        choose(share, R.id.image_share);
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.privevan.morningkisses.provider", image.getAuthority());
        assertTrue(new File(main.getCacheDir(), "images/image.png").length() > 0);

        choose(share, R.id.edit_image);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Be kind", edit.getStringExtra("Quote"));
        assertEquals("Rumi", edit.getStringExtra("Author"));
        assertEquals("FF8800", edit.getStringExtra("color"));
    }

    @Test
    public void adminDeletesAPostEverywhere() throws Exception {
        String me = signIn("admin@example.com", "Admin");
        // q2 is spread over every index the delete must clean. q1 stays in my timeline to prove
        // unrelated data survives.
        load("{'Admin':{'" + me + "':true},'MainTimeline':{'q1':{'Q':'Stay'},"
                + "'q2':{'Q':'Bye','C':'Morning kisses','aID':'a1','L':{'u2':true},'tg':{'love':true}}},"
                + "'Likes':{'u2':{'q2':true}},'Tags':{'love':{'q2':true}},'Quotes':{'q2':{'Q':'Bye'}},"
                + "'Quotes_Category':{'Morning kisses':{'q2':true}},'Quotes_Author':{'a1':{'q2':true}},"
                + "'UsersTimeline':{'" + me + "':{'q1':true,'q2':true},'u2':{'q2':true}},'UsersPosts':{'u2':{'q2':true}}}");
        // Row 0 is q2, since the newer key comes first.
        RecyclerView list = feed(start(MainActivity.class, null));
        View delete = row(list, 0, R.id.deletBtn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Whole indexes read null because q2 was their only entry. u2's timeline goes entirely
        // while my q1 stays.
        for (String path : new String[] {"MainTimeline/q2", "Quotes", "Likes", "Tags", "Quotes_Category",
                "Quotes_Author", "UsersTimeline/u2", "UsersTimeline/" + me + "/q2", "UsersPosts"})
            assertNull(path, value(path));
        assertEquals("Stay", value("MainTimeline/q1/Q"));
        // The deleted post also leaves the shown list.
        assertEquals(1, rows(list));
        assertEquals("Stay", title(list, 0));
    }

    @Test
    public void commentButtonShowsTheThreadSendsAndAnAdminDeletes() throws Exception {
        String me = signIn("admin@example.com", "Admin");
        // Being in Admin is what makes the comment delete button visible below.
        load("{'Admin':{'" + me + "':true},'Users':{'u2':{'fN':'Bob'}}," + post(me)
                + ",'Comments':{'p1':{'c1':{'UID':'u2','com':'First!','CA':1}}}}");
        View view = comments(start(MainActivity.class, null));
        RecyclerView list = view.findViewById(R.id.comment_listView);
        assertEquals("First!", text(row(list, 0, R.id.comment_comment)));
        assertEquals("Bob", text(row(list, 0, R.id.comment_name)));

        // The surrounding spaces are trimmed before saving.
        send(view, " Nice ");
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> thread = (Map<String, Map<String, Object>>) value("Comments/p1");
        // Removing the seeded c1 leaves only the new push-keyed comment.
        thread.remove("c1");
        String key = thread.keySet().iterator().next();
        Map<String, Object> mine = thread.get(key);
        assertEquals(me, mine.get("UID"));
        assertEquals("Nice", mine.get("com"));
        // CA is stored as a number; the database returns whole numbers as Long.
        assertTrue(mine.get("CA") instanceof Long);
        // The input is cleared after a send.
        assertEquals("", text(view.findViewById(R.id.et_add_comment)));

        assertEquals("Nice", text(row(list, 0, R.id.comment_comment))); // push keys sort first
        View delete = row(list, 0, R.id.deleteComment_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A deleted comment is copied under Delete_Comments before it is removed from the thread.
        assertEquals("Nice", value("Delete_Comments/p1/" + key + "/com"));
        assertNull(value("Comments/p1/" + key));
    }

    @Test
    public void commentsAreRefusedToBlockedUsersAndOnlyAdminsSeeDelete() throws Exception {
        String me = signIn("ann@example.com", "Ann");
        load("{'Users':{'u2':{'BLS':{'" + me + "':true}}}," + post(me)
                + ",'Comments':{'p1':{'c1':{'UID':'u2','com':'First!'}}}}");
        Activity main = start(MainActivity.class, null);
        // Baseline of user listeners, taken before the thread is opened, to compare after it
        // closes.
        int users = listeners("Users/" + me) + listeners("Users/u2");
        View view = comments(main);
        RecyclerView list = view.findViewById(R.id.comment_listView);
        assertEquals(View.GONE, row(list, 0, R.id.deleteComment_btn).getVisibility());
        // Baseline of toasts, so the refused sends below can be counted.
        int toasts = ShadowToast.shownToastCount();

        send(view, "Hi"); // the post's owner blocked me
        assertEquals("It looks like your account has been blocked!", ShadowToast.getTextOfLatestToast());
        // The post owner's block is lifted, and my own account's BL flag is set instead.
        ref("Users/u2/BLS").removeValue();
        ref("Users/" + me + "/BL").setValue(true);
        idle();
        send(view, "Hi"); // my account is blocked
        // Each refused send shows one toast, and no comment is written.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(1, ((Map<?, ?>) value("Comments/p1")).size());

        ref("Users/" + me + "/BL").removeValue();
        idle();
        // An empty comment is ignored silently: no write, and no toast, as the count below shows.
        send(view, "");
        assertEquals(1, ((Map<?, ?>) value("Comments/p1")).size());
        send(view, "Hi");
        assertEquals(2, ((Map<?, ?>) value("Comments/p1")).size());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        FirebaseAuth.getInstance().signOut(); // the session ends while the thread is open
        // A user's name changes while signed out, to exercise the thread's lookups after the
        // session ends.
        ref("Users/u2/fN").setValue("Bob");
        idle();
        dialog(main).dismiss();
        idle();
        // Closing the thread returns both user listener counts to the baseline.
        assertEquals(users, listeners("Users/" + me) + listeners("Users/u2"));
    }

    @Test
    public void aNewCommentIsFollowedAtTheEndButLeavesAListScrolledUp() throws Exception {
        String me = signIn("ann@example.com", "Ann");
        // Thirty comments, c00 to c29, enough to fill more than one screen.
        StringBuilder thread = new StringBuilder("'c00':{'UID':'u2','com':'0'}");
        for (int i = 1; i < 30; i++)
            thread.append(String.format(",'c%02d':{'UID':'u2','com':'%d'}", i, i));
        load("{" + post(me) + ",'Comments':{'p1':{" + thread + "}}}");
        RecyclerView list = comments(start(MainActivity.class, null)).findViewById(R.id.comment_listView);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // The last item is visible on open, so the thread starts at its end.
        assertEquals(29, layout.findLastVisibleItemPosition());

        ref("Comments/p1/c30").setValue(Map.of("UID", "u2", "com", "30"));
        // Two seconds of looper time let any delayed scroll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Because the list was at its end, it moves to show the new comment c30 in full.
        assertEquals(30, layout.findLastCompletelyVisibleItemPosition());

        list.scrollToPosition(0);
        idle();
        ref("Comments/p1/c31").setValue(Map.of("UID", "u2", "com", "31"));
        // With the list scrolled to the top, c31 is added, making 32 items, but the view stays at
        // position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(32, list.getAdapter().getItemCount());
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void pushedPostOpensInADialogToLikeShareAndComment() throws Exception {
        String me = signIn("ann@example.com", "Ann");
        load("{'Authors':{'a1':{'N':'Rumi'}},'MainTimeline':{'q1':{'Q':'Good morning','aID':'a1','COR':'ff8800'}}}");
        // Marks the first launch done, so starting WelcomeActivity with a postKey leads on to the
        // activity next returns.
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        Activity main = next(start(WelcomeActivity.class, new Intent().putExtra("postKey", "q1")));
        DialogFragment post = dialog(main);
        assertTrue(post instanceof NotificationsDialog);
        View view = post.requireView();
        assertEquals("Good morning", text(view.findViewById(R.id.post_title)));
        // Only the RGB bits are compared; the stored colour 'ff8800' is lowercase.
        assertEquals(0xff8800, ((ColorDrawable) view.findViewById(R.id.layout_quote).getBackground()).getColor() & 0xffffff);

        view.findViewById(R.id.likeBtn).performClick();
        idle();
        assertEquals(true, value("Likes/" + me + "/q1"));
        assertEquals(true, value("MainTimeline/q1/L/" + me));

        // Signed out, like and comment ask to log in; signing in again asks no more.
        FirebaseAuth.getInstance().signOut();
        idle();
        // Auth listener baseline, taken while signed out.
        int auth = authListeners();
        view.findViewById(R.id.likeBtn).performClick();
        view.findViewById(R.id.commnentBtn).performClick();
        idle();
        // One prompt each for like and comment, and neither leaves an auth listener behind.
        assertEquals(2, logins(main));
        assertEquals(auth, authListeners());
        signIn("ann@example.com", "Ann");
        assertEquals(2, logins(main));

        choose(view.findViewById(R.id.shareBtn), R.id.text_share);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Good morning" + System.lineSeparator() + System.lineSeparator() + "Rumi",
                send.getStringExtra(Intent.EXTRA_TEXT));

        view.findViewById(R.id.commnentBtn).performClick();
        idle();
        assertTrue(dialog(main) instanceof CommentsFragment);
        send(dialog(main).requireView(), "Hello");
        assertEquals("Hello", ((Map<?, Map<?, ?>>) value("Comments/q1")).values().iterator().next().get("com"));
        // After the comment is sent, no Comments listener remains.
        assertEquals(0, listeners("Comments")); // the post's dialog is gone

        // Left before the post arrives: no dialog then, and no crash.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("postKey", "q1"))
                .create().start().resume().pause().stop();
        idle();
        assertNull(left.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageIsSharedWithTheLabelOnACopyOfGlidesBitmap() throws Exception {
        String me = signIn("ann@example.com", "Ann");
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.png");
        png.getParentFile().mkdirs();
        // A new TYPE_INT_RGB image is all black, 900 by 100 pixels.
        ImageIO.write(new BufferedImage(900, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        String img = Uri.fromFile(png).toString();
        load("{'MainTimeline':{'p1':{'T':'P','UID':'u2','img':'" + img + "'}},'UsersTimeline':{'" + me + "':{'p1':true}}}");
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        Activity main = next(start(WelcomeActivity.class, new Intent().putExtra("postKey", "p1")));
        choose(dialog(main).requireView().findViewById(R.id.shareBtn), R.id.image_share);
        // Glide's bitmap still reads opaque black where the label would be drawn, so the label
        // went onto a copy. The share is tried first from the post dialog.
        assertEquals(0xff000000, shared(main, img));
        dialog(main).dismiss();
        idle();
        // The same check is repeated from the feed row's share menu.
        choose(row(feed(main), 0, R.id.shareBtn), R.id.image_share);
        assertEquals(0xff000000, shared(main, img));
    }
}
