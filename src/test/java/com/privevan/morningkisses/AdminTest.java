/*
 * Robolectric tests that drive the app's admin features through its UI and then read back what was
 * stored. Each test signs a user in and seeds the database from a single-quoted JSON tree, where
 * the placeholder ME is replaced by that user's uid, before starting MainActivity. Tests then
 * click menus, dialogs and list rows, answer picker and cropper requests with result intents, and
 * check database values, toasts and listener counts. The helpers share one order: sign in, load,
 * start, act, then idle or await before asserting. The push test points the app at a local
 * PushServer through a system property so the messages it sends can be parsed.
 */
package com.privevan.morningkisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.privevan.morningkisses.activitys.AddQuoteActivity;
import com.privevan.morningkisses.activitys.MainActivity;
import com.privevan.morningkisses.fragments.SetNotificationFragment;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

import push.PushServer;

public class AdminTest extends AppTest {

    /**
     * Spliced inside the seeded root object, hence the leading comma. It puts q1 in ME's timeline
     * and in MainTimeline with the text "Rise and shine", so row 0 of the feed is q1.
     */
    private static final String FEED = ",'UsersTimeline':{'ME':{'q1':true}},'MainTimeline':{'q1':{'Q':'Rise and shine','COR':'ff8800'}}";
    /**
     * Set by admin to the signed-in uid, so tests can build paths such as Users/<uid>/FWg; it
     * stays null in tests that call signIn directly.
     */
    private String me;

    /** Signs admin Ann in (uid ME), starts the database (other users, other nodes) and MainActivity. */
    private MainActivity admin(String users, String more) throws Exception {
        // Signing in comes first because its uid is needed to replace every ME in the seed before
        // load.
        me = signIn("ann@example.org", "Ann");
        // A post of her own keeps MainActivity's random "publish now" dialog away.
        load(("{'Admin':{'ME':true},'UsersPosts':{'ME':{'p1':true}},'Users':{'ME':{'fN':'Ann','UN':'ann'}" + users + "}" + more + "}").replace("ME", me));
        return start(MainActivity.class, null);
    }


    /** Clicks a toolbar menu item that must be visible; returns the activity it started. */
    private static Activity open(MainActivity main, int id) {
        // Asserting visibility before clicking makes a test fail when the menu hides the item,
        // instead of quietly running a hidden action.
        Menu menu = ((Toolbar) main.findViewById(R.id.app_bar)).getMenu();
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        return next(main);
    }

