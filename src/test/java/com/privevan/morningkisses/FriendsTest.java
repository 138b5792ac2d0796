/*
 * Robolectric tests that drive the friends and notification tabs, user profiles and follow lists
 * through their real views, then check what the database holds afterwards. Each test seeds the
 * database from a JSON string through as, where the placeholder ME becomes the signed-in uid. It
 * then opens a screen with tab, profile or followers, presses buttons on it with click or yes, and
 * reads paths back with value. click and yes call idle after acting, so the assertions see the
 * work the action queued. repaints and the listeners counts check that rebinding rows and
 * lifecycle changes leave no old avatar picture and no extra database listener behind.
 */
package com.privevan.morningkisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.privevan.morningkisses.activitys.FollowListActivity;
import com.privevan.morningkisses.activitys.MainActivity;
import com.privevan.morningkisses.activitys.UserProfileActivity;
import com.privevan.morningkisses.fragments.FriendsFragment;
import com.privevan.morningkisses.fragments.NotificationFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/**
 * The helpers it calls without defining them here (signIn, load, start, idle, value, listeners,
 * next, picture, reattach) come from AppTest.
 */
public class FriendsTest extends AppTest {


    /** Signs in as me, then starts the database on json, where ME stands for my uid. */
    private static String as(String json) throws Exception {
        // The uid must be known before loading because the seed keys nodes by it. replace swaps
        // every ME, in keys and values alike, so a seed entry such as {'ME': true} under another
        // user also points at the signed-in uid.
        String me = signIn("me@x.org", "Me");
        load(json.replace("ME", me));
        return me;
    }

    /**
     * json plus 13 posts p10..p22 of the first user, kept under each user's UsersPosts, so that the
     * profile's QuoteAdapter does not ask for the next page after each layout without end (it does
     * for a list shorter than the rows on screen + 10).
     */
    private static String posts(String json, String... users) throws Exception {
        // timeline gets the post bodies and own gets the post ids. all maps each user to that same
        // own object, so every listed user gets the identical 13 ids.
        JSONObject db = new JSONObject(json), timeline = new JSONObject(), own = new JSONObject(), all = new JSONObject();
        // i runs from 10 to 22 inclusive, which gives 13 posts; the profile tests assert exactly
        // that count.
        for (int i = 10; i < 23; i++) {
            // Every post carries users[0] as its UID, even when several users are passed.
            timeline.put("p" + i, new JSONObject().put("T", "P").put("UID", users[0]).put("img", "i" + i));
            own.put("p" + i, true);
        }
        for (String user : users)
            all.put(user, own);
        // put replaces any MainTimeline or UsersPosts already in json, so a seed passed here must
        // not rely on its own entries under those keys.
        return db.put("MainTimeline", timeline).put("UsersPosts", all).toString();
    }