    /**
     * A RecyclerView in a test has no size until measured, so it creates no view holders.
     * Measuring and laying it out at exactly 1080 by 1920 binds the rows that fit on that screen.
     * A position that does not fit returns a null holder and throws here.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The share popup of the feed's first quote. */
    private static PopupMenu share(MainActivity main) {
        row(main.findViewById(R.id.mBlogList), 0).findViewById(R.id.shareBtn).performClick();
        idle();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Polls up to 400 times at 25 ms, about ten seconds, and calls idle between checks so
     * main-thread callbacks from background work can run. The final assert fails the test if the
     * condition never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Writes a small PNG into the cache dir; its file: Uri. */
    private static Uri png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            // A plain 60 by 40 bitmap; PNG is lossless, so the quality argument of 100 has no
            // effect.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the picker the activity started last with this image. */
    private static void pick(Activity activity, Uri image) {
        // Each call takes the next queued started-for-result request, so every pick must match
        // exactly one request the activity made.
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        idle();
    }

    /** Runs the cropper the activity started last and hands its result back. */
    private static void crop(Activity activity) {
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The real cropper runs through create, start and resume on the request intent. Whatever
        // result code and intent it holds afterwards are delivered back to the caller under the
        // original request.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, asked.intent).setup().get();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }

    private static String text(Object root, int id) {
        // Accepts only an Activity or a View; any other root throws ClassCastException, as does an
        // id that is not a TextView.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static View dialogView(FragmentActivity activity) {
        // Assumes a DialogFragment is showing under the tag "dialog"; if none is, the lookup
        // returns null and getView throws.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    @Test
    public void adminSendsAndSchedulesAPushForAQuote() throws Exception {
        // MESSAGES is static and shared between tests, so it is cleared before counting the
        // messages this test sends.
        PushServer.MESSAGES.clear();
        // Port 0 lets the system pick a free port. The key "k1" matches the 'S' node seeded below.
        HttpServer server = PushServer.start(0, "k1");
        System.setProperty("morningkisses.fcm.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + server.getAddress().getPort() + "/fcm/send");
        try {
            MainActivity main = admin("", FEED + ",'S':{'key':'k1'}");
            PopupMenu popup = share(main);
            MenuItem item = popup.getMenu().findItem(R.id.notification);
            assertTrue(item.isVisible());
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            idle();
            dialogView(main).findViewById(R.id.bt_send_now).performClick();
            // The send is done only when one message has arrived and the dialog has dismissed
            // itself.
            await(() -> PushServer.MESSAGES.size() == 1 && main.getSupportFragmentManager().findFragmentByTag("dialog") == null);

            // The same share item is opened a second time, now to schedule a push instead of
            // sending one.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            idle();
            View dialog = dialogView(main);
            ((android.widget.DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2030, 0, 2);
            ((android.widget.TimePicker) dialog.findViewById(R.id.time_picker)).setHour(7);
            ((android.widget.TimePicker) dialog.findViewById(R.id.time_picker)).setMinute(30);
            dialog.findViewById(R.id.bt_next).performClick();
            dialog.findViewById(R.id.bt_set).performClick();
            await(() -> PushServer.MESSAGES.size() == 2);

            // Message 0 is the immediate send and message 1 the scheduled one, so isScheduled must
            // equal i == 1.
            for (int i = 0; i < 2; i++) {
                JSONObject message = new JSONObject(PushServer.MESSAGES.get(i));
                assertEquals("/topics/MorningKisses", message.getString("to"));
                JSONObject data = message.getJSONObject("data");
                assertEquals("Rise and shine", data.getString("message"));
                assertEquals("q1", data.getString("postKey"));
                assertEquals(i == 1, data.getBoolean("isScheduled"));
            }
            assertTrue(new JSONObject(PushServer.MESSAGES.get(1)).getJSONObject("data").getString("scheduledTime")
                    .startsWith("2030-01-02 07:30:00."));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void adminItemsStayHiddenFromOtherUsers() throws Exception {
        String uid = signIn("bob@example.org", "Bob");
        // Admin lists only 'someone', so Bob is not an admin, but he has a post of his own and the
        // same feed.
        load(("{'Admin':{'someone':true},'UsersPosts':{'ME':{'p1':true}},'Users':{'ME':{'fN':'Bob'}}" + FEED + "}").replace("ME", uid));
        MainActivity main = start(MainActivity.class, null);
        Menu menu = ((Toolbar) main.findViewById(R.id.app_bar)).getMenu();
        // All five admin-only toolbar items must be hidden, while logout stays visible.
        for (int id : new int[]{R.id.action_UploadImage, R.id.action_UploadStickers, R.id.action_AddQuote, R.id.action_Users, R.id.action_Feedback})
            assertFalse(menu.findItem(id).isVisible());
        assertTrue(menu.findItem(R.id.action_logout).isVisible());

        PopupMenu popup = share(main);
        MenuItem item = popup.getMenu().findItem(R.id.notification);
        assertFalse(item.isVisible());
        // The click handler checks Admin again: no dialog for a non-admin.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
        for (Object shown : main.getSupportFragmentManager().getFragments())
            assertFalse(shown instanceof SetNotificationFragment);
    }

    @Test
    public void adminAddsAQuoteWithTags() throws Exception {
        // No entry has an index yet, and the newest by key is a published design.
        Activity add = open(admin("", FEED.replace("'}}", "'},'q2':{'T':'P','UID':'ME'}}") + ",'Quotes':{'q1':true}"), R.id.action_AddQuote);
        ((TextView) add.findViewById(R.id.ed_quote)).setText("Good morning, sunshine ");
        AutoCompleteTextView tag = add.findViewById(R.id.ac_tag);
        tag.setText("sunrise");
        // The first tag is added with the button and the second with the keyboard's Done action,
        // covering both paths.
        add.findViewById(R.id.bt_add_tag).performClick();
        tag.setText("love");
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Not a valid key: refused.
        tag.setText("a.m.");
        add.findViewById(R.id.bt_add_tag).performClick();
        add.findViewById(R.id.bt_submit).performClick();
        idle();

        // Tags/sunrise holds only the new quote, so its single key is the new quote's key.
        String key = ((Map<?, ?>) value("Tags/sunrise")).keySet().iterator().next().toString();
        Map<?, ?> quote = (Map<?, ?>) value("MainTimeline/" + key);
        assertEquals("Good morning, sunshine", quote.get("Q"));
        // No entry had an index yet, so the first numbered quote gets "1".
        assertEquals("1", quote.get("inx"));
        assertEquals("Morning kisses", quote.get("C"));
        assertEquals(Map.of("sunrise", true, "love", true), quote.get("tg"));
        // Each of these index nodes must hold the new key set to true.
        for (String index : new String[]{"Tags/love/", "Quotes_Category/Morning kisses/", "Quotes/", "UsersTimeline/" + me + "/"})
            assertEquals(true, value(index + key));
        assertEquals("Quote has been added", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(add, R.id.ed_quote));
        // Another add screen numbers the next quote after this one, past the design; closed, it
        // leaves no listener behind.
        int open = listeners("MainTimeline");
        ActivityController<AddQuoteActivity> next = Robolectric.buildActivity(AddQuoteActivity.class).setup();
        idle();
        // The index follows the quote just added: 1 plus 1 gives "2".
        assertEquals("2", text(next.get(), R.id.txt_index));
        next.pause().stop().destroy();
        idle();
        assertEquals(open, listeners("MainTimeline"));
    }

    @Test
    public void adminUploadsACroppedCompressedGalleryImage() throws Exception {
        // Granting read access lets the gallery choice start a picker instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity add = open(admin("", ",'PhotoEditor':{'Gallery':{'Categories':{'c1':{'C':'Flowers'}}}}"), R.id.action_UploadImage);
        add.findViewById(R.id.crob_image).performClick();
        add.findViewById(R.id.im_select).performClick();
        // Item 0 of this chooser starts the camera, as the camera test shows, so item 1 is the
        // gallery choice answered by pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pick(add, png("rose.png"));
        crop(add);
        // The size labels are filled in after the crop, so the test waits until the label ends in
        // " KB".
        await(() -> text(add, R.id.txt_fileSize3).endsWith(" KB"));
        add.findViewById(R.id.cb_Compresse).performClick();
        ((Spinner) add.findViewById(R.id.sp_category)).setSelection(1);
        idle();
        ((TextView) add.findViewById(R.id.acTextView)).setText("#spring day");
        add.findViewById(R.id.bt_addtag).performClick();
        ((TextView) add.findViewById(R.id.acTextView)).setText("sun.rise");
        add.findViewById(R.id.bt_addtag).performClick();
        add.findViewById(R.id.bt_uplaod).performClick();
        idle();

        Map<?, ?> images = (Map<?, ?>) value("PhotoEditor/Gallery/images");
        assertEquals(1, images.size());
        Object key = images.keySet().iterator().next();
        Map<?, ?> image = (Map<?, ?>) images.get(key);
        assertEquals("Flowers", image.get("C"));
        assertEquals("c1", image.get("cak"));
        assertEquals("ann", image.get("upl"));
        assertEquals(Map.of("spring_day", true, "sun_rise", true), image.get("tg"));
        // The uploaded file lives under the app's files dir at storage/ plus the stored URL path.
        File stored = new File(add.getFilesDir(), "storage/" + image.get("URL"));
        assertTrue(image.get("URL").toString().matches("Gallery/WebP_.*\\.WebP") && stored.length() > 0);
        assertEquals(Uri.fromFile(stored).toString(), image.get("lnk"));
        // The tag index copies the image's URL under the same key.
        assertEquals(image.get("URL"), value("PhotoEditor/Gallery/Tags/spring_day/" + key + "/URL"));
    }

    @Test
    public void takePhotoGivesTheCameraAFileInTheCache() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity add = open(admin("", ",'PhotoEditor':{'Gallery':{'Categories':{'c1':{'C':'Flowers'}}}}"), R.id.action_UploadImage);
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the app find a camera to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(add.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Cancelled: the camera's empty file is no image to upload.
        add.findViewById(R.id.im_select).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A cancelled capture leaves the camera's file empty; the upload that follows must store
        // nothing.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ((Spinner) add.findViewById(R.id.sp_category)).setSelection(1);
        ((TextView) add.findViewById(R.id.acTextView)).setText("sea");
        add.findViewById(R.id.bt_addtag).performClick();
        add.findViewById(R.id.bt_uplaod).performClick();
        idle();
        assertNull(value("PhotoEditor/Gallery/images"));
        add.findViewById(R.id.im_select).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        IntentForResult shot = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the cache file that the EXTRA_OUTPUT Uri names, under images/
        // with its last path segment.
        try (OutputStream out = new java.io.FileOutputStream(new File(add.getCacheDir(), "images/" + output.getLastPathSegment()))) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The data intent is null because the camera writes to the output Uri rather than
        // returning data.
        shadowOf(add).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(text(add, R.id.txt_fileSize3).endsWith(" KB") && text(add, R.id.txt_compression3).endsWith(" KB"));
    }

    @Test
    public void adminAddsAStickerCategoryAndASticker() throws Exception {
        FragmentActivity stickers = (FragmentActivity) open(admin("", ""), R.id.action_UploadStickers);
        stickers.findViewById(R.id.bt_add_sticker_cat).performClick();
        idle();
        dialogView(stickers).findViewById(R.id.bt_add_sticker).performClick();
        pick(stickers, png("hearts.png"));
        dialogView(stickers).findViewById(R.id.bt_uplaod).performClick();
        idle();
        // The category takes its name "hearts" from the picked file name, without the extension.
        assertEquals("Stickers/hearts.WebP", value("PhotoEditor/Stickers/hearts/lnk"));

        // Row 0 of the category list is the category just created.
        View category = row(stickers.findViewById(R.id.category_stickers_list), 0);
        assertEquals("hearts", text(category, R.id.category_name));
        category.performClick();
        idle();
        stickers.findViewById(R.id.bt_add_sticker).performClick();
        idle();
        dialogView(stickers).findViewById(R.id.bt_add_sticker).performClick();
        pick(stickers, png("kiss.png"));
        dialogView(stickers).findViewById(R.id.bt_uplaod).performClick();
        idle();

        Map<?, ?> sticker = (Map<?, ?>) value("PhotoEditor/Stickers/hearts/Stickers/kiss");
        assertEquals("Stickers/hearts/kiss.WebP", sticker.get("lnk"));
        assertEquals("kiss", sticker.get("Name"));
        File stored = new File(stickers.getFilesDir(), "storage/Stickers/hearts/kiss.WebP");
        assertTrue(stored.length() > 0);
        assertEquals(Uri.fromFile(stored).toString(), sticker.get("URL"));

        // A name with dots, as prefilled from "two.kisses.png", makes a valid key.
        dialogView(stickers).findViewById(R.id.bt_add_sticker).performClick();
        pick(stickers, png("two.kisses.png"));
        dialogView(stickers).findViewById(R.id.bt_uplaod).performClick();
        idle();
        // Dots in the prefilled name become underscores, so "two.kisses" is stored as two_kisses.
        assertEquals("two_kisses", value("PhotoEditor/Stickers/hearts/Stickers/two_kisses/Name"));
        // The category opened twice before its stickers come lists each of them once.
        stickers.findViewById(R.id.st_back).performClick();
        category.performClick();
        stickers.findViewById(R.id.st_back).performClick();
        category.performClick();
        idle();
        assertEquals(2, ((RecyclerView) stickers.findViewById(R.id.stickers_list)).getAdapter().getItemCount());
    }

    @Test
    public void adminFindsBansSuggestsAndFollowsUsers() throws Exception {
        // lS is set to two hours before now, so Bob is shown as last seen rather than online.
        long hourAgo = System.currentTimeMillis() - 2 * 3600000L;
        // Cid's lS of 1 makes him the oldest entry; Ann's own entry is written by MainActivity at
        // start.
        Activity users = open(admin(",'bob':{'fN':'Bob','lS':" + hourAgo + "},'cid':{'fN':'Cid','lS':1}", ""), R.id.action_Users);
        RecyclerView list = users.findViewById(R.id.usersList);
        // MainActivity marked Ann online at start; newest lS first.
        assertEquals(3, list.getAdapter().getItemCount());
        View ann = row(list, 2);
        assertEquals("Ann", text(ann, R.id.user_name));
        assertEquals("Online", text(ann, R.id.user_last_seen));

        // Counted before the search so the assertion below shows that the search's list replaced
        // the old listeners instead of adding to them.
        int open = listeners("Users");
        AutoCompleteTextView search = users.findViewById(R.id.ac_search_users);
        search.setText("Bob");
        // The suggestion adapter fills in the background, so the test waits for the single match
        // before pressing Done.
        await(() -> search.getAdapter().getCount() == 1);
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // The search's list took the place of the first one, listeners and all.
        assertEquals(open, listeners("Users"));
        View bob = row(list, 0);
        assertEquals("Bob", text(bob, R.id.user_name));
        assertTrue(text(bob, R.id.user_last_seen).startsWith("Last seen"));

        // Block sets Users/bob/BL; suggest writes SU/bob into every user, including Ann and Cid.
        bob.findViewById(R.id.bt_block).performClick();
        bob.findViewById(R.id.bt_suggest).performClick();
        idle();
        assertEquals(true, value("Users/bob/BL"));
        for (String uid : new String[]{me, "bob", "cid"})
            assertEquals(true, value("Users/" + uid + "/SU/bob"));
        // Confirming follows Bob: Ann's FWg and Bob's FWs each record the other.
        bob.findViewById(R.id.bt_comfirm).performClick();
        idle();
        assertEquals(true, value("Users/" + me + "/FWg/bob"));
        assertEquals(true, value("Users/bob/FWs/" + me));
        // Followed users are no longer suggested to the follower (the Friends tab drops them).
        assertNull(value("Users/" + me + "/SU/bob"));
        // Bound again, the row keeps one listener on my FWg.
        int following = listeners("Users/" + me + "/FWg");
        list.getAdapter().notifyDataSetChanged();
        row(list, 0);
        idle();
        assertEquals(following, listeners("Users/" + me + "/FWg"));
    }
}