    /**
     * Returns the view of the first attached fragment of the given type, or null when none is
     * attached.
     */
    private static View tab(int tab, Class<?> type) {
        Activity main = start(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        // idle lets the tab switch run before the fragment manager is searched.
        idle();
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        return null;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so asking
     * for a row off screen throws NullPointerException here.
     */
    private static View row(View root, int list, int i) {
        return ((RecyclerView) root.findViewById(list)).findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    private static Activity profile(String user) {
        return start(UserProfileActivity.class, new Intent().putExtra("user_id", user));
    }

    private static View followers(String user) {
        return root(start(FollowListActivity.class, new Intent().putExtra("user_id", user).putExtra("follow", "FWs")));
    }

    /**
     * Has Glide put a picture on row i's avatar, binds the rows again (as a scroll or a change
     * does) and takes the avatar off the window and back: whether the picture is gone.
     */
    private static boolean repaints(View root, int list, int i) throws Exception {
        // picture puts a bitmap on the avatar. That bitmap is kept so that the check after the
        // rebind compares by identity.
        ImageView avatar = row(root, list, i).findViewById(R.id.user_img);
        Bitmap picture = picture(avatar);
        ((RecyclerView) root.findViewById(list)).getAdapter().notifyDataSetChanged();
        idle();
        reattach(avatar);
        // Gives true when the avatar holds no BitmapDrawable or holds a different bitmap. It gives
        // false only when the same bitmap survived the rebind and the reattach.
        return !(avatar.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) avatar.getDrawable()).getBitmap() != picture;
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void friendsTabConfirmsARequestAcceptsAnInviteAndDeletesARequest() throws Exception {
        String me = as("{'Users': {'ME': {'fN': 'Me', 'FsR': {'ann': true, 'cid': true}, 'FgI': {'bob': true}, 'fNot': {"
                + "'ann': {'T': 'Rg', 'UR': true, 'CA': 1}, 'bob': {'T': 'In', 'UR': true, 'CA': 2}, 'cid': {'T': 'Rg', 'UR': true, 'CA': 3}}},"
                + " 'ann': {'fN': 'Ann', 'FgR': {'ME': true}}, 'bob': {'fN': 'Bob', 'FsI': {'ME': true}}, 'cid': {'fN': 'Cid', 'FgR': {'ME': true}}},"
                + " 'UsersPosts': {'ME': {'p1': true}, 'bob': {'p2': true}}}");
        View friends = tab(1, FriendsFragment.class);
        assertEquals(View.GONE, friends.findViewById(R.id.txt_msg_friends).getVisibility());
        assertEquals("Ann Bob", text(row(friends, R.id.friendstList, 0), R.id.user_name) + " " + text(row(friends, R.id.friendstList, 1), R.id.user_name));
        // Showing the tab marks the first entry as read: its UR goes from true to false in the
        // database.
        assertEquals(false, value("Users/" + me + "/fNot/ann/UR"));
        // Rows of users without an image show no earlier picture; Bob's invite, read now, shows
        // the grey of a read one, also on a row that showed an unread one before.
        row(friends, R.id.friendstList, 1).setBackgroundColor(Color.WHITE);
        assertTrue(repaints(friends, R.id.friendstList, 0) && repaints(friends, R.id.friendstList, 1));
        assertEquals(0xFFEEEEEE, ((ColorDrawable) row(friends, R.id.friendstList, 1).getBackground()).getColor());

        // Confirming the first request writes the FWs and FWg links both ways and clears the
        // request on both sides. It also copies my post p1 into the requester's UsersTimeline and
        // leaves one CmR note naming me.
        click(row(friends, R.id.friendstList, 0), R.id.bt_comfirm);
        assertEquals(true, value("Users/" + me + "/FWs/ann"));
        assertEquals(true, value("Users/ann/FWg/" + me));
        assertNull(value("Users/" + me + "/FsR/ann"));
        assertNull(value("Users/ann/FgR"));
        assertEquals(true, value("UsersTimeline/ann/p1"));
        // The note's key is generated, so the test reads the first value of the Not map instead of
        // a fixed path.
        Map<?, ?> note = (Map<?, ?>) ((Map<?, ?>) value("Users/ann/Not")).values().iterator().next();
        assertEquals("CmR " + me, note.get("T") + " " + note.get("UID"));

        // The confirmed row has left the list, so row 0 now holds the invite, and bt_agree accepts
        // it.
        click(row(friends, R.id.friendstList, 0), R.id.bt_agree);
        assertEquals(true, value("Users/bob/FWs/" + me));
        assertEquals(true, value("Users/" + me + "/FWg/bob"));
        assertNull(value("Users/bob/FsI"));
        assertNull(value("Users/" + me + "/FgI"));
        assertEquals(true, value("UsersTimeline/" + me + "/p2"));

        // Row 0 is now the last request. Deleting it empties fNot and FsR, so both nodes
        // disappear, and no FWg is written for that user.
        click(row(friends, R.id.friendstList, 0), R.id.bt_delete);
        assertNull(value("Users/" + me + "/fNot"));
        assertNull(value("Users/" + me + "/FsR"));
        assertNull(value("Users/cid/FgR"));
        assertNull(value("Users/cid/FWg"));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void suggestionsFollowAPublicAccountAndRequestThenCancelForAPrivateOne() throws Exception {
        // SU lists my own uid plus two other users; the second of them has pRv set.
        String me = as("{'Users': {'ME': {'fN': 'Me', 'SU': {'ME': true, 'dan': true, 'eve': true}}, 'dan': {'fN': 'Dan'}, 'eve': {'fN': 'Eve', 'pRv': true}},"
                + " 'UsersPosts': {'dan': {'p3': true}}}");
        View friends = tab(1, FriendsFragment.class);
        // My own row leaves the list; its row is reused for another user on the next frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(value("Users/" + me + "/SU/" + me));
        // With my own entry removed from SU, row 0 holds the first other user.
        TextView dan = row(friends, R.id.suggestList, 0).findViewById(R.id.bt_follow);
        assertEquals("Follow", dan.getText().toString());
        dan.performClick();
        idle();
        assertEquals("Following", dan.getText().toString());
        assertEquals(true, value("Users/" + me + "/FWg/dan"));
        assertEquals(true, value("Users/dan/FWs/" + me));
        assertEquals(true, value("UsersTimeline/" + me + "/p3"));
        assertEquals("FgY " + me, value("Users/dan/Not/" + me + "/T") + " " + value("Users/dan/Not/" + me + "/UID"));
        assertNull(value("Users/" + me + "/SU/dan"));
        // This is the listener count on Users before the rebind. The same count afterwards means
        // rebinding a row adds no listener.
        int users = listeners("Users");
        assertTrue(repaints(friends, R.id.suggestList, 0));
        assertEquals(users, listeners("Users"));

        // The followed user has left SU, so row 0 now holds the user with pRv set.
        View eve = row(friends, R.id.suggestList, 0);
        assertEquals(View.VISIBLE, eve.findViewById(R.id.bt_follow).getVisibility());
        click(eve, R.id.bt_follow);
        assertEquals("Requested", text(eve, R.id.bt_follow));
        assertNull(value("Users/" + me + "/FWg/eve"));
        assertEquals(true, value("Users/eve/FsR/" + me));
        assertEquals(true, value("Users/" + me + "/FgR/eve"));
        assertEquals("Rg", value("Users/eve/fNot/" + me + "/T"));
        // A second click on Requested cancels the request, removing the FsR, FgR and fNot entries
        // it wrote.
        click(eve, R.id.bt_follow);
        assertEquals("Follow", text(eve, R.id.bt_follow));
        assertNull(value("Users/" + me + "/FgR"));
        assertNull(value("Users/eve/FsR"));
        assertNull(value("Users/eve/fNot"));
    }

    @Test
    public void notificationsTabShowsWhoFollowedOrAccepted() throws Exception {
        // Each CA is an offset from now, so the three notes are 3, 2 and 1 seconds old.
        long now = System.currentTimeMillis();
        as("{'Users': {'ann': {'fN': 'Ann'}, 'bob': {'fN': 'Bob'}, 'cid': {'fN': 'Cid'}, 'ME': {'Not': {"
                + "'n1': {'T': 'FgY', 'UID': 'ann', 'CA': " + (now - 3000) + "}, 'n2': {'T': 'CmR', 'UID': 'bob', 'CA': " + (now - 2000) + "},"
                + " 'n3': {'T': 'cmI', 'UID': 'cid', 'CA': " + (now - 1000) + "}}}}}");
        ViewGroup notes = (ViewGroup) tab(2, NotificationFragment.class);
        assertEquals(View.GONE, notes.getChildAt(1).getVisibility());
        // Rows follow n1, n2, n3, which is also ascending CA. Each T value (FgY, CmR, cmI) is
        // turned into its own sentence.
        assertEquals("Your friend Ann started following you.|Your friend Bob accepted your follow request.|Your friend Cid accepted your invitation.",
                text(row(notes, R.id.notificationList, 0), R.id.txt_msg) + "|" + text(row(notes, R.id.notificationList, 1), R.id.txt_msg)
                        + "|" + text(row(notes, R.id.notificationList, 2), R.id.txt_msg));
        assertTrue(repaints(notes, R.id.notificationList, 0));
    }

    @Test
    public void friendsAndNotificationsTabsLetGoOfTheirListenersWithTheirViews() throws Exception {
        String me = as("{'Users': {'ME': {'fN': 'Me', 'SU': {'ann': true}}, 'ann': {'fN': 'Ann'}}}");
        // Built with a controller instead of start so that the test can step the lifecycle itself.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        // The suggestion row's follow state listens on Users while the list is shown, and again
        // once it is shown after a stop.
        assertEquals(1, listeners("Users"));
        // Stopping must drop the Users listener, and resuming must add back exactly one, not two.
        screen.pause().stop();
        idle();
        assertEquals(0, listeners("Users"));
        screen.start().resume();
        idle();
        assertEquals(1, listeners("Users"));
        screen.pause().stop().destroy();
        idle();
        // The sum is zero only when each of these paths has no listener left after destroy.
        assertEquals(0, listeners("Users/" + me + "/fNot") + listeners("Users/" + me + "/SU") + listeners("Users/" + me + "/Not") + listeners("Users"));
    }

    @Test
    public void myProfileFromTheDrawerShowsMyPostsAndFollowers() throws Exception {
        // posts with ME gives me 13 posts; FWs has two entries and FWg one, hence the expected
        // counts 13, 2 and 1.
        String me = as(posts("{'Users': {'ME': {'fN': 'Me', 'UN': 'me1', 'FWs': {'ann': true, 'bob': true}, 'FWg': {'ann': true}},"
                + " 'ann': {'fN': 'Ann'}, 'bob': {'fN': 'Bob'}}}", "ME"));
        Activity main = start(MainActivity.class, null);
        ((NavigationView) main.findViewById(R.id.main_drawer)).getHeaderView(0).findViewById(R.id.user_image).performClick();
        Activity profile = next(main);
        View v = root(profile);
        assertEquals("Me @me1 13 2 1 Edit profile", text(v, R.id.txt_fullName) + " " + text(v, R.id.txt_username) + " " + text(v, R.id.txt_count_design)
                + " " + text(v, R.id.txt_count_followers) + " " + text(v, R.id.txt_count_following) + " " + text(v, R.id.bt_follow));
        assertEquals(13, ((RecyclerView) v.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, v.findViewById(R.id.txt_msg).getVisibility());

        click(v, R.id.txt_count_followers);
        Activity list = next(profile);
        assertEquals("Followers", ((AppCompatActivity) list).getSupportActionBar().getTitle());
        // The first follower is also in my FWg, so its button reads Following, while the second
        // reads Follow.
        View ann = row(root(list), R.id.followList, 0), bob = row(root(list), R.id.followList, 1);
        assertEquals("Ann Following Bob Follow", text(ann, R.id.user_name) + " " + text(ann, R.id.bt_follow) + " "
                + text(bob, R.id.user_name) + " " + text(bob, R.id.bt_follow));
        click(bob, R.id.bt_follow);
        // Following from the list writes an FgY note under the followed user's Not, keyed by my
        // uid.
        assertEquals("Following FgY", text(bob, R.id.bt_follow) + " " + value("Users/bob/Not/" + me + "/T"));
        click(bob, R.id.user_img);
        // Tapping a row's avatar starts that user's profile with user_id set to the row's user.
        assertEquals("bob", shadowOf(list).getNextStartedActivity().getStringExtra("user_id"));
    }

    @Test
    public void profileFollowUnfollowInviteBlockAndUnblock() throws Exception {
        // The profile user already has a note from another user, so the test can show that
        // following adds a note rather than replacing Not.
        String me = as("{'Users': {'ME': {'fN': 'Me'}, 'dan': {'fN': 'Dan', 'Not': {'ann': {'T': 'FgY', 'UID': 'ann'}}}}, 'UsersPosts': {'dan': {'p3': true}}}");
        View v = root(profile("dan"));
        assertEquals("Dan Follow", text(v, R.id.txt_fullName) + " " + text(v, R.id.bt_follow));
        click(v, R.id.bt_follow);
        assertEquals(true, value("Users/" + me + "/FWg/dan"));
        assertEquals(true, value("Users/dan/FWs/" + me));
        assertEquals(true, value("UsersTimeline/" + me + "/p3"));
        assertEquals("FgY FgY", value("Users/dan/Not/ann/T") + " " + value("Users/dan/Not/" + me + "/T"));
        assertEquals("Following 1", text(v, R.id.bt_follow) + " " + text(v, R.id.txt_count_followers));
        click(v, R.id.bt_follow);
        assertNull(value("Users/" + me + "/FWg"));
        assertNull(value("Users/dan/FWs"));
        assertNull(value("UsersTimeline/" + me));
        // Unfollowing sets the followers count back to 0 and removes my UsersTimeline copy, while
        // the user's own post stays, so the designs count remains 1.
        assertEquals("Follow 0 1", text(v, R.id.bt_follow) + " " + text(v, R.id.txt_count_followers) + " " + text(v, R.id.txt_count_design));
        assertEquals(true, value("UsersPosts/dan/p3"));

        // The invite writes FgI on their side, FsI on mine and an In entry in their fNot; the
        // button then reads Invited and is disabled.
        click(v, R.id.bt_invite);
        assertEquals(true, value("Users/dan/FgI/" + me));
        assertEquals(true, value("Users/" + me + "/FsI/dan"));
        assertEquals("In", value("Users/dan/fNot/" + me + "/T"));
        assertEquals("Invited", text(v, R.id.bt_invite));
        assertFalse(v.findViewById(R.id.bt_invite).isEnabled());

        // Block first asks for confirmation, which yes accepts.
        click(v, R.id.bt_block);
        yes();
        // Blocking writes my BLS entry, withdraws the pending invite and its fNot entry, and
        // disables the follow button.
        assertEquals(true, value("Users/" + me + "/BLS/dan"));
        assertNull(value("Users/dan/FgI"));
        assertNull(value("Users/dan/fNot"));
        assertEquals("Unblock", text(v, R.id.bt_block));
        assertFalse(v.findViewById(R.id.bt_follow).isEnabled());
        click(v, R.id.bt_block);
        yes();
        assertNull(value("Users/" + me + "/BLS"));
        assertEquals("Block", text(v, R.id.bt_block));
        assertTrue(v.findViewById(R.id.bt_follow).isEnabled());
    }

    @Test
    public void privateAccountsGetARequestShowPostsToFollowersOnlyAndTheRequestCanBeCancelled() throws Exception {
        // The first private user has no tie to me, while the second has me in FWs. posts gives
        // both users the 13 posts, all with the second user's UID. A third user's FWs lists only
        // the first, so that user's followers list shows them.
        String me = as(posts("{'Users': {'ME': {'fN': 'Me'}, 'eve': {'fN': 'Eve', 'pRv': true}, 'fay': {'fN': 'Fay', 'pRv': true, 'FWs': {'ME': true}},"
                + " 'ann': {'FWs': {'eve': true}}}}", "fay", "eve"));
        View eve = root(profile("eve"));
        assertEquals(View.VISIBLE, eve.findViewById(R.id.img_priavte).getVisibility());
        assertNull(((RecyclerView) eve.findViewById(R.id.recycler_view)).getAdapter());
        assertEquals("This account is private: only confirmed followers see its designs.", text(eve, R.id.txt_msg));
        click(eve, R.id.bt_follow);
        assertEquals("Requested", text(eve, R.id.bt_follow));
        assertNull(value("Users/" + me + "/FWg"));
        assertNull(value("Users/eve/FWs"));
        assertEquals(true, value("Users/eve/FsR/" + me));
        assertEquals(true, value("Users/" + me + "/FgR/eve"));
        assertEquals("Rg", value("Users/eve/fNot/" + me + "/T"));

        // Cancelled from a followers list that shows Eve.
        View row = row(followers("ann"), R.id.followList, 0);
        assertEquals("Eve Requested", text(row, R.id.user_name) + " " + text(row, R.id.bt_follow));
        click(row, R.id.bt_follow);
        assertEquals("Follow", text(row, R.id.bt_follow));
        assertNull(value("Users/" + me + "/FgR"));
        assertNull(value("Users/eve/FsR"));
        assertNull(value("Users/eve/fNot"));

        // A confirmed follower sees the posts of a private account.
        View fay = root(profile("fay"));
        assertEquals(13, ((RecyclerView) fay.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, fay.findViewById(R.id.txt_msg).getVisibility());
    }

    @Test
    public void profileAndFollowListLetGoOfTheirListenersWhenClosed() throws Exception {
        String me = as("{'Users': {'ME': {'fN': 'Me'}, 'dan': {'fN': 'Dan', 'FWs': {'ME': true, 'eve': true}}, 'eve': {'fN': 'Eve'}}}");
        Intent dan = new Intent().putExtra("user_id", "dan");
        // Controllers, rather than start, let the test destroy both screens explicitly.
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class, dan).setup();
        ActivityController<FollowListActivity> list = Robolectric.buildActivity(FollowListActivity.class, new Intent(dan).putExtra("follow", "FWs")).setup();
        idle();
        // Eve's row follows her status on Users while the list is open.
        assertEquals(1, listeners("Users"));
        profile.pause().stop().destroy();
        list.pause().stop().destroy();
        idle();
        // This sum is zero only when every path the profile and the list listened on has no
        // listener left.
        assertEquals(0, listeners("Users/dan") + listeners("UsersPosts/dan") + listeners("Users/" + me) + listeners("Users/dan/FWs") + listeners("Users"));
    }

    @Test
    public void blockedUsersAreRefusedOnFollows() throws Exception {
        // My BLS lists one user, and another user's BLS lists me. A third user's FWs lists both,
        // so a followers list holds one user for each direction of blocking.
        String me = as("{'Users': {'ME': {'fN': 'Me', 'BLS': {'hal': true}}, 'gus': {'fN': 'Gus', 'BLS': {'ME': true}}, 'hal': {'fN': 'Hal'},"
                + " 'ann': {'FWs': {'gus': true, 'hal': true}}}}");
        View gus = root(profile("gus"));
        assertEquals("This user has blocked you.", text(gus, R.id.txt_msg));
        // On a profile whose owner blocked me, the follow click writes neither FWg nor FgR.
        click(gus, R.id.bt_follow);
        assertNull(value("Users/" + me + "/FWg"));
        assertNull(value("Users/" + me + "/FgR"));

        View hal = root(profile("hal"));
        assertFalse(hal.findViewById(R.id.bt_follow).isEnabled());
        assertEquals("Unblock", text(hal, R.id.bt_block));

        View list = followers("ann");
        // The follow button is disabled on both rows, once for each direction of blocking.
        assertFalse(row(list, R.id.followList, 0).findViewById(R.id.bt_follow).isEnabled());
        assertFalse(row(list, R.id.followList, 1).findViewById(R.id.bt_follow).isEnabled());
        int users = listeners("Users");
        assertTrue(repaints(list, R.id.followList, 0));
        assertEquals(users, listeners("Users"));
        // Unblocked, Hal can be followed again from the list.
        FirebaseDatabase.getInstance().getReference("Users/" + me + "/BLS").removeValue();
        idle();
        assertTrue(row(list, R.id.followList, 1).findViewById(R.id.bt_follow).isEnabled());
    }
}
