/*
 * Exercises the picture editor, ShareEditActivity, end to end. Tests start it either through
 * MainActivity or directly with the intent extras MainActivity would send, then press its tool
 * buttons, answer its dialogs, and read back its layers, background and the database. Helpers keep
 * each step in step with Robolectric: idle() and until() run posted and delayed main-thread work
 * while Glide decodes on its own threads, draw() renders one frame so that layers report to the
 * editor, and grant() plays the system permission screen. Database contents come from load() with
 * JSON built inline; value() and listeners() check what the editor wrote and whether its queries
 * were removed.
 */
package com.privevan.morningkisses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.privevan.morningkisses.activitys.MainActivity;
import com.privevan.morningkisses.editor.ShareEditActivity;
import com.privevan.morningkisses.editor.view.ImageStickerView;
import com.privevan.morningkisses.editor.view.TextStickerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

public class EditorTest extends AppTest {

    /** The system's permission screen, asked for once: the user grants what the editor asked for. */
    private static void grant(ShareEditActivity editor) {
        // Robolectric starts the permission screen as an activity, so the request is the next
        // started intent; taking it here also keeps it from being read later as something else the
        // editor started.
        Intent screen = shadowOf(editor).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, screen.getAction());
        ShadowActivity.PermissionsRequest ask = shadowOf(editor).getLastRequestedPermission();
        // The screen must list exactly the permissions that were requested.
        assertArrayEquals(ask.requestedPermissions, screen.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[ask.requestedPermissions.length];
        // Called by hand because nothing answers the request under Robolectric; the shadow grant
        // above makes later permission checks agree with this answer.
        editor.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        idle();
    }


    /** A PNG w x 10 pixels in the given directory. */
    private static File png(File dir, String name, int w) throws Exception {
        // mkdirs creates a fresh cache or files subdirectory before ImageIO writes into it.
        dir.mkdirs();
        File f = new File(dir, name);
        // TYPE_INT_RGB starts all black and only the width varies, so a loaded background's width
        // shows which file it came from, for example 30 for the camera shot and 50 for own.png.
        ImageIO.write(new BufferedImage(w, 10, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** The same under the app's files, as a file: URI. */
    private static String png(String name, int w) throws Exception {
        // The file: URI string is what the JSON and path extras carry, and it is compared back
        // against image_path and getStickerUrl().
        return Uri.fromFile(png(RuntimeEnvironment.getApplication().getFilesDir(), name, w)).toString();
    }

    /** Lets time pass until the condition holds (Glide decodes on its own threads). */
    private static void until(BooleanSupplier done) throws Exception {
        // At most 250 rounds of 20 ms real sleep plus 20 ms of looper time, about five seconds, so
        // delayed main-thread posts also run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more after the loop, so a timeout fails with the condition still false.
        assertTrue(done.getAsBoolean());
    }

    /** One frame, as the display would draw it (Robolectric draws none): the layers report to the editor. */
    private static void draw(Activity a) {
        View root = a.getWindow().getDecorView();
        // The decor view must already have a non-zero size from setup's layout, or createBitmap
        // throws; the bitmap itself is discarded.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }

    private static View dialog(FragmentActivity a, String tag) {
        // Gives null if no fragment has this tag, and a ClassCastException if that fragment isn't
        // a DialogFragment; the window's decor view lets findViewById reach the dialog's fields.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Types into the dialog's text field and presses its button. */
    private static void type(View dialog, int field, String text, int button) {
        ((EditText) dialog.findViewById(field)).setText(text);
        // The text is set before the click so that the button's handler reads it.
        dialog.findViewById(button).performClick();
        idle();
    }

    private static void yes() {
        // Acts on whichever AlertDialog Robolectric saw shown last, such as a confirmation or a
        // permission rationale.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String snackbar(Activity a) {
        // Finds the Snackbar text view inside the activity.
        return ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** The editor as MainActivity's action_New_design starts it; more extras are put by the caller. */
    private static Intent design(String quote) {
        return new Intent(RuntimeEnvironment.getApplication(), ShareEditActivity.class).putExtra("Quote", quote);
    }

    /** The editor started, then drawn once so that its main tools show. */
    private static ShareEditActivity editor(Intent intent) {
        ShareEditActivity e = start(ShareEditActivity.class, intent);
        draw(e);
        return e;
    }

    private static Bitmap background(ShareEditActivity e) {
        // A colour or any other non-bitmap background gives null, which until() callers treat as
        // not loaded yet.
        return e.work_space.getBackground() instanceof BitmapDrawable ? ((BitmapDrawable) e.work_space.getBackground()).getBitmap() : null;
    }

    private static String tempText() {
        return RuntimeEnvironment.getApplication().getString(R.string.temp_text);
    }

    private static String text(View layer) {
        return ((TextStickerView) layer).getText();
    }

    private static void pickItem(ShareEditActivity editor, int item) {
        // As the tests use them, list item 0 is the camera, 1 is the app's gallery and 2 is the
        // device's own pictures.
        click(editor, R.id.ma_background);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void newDesignFromTheFabOpensTheEditorWithTheTextOnTheChosenImage() throws Exception {
        // Signing in before load() gives the uid the JSON is keyed on; pL/P 3 is what
        // post_available carries later.
        String uid = signIn("ann@example.com", "Ann");
        String bg = png("bg.png", 40);
        // lT is the current time, so P = 3 stays as stored rather than being reset from
        // post_limit, as in the quota test below.
        load("{'app_info':{'MK_version':7,'post_limit':10},'Users':{'" + uid + "':{'pL':{'P':3,'lT':" + System.currentTimeMillis()
                + "}}},'UsersPosts':{'" + uid + "':{'p0':{'T':'P'}}},'PhotoEditor':{'Gallery':{'images':{'i1':{'lnk':'" + bg + "'}},"
                + "'Categories':{'c1':{'C':'Love'}}}}}");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.fab);
        View kiss = dialog(main, "MyDialogFragment");
        type(kiss, R.id.tb_edit_text, "Good morning, sun", R.id.bt_next_txt);
        Spinner categories = kiss.findViewById(R.id.sp_categories);
        categories.setSelection(1); // Love: no image
        idle();
        categories.setSelection(0); // All again
        idle();
        // After Love and back to All, the grid must again show i1, the only image so far.
        RecyclerView grid = kiss.findViewById(R.id.gridview);
        until(() -> grid.getChildCount() == 1);
        // An image added while the grid is shown comes first, with its own tags.
        String sun = png("sun.png", 30);
        // Written through the live database while the dialog listens, so the grid grows without
        // being reopened.
        FirebaseDatabase.getInstance().getReference("PhotoEditor/Gallery/images/i2").setValue(Map.of("lnk", sun, "tg", Map.of("sun", true)));
        until(() -> grid.getChildCount() == 2);
        ViewGroup tags = kiss.findViewById(R.id.tags);
        // Position 1 is now i1 (bg.png), because the newer i2 took position 0.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_gallery).performClick();
        idle();
        assertEquals(0, tags.getChildCount()); // bg.png has no tags
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_gallery).performClick();
        idle();
        // The first tag's text sits at index 1 of the tags group.
        assertEquals("sun", ((TextView) tags.getChildAt(1)).getText().toString());
        // Picture step, then description step; the second press launches the editor.
        kiss.findViewById(R.id.bt_next_pic).performClick();
        kiss.findViewById(R.id.bt_next_des).performClick();
        idle();

        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isPost", false));
        // post_available comes from pL/P in the database, which is 3.
        assertEquals(3, intent.getIntExtra("post_available", -1));
        assertEquals(0, listeners("PhotoEditor/Gallery/Categories")); // the dialog is gone
        ShareEditActivity editor = (ShareEditActivity) next(main);
        until(() -> background(editor) != null);
        // The background is the last image tapped, sun.png, not the first one shown.
        assertEquals(sun, editor.image_path);
        assertEquals("Good morning, sun", text(editor.work_space.getChildAt(0)));
        // A second frame is drawn after the background arrives; ma_post must then be visible for a
        // design started with isPost.
        draw(editor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ma_post).getVisibility());
    }

    @Test
    public void designIsSavedSharedAndPublishedToFollowers() throws Exception {
        String uid = signIn("ann@example.com", "Ann");
        String bg = png("bg.png", 40);
        load("{'Users':{'" + uid + "':{'FWs':{'bob':true},'pL':{'P':3}}}}");
        // isPost with post_available 3 allows publishing; path names the background file.
        ShareEditActivity editor = editor(design("Hello day").putExtra("path", bg).putExtra("isPost", true).putExtra("post_available", 3));

        // Save, after the user once refused: granting the write permission that it asks for saves
        // into MediaStore.
        shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With a rationale due, saving first shows an explanation, which yes() accepts before the
        // permission screen.
        click(editor, R.id.ma_save);
        yes();
        grant(editor);
        // Exactly one insert, into the shared images collection, and nothing started afterwards:
        // saving opens no other app.
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(editor.getContentResolver()).getInsertStatements();
        assertEquals(1, saved.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(0).getUri());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Share: a chooser for ACTION_SEND with the drawn image through the FileProvider.
        click(editor, R.id.ma_share);
        // The started intent is the chooser; the send intent itself is nested in its EXTRA_INTENT.
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider's shared_images path maps to cache/images, and the next line checks that
        // image.png was written there.
        assertEquals("content://com.privevan.morningkisses.provider/shared_images/image.png", stream.toString());
        assertTrue(new File(editor.getCacheDir(), "images/image.png").length() > 0);

        // Publish: to the timelines of its author and followers; the quota drops.
        click(editor, R.id.ma_post);
        yes();
        // getValue() gives the node as a Map keyed by push key, so one key means one post.
        Map<?, ?> posts = (Map<?, ?>) value("MainTimeline");
        assertEquals(1, posts.size());
        String key = (String) posts.keySet().iterator().next();
        Map<?, ?> post = (Map<?, ?>) posts.get(key);
        assertEquals("P", post.get("T"));
        assertEquals(uid, post.get("UID"));
        // The quote text is stored with a trailing newline.
        assertEquals("Hello day\n", post.get("Q"));
        // img holds a URI whose path names a non-empty local file, the rendered picture.
        assertTrue(new File(Uri.parse((String) post.get("img")).getPath()).length() > 0);
        // The design keeps the original background path under DES/BC, apart from the rendered img.
        assertEquals(bg, value("UsersPosts/" + uid + "/" + key + "/DES/BC/img"));
        assertEquals(true, value("UsersTimeline/" + uid + "/" + key));
        assertEquals(true, value("UsersTimeline/bob/" + key));
        // 3 − 1 = 2; getValue() returns whole numbers as Long, hence 2L.
        assertEquals(2L, value("Users/" + uid + "/pL/P"));
        // A second post from the same editor lowers it again.
        click(editor, R.id.ma_post);
        yes();
        // A second post from the same editor lowers the stored quota again: 2 − 1 = 1.
        assertEquals(1L, value("Users/" + uid + "/pL/P"));
        // The followers are read once for each post, with no listener left behind.
        assertEquals(0, listeners("Users/" + uid + "/FWs"));
    }

    @Test
    public void textLayersAreAddedEditedAndStyled() throws Exception {
        // The editor starts with one text layer holding the quote, at index 0.
        ShareEditActivity editor = editor(design(tempText()));
        click(editor, R.id.ma_text);
        type(dialog(editor, "MyDialogFragment"), R.id.txt_text, "Hello", R.id.bt_ok);
        // The new layer goes on top, at index 1.
        assertEquals(2, editor.work_space.getChildCount());
        TextStickerView layer = (TextStickerView) editor.work_space.getChildAt(1);
        assertEquals("Hello", layer.getText());

        click(editor, R.id.tt_edit);
        View edit = dialog(editor, "MyDialogFragment");
        // The edit dialog opens prefilled with the layer's current text.
        assertEquals("Hello", ((EditText) edit.findViewById(R.id.txt_text)).getText().toString());
        type(edit, R.id.txt_text, "Hello there", R.id.bt_ok);
        assertEquals("Hello there", layer.getText());

        click(editor, R.id.tt_color);
        View satVal = ShadowAlertDialog.getLatestAlertDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // A touch at the right edge and top of the saturation–brightness square means full
        // saturation and full brightness; with a hue of 0 that gives opaque red.
        satVal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, satVal.getWidth(), 0, 0));
        yes();
        assertEquals(0xFFFF0000, layer.getTextColor());

        click(editor, R.id.tt_font);
        ViewGroup fonts = editor.findViewById(R.id.fonts_list);
        for (int i = 0; i < fonts.getChildCount(); i++)
            if (((TextView) fonts.getChildAt(i)).getText().toString().equals("Sail-Regular")) fonts.getChildAt(i).performClick();
        // Fonts are matched by their button label, and the layer then stores the font's file name
        // with the .otf extension.
        assertEquals("Sail-Regular.otf", layer.getFont());
        // Returns from the font panel so that the text tools pressed next are reachable.
        click(editor, R.id.tt_back);

        click(editor, R.id.tt_right);
        assertEquals(Paint.Align.RIGHT, layer.getTextAlign());
        click(editor, R.id.tt_down);
        // Down moves the layer below the quote layer to index 0, and up brings it back to 1.
        assertEquals(layer, editor.work_space.getChildAt(0));
        click(editor, R.id.tt_up);
        assertEquals(layer, editor.work_space.getChildAt(1));

        click(editor, R.id.tt_stroke);
        ((SeekBar) editor.findViewById(R.id.seekBar)).setProgress(55);
        // Stroke width is progress / 10, so 55 gives 5.5.
        assertEquals(5.5f, layer.getmStrock(), 0.001f);
        click(editor, R.id.tt_back);

        click(editor, R.id.tt_highlight);
        click(editor, R.id.tt_enable_highlight);
        assertTrue(layer.isHighlight);
        click(editor, R.id.tt_back);

        // Shadow: the offset panel opens on the current offset, so a touch keeps its side.
        click(editor, R.id.tt_shadow);
        click(editor, R.id.tt_enable_shadow);
        assertTrue(layer.isShadow);
        click(editor, R.id.tt_DistanceShadow);
        SeekBar x = editor.findViewById(R.id.xSeekBar);
        x.setProgress(x.getProgress() + 1);
        // At 0.1 per step, as with the stroke, 5.1 after one step up means the bar opened at 5.0,
        // on the positive side.
        assertEquals(5.1f, layer.getShadowWidth(), 0.001f);
    }

    @Test
    public void backgroundsStickersHelpAndTheTutorialShownOnce() throws Exception {
        // The widths differ (gallery 60, camera 30, own 50), so each background can be told apart
        // by width.
        String link = png("gallery.png", 60);
        String sticker = png("heart.png", 16);
        load("{'Help':{'h1':{'Key':'abc','Title':'Design in a minute','VideoImage':'" + link + "'}},'PhotoEditor':{'Gallery':"
                + "{'images':{'i1':{'lnk':'" + link + "'}}},'Stickers':{'love':{'Name':'Love','Stickers':{'s1':{'URL':'" + sticker + "'}}}}}}");
        // The link is built from the help entry's Key, abc.
        Uri video = Uri.parse("https://www.youtube.com/watch?v=abc");
        ShareEditActivity editor = editor(design(tempText()));
        // On its first start the editor shows the tutorial, in a dialog tagged "dialog".
        View tutorial = dialog(editor, "dialog");
        assertEquals("Design in a minute", ((TextView) tutorial.findViewById(R.id.txt_title)).getText().toString());
        tutorial.findViewById(R.id.bt_watch).performClick();
        // Watch opens the video's URI.
        assertEquals(video, shadowOf(editor).getNextStartedActivity().getData());

        shadowOf(editor).clickMenuItem(R.id.action_help);
        idle();
        ((RecyclerView) dialog(editor, "dialog").findViewById(R.id.help_list)).getChildAt(0).performClick();
        // The help list's entry leads to the same link.
        assertEquals(video, shadowOf(editor).getNextStartedActivity().getData());

        // Camera: the photo is written where the editor asked, then shown.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so that the capture intent resolves in
        // the package manager.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        pickItem(editor, 0);
        Intent shot = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The test writes a 30 × 20 PNG to the EXTRA_OUTPUT URI that the editor supplied.
        try (OutputStream out = editor.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        // receiveResult hands RESULT_OK back for that request, and the editor then reads the file
        // it asked for.
        shadowOf(editor).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(30, background(editor).getWidth());

        // Own gallery, after the read permission.
        pickItem(editor, 2);
        // Own pictures need the read permission first; grant() takes the permission screen's
        // intent, so the next started-for-result intent is the pick.
        grant(editor);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(png("own.png", 50))));
        assertEquals(50, background(editor).getWidth());

        // The app's gallery.
        pickItem(editor, 1);
        View gallery = dialog(editor, "MyDialogFragment");
        RecyclerView grid = gallery.findViewById(R.id.gridview);
        until(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.image_gallery).performClick();
        gallery.findViewById(R.id.bt_ok).performClick();
        // Waits for the 60-pixel gallery image to replace the 50-pixel one.
        until(() -> background(editor).getWidth() != 50);
        assertEquals(link, editor.image_path);

        // A sticker from a category; flipped and sent back.
        click(editor, R.id.ma_stickers);
        View stickers = dialog(editor, "MyDialogFragment");
        RecyclerView categories = stickers.findViewById(R.id.category_stickers_list);
        // One sticker category, love, then its one sticker.
        until(() -> categories.getChildCount() == 1);
        categories.getChildAt(0).performClick();
        RecyclerView list = stickers.findViewById(R.id.stickers_list);
        until(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The sticker layer joins on top once its image has loaded.
        until(() -> editor.work_space.getChildCount() == 2);
        ImageStickerView added = (ImageStickerView) editor.work_space.getChildAt(1);
        assertEquals(sticker, added.getStickerUrl());
        click(editor, R.id.st_flip_h);
        assertTrue(added.isFlipHorizonal());
        click(editor, R.id.st_down);
        // Sending it back puts it below the quote layer.
        assertEquals(added, editor.work_space.getChildAt(0));
        // A second editor in the same test shows no tutorial, so the tutorial is shown only once.
        assertNull(editor(design(tempText())).getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void aSavedPostOpensWithItsLayersAndTheAdminUploadKeepsThem() throws Exception {
        String uid = signIn("ann@example.com", "Ann");
        String img = png("post.png", 20);
        String sticker = png("star.png", 16);
        // Ann is under Admin and has p1, a post by u2, in her timeline; DES holds a background and
        // two layers, one with T TSV and one with T ISV.
        load("{'Admin':{'" + uid + "':true},'Users':{'u2':{'fN':'Bea'}},'UsersTimeline':{'" + uid + "':{'p1':true}},"
                + "'MainTimeline':{'p1':{'T':'P','UID':'u2','img':'" + img + "','CA':1,'DES':{'BC':{'img':'" + img + "'},'LO':{"
                + "'0_t':{'T':'TSV','TXT':'Sunny','F':'Sail-Regular.otf','COR':-1,'S':1,'Th':1,'TXTw':200,'sCOR':-1,'sW':3},"
                + "'1_s':{'T':'ISV','SUl':'" + sticker + "','RA':30,'fH':true,'S':1.5,'Th':1,'x':20,'y':10}}}}}}");
        MainActivity main = start(MainActivity.class, null);
        RecyclerView feed = main.findViewById(R.id.mBlogList);
        // The feed fills asynchronously, so the test waits for the one post.
        until(() -> feed.getChildCount() == 1);
        feed.getChildAt(0).findViewById(R.id.post_image).performClick();
        idle();
        ShareEditActivity editor = (ShareEditActivity) next(main);
        assertEquals("Sunny", text(editor.work_space.getChildAt(0)));
        ImageStickerView restored = (ImageStickerView) editor.work_space.getChildAt(1);
        // The sticker is drawn where it was saved once its image has come.
        until(() -> {
            // Drawing inside the wait lets the sticker report its position once its image decodes.
            draw(editor);
            return restored.getPostion_x() == 20;
        });

        // ma_upload writes the current layers back over p1.
        click(editor, R.id.ma_upload);
        Map<?, ?> layer = (Map<?, ?>) value("MainTimeline/p1/DES/LO/0_t");
        assertEquals("Sunny", layer.get("TXT"));
        assertEquals("Sail-Regular.otf", layer.get("F"));
        assertEquals(3f, ((Number) layer.get("sW")).floatValue(), 0.001f);
        layer = (Map<?, ?>) value("MainTimeline/p1/DES/LO/1_s");
        assertEquals(sticker, layer.get("SUl"));
        assertEquals(30f, ((Number) layer.get("RA")).floatValue(), 0.001f);
        assertEquals(true, layer.get("fH"));
        // fV was absent from the stored post but is written back as false.
        assertEquals(false, layer.get("fV"));
        assertEquals(10, ((Number) layer.get("y")).intValue());
        // The picture is uploaded again under a storage path for Quotes_image/p1.
        assertTrue(((String) value("MainTimeline/p1/img")).contains("/storage/Quotes_image/p1/"));
        assertEquals(true, value("UsersTimeline/" + uid + "/p1"));
        // The upload also indexes p1 under Quotes.
        assertEquals(true, value("Quotes/p1"));
        // A tap where a hidden layer's delete handle would be keeps the layer.
        for (View hidden : new View[]{editor.work_space.getChildAt(0), restored}) {
            // mDeleteDstRect is a private field, so renaming it breaks this reflection.
            Field handle = hidden.getClass().getDeclaredField("mDeleteDstRect");
            handle.setAccessible(true);
            RectF at = (RectF) handle.get(hidden);
            // A single ACTION_DOWN at the handle's centre, with no ACTION_UP after it.
            hidden.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        }
        assertEquals(2, editor.work_space.getChildCount());

        // A colour quote, opened as the feed opens it, is uploaded with its colour as background.
        ShareEditActivity quote = editor(design("Rise").putExtra("PostKey", "q2").putExtra("color", "ff8800"));
        click(quote, R.id.ma_upload);
        // 0xffff8800 is a negative int (−30720); the cast sign-extends it, which matches the
        // stored ARGB int read back as Long.
        assertEquals((long) 0xffff8800, value("MainTimeline/q2/DES/BC/COR"));
    }

    @Test
    public void galleryRowsFollowAnImageAddedWhileItIsShown() throws Exception {
        String one = png("one.png", 20), two = png("two.png", 30);
        // Two images with one tag each; the row each one shows in shifts when i3 arrives.
        load("{'PhotoEditor':{'Gallery':{'images':{'i1':{'lnk':'" + one + "','tg':{'one':true}},'i2':{'lnk':'" + two + "','tg':{'two':true}}}}}}");
        ShareEditActivity editor = editor(design(tempText()));
        pickItem(editor, 1);
        View gallery = dialog(editor, "MyDialogFragment");
        RecyclerView grid = gallery.findViewById(R.id.gridview);
        until(() -> grid.getChildCount() == 2);
        // i3 goes on top and pushes i2 to row 1 and i1 to row 2.
        FirebaseDatabase.getInstance().getReference("PhotoEditor/Gallery/images/i3").setValue(Map.of("lnk", png("three.png", 40), "tg", Map.of("three", true)));
        until(() -> grid.getChildCount() == 3);
        // Newest first: the second row is now i2, shown with its own tag.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_gallery).performClick();
        idle();
        assertEquals("two", ((TextView) ((ViewGroup) gallery.findViewById(R.id.tags)).getChildAt(1)).getText().toString());
        gallery.findViewById(R.id.bt_ok).performClick();
        idle();
        assertEquals(two, editor.image_path);
        // The gallery dialog removed its category query when it closed.
        assertEquals(0, listeners("PhotoEditor/Gallery/Categories"));
    }

    @Test
    public void aWideStickerIsDrawnInsideItsHelpBox() {
        // A bare view outside any activity, measured and laid out by hand at 200 × 200.
        ImageStickerView sticker = new ImageStickerView(RuntimeEnvironment.getApplication());
        // The bitmap is 1000 × 100; half of 200 gives 100 wide, then 100 × 100 / 1000 = 10 high,
        // centred on (100, 100), so 50..150 by 95..105.
        sticker.setBitmap(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888));
        sticker.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        sticker.layout(0, 0, 200, 200);
        RectF[] drawn = new RectF[1];
        // This Canvas paints nothing and records the destination of the last bitmap drawn through
        // either drawBitmap overload.
        sticker.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn[0] = new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn[0] = new RectF(dst);
            }
        });
        // Capped at half the view's width, as its help box is: 100 x 10 about the centre.
        assertEquals(new RectF(50, 95, 150, 105), drawn[0]);
    }

    @Test
    public void textOrAnImageSharedIntoTheAppOpensTheEditor() throws Exception {
        // MainActivity receives the shared text and starts the editor, which next() then starts in
        // turn.
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Shared words"));
        ShareEditActivity editor = (ShareEditActivity) next(main);
        assertEquals("Shared words", text(editor.work_space.getChildAt(0)));
        // Text alone gives a plain opaque black background, not a bitmap.
        assertEquals(0xFF000000, ((ColorDrawable) editor.work_space.getBackground()).getColor());

        // Written under cache/images, the directory behind the provider's shared_images, so
        // getUriForFile accepts the file.
        File shared = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images"), "shared.png", 24);
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.privevan.morningkisses.provider", shared);
        main = start(MainActivity.class, new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri));
        ShareEditActivity second = (ShareEditActivity) next(main);
        until(() -> background(second) != null);
        // A shared image gets the default temp_text layer.
        assertEquals(tempText(), text(second.work_space.getChildAt(0)));
        // image is a path to a non-empty local file holding the received picture.
        assertTrue(new File(second.image).length() > 0);
    }

    @Test
    public void publishingKeepsToTheDailyQuotaAGalleryBackgroundAndEditedText() throws Exception {
        String uid = signIn("ann@example.com", "Ann");
        long now = System.currentTimeMillis();
        // P 0 with lT set to now means no posts are left; post_limit 4 is the value P is set back
        // to.
        load("{'app_info':{'MK_version':7,'post_limit':4},'Users':{'" + uid + "':{'pL':{'P':0,'lT':" + now + "}}}}");
        MainActivity main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_New_design);
        Intent design = shadowOf(main).getNextStartedActivity();
        // The menu passes the stored quota, 0, to the editor.
        assertEquals(0, design.getIntExtra("post_available", -1));
        ShareEditActivity editor = editor(design);
        assertTrue(snackbar(editor).contains("daily usage limit"));
        // Dialogs shown so far; an unchanged count after the tap means the post button opened no
        // confirmation.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        click(editor, R.id.ma_post);
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());

        // Twelve hours on, the quota is set again from app_info.
        FirebaseDatabase.getInstance().getReference("Users/" + uid + "/pL/lT").setValue(now - 13 * 3600 * 1000L);
        // 13 hours back passes the twelve-hour mark; with MainActivity running, this write alone
        // brings P back to 4.
        idle();
        assertEquals(4L, value("Users/" + uid + "/pL/P"));
        shadowOf(main).clickMenuItem(R.id.action_New_design);
        design = shadowOf(main).getNextStartedActivity();
        assertEquals(4, design.getIntExtra("post_available", -1));
        editor = editor(design);
        click(editor, R.id.ma_post);
        // The quota is there now, but this design from the menu is refused with a message naming
        // the Morning Kisses Gallery.
        assertTrue(snackbar(editor).contains("Morning Kisses Gallery"));

        // The gallery path and quota are set, but the text is still the default temp_text.
        editor = editor(design(tempText()).putExtra("path", png("bg.png", 8)).putExtra("isPost", true).putExtra("post_available", 4));
        click(editor, R.id.ma_post);
        assertEquals("Please edit the text before publishing.", snackbar(editor));
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
        // Nothing reached MainTimeline.
        assertNull(value("MainTimeline"));
    }

    @Test
    public void emptyTextIsRefused() {
        ShareEditActivity editor = editor(design(tempText()));
        click(editor, R.id.ma_text);
        View add = dialog(editor, "MyDialogFragment");
        // Whitespace alone counts as empty: a toast, no new layer, and the dialog stays open.
        type(add, R.id.txt_text, "  ", R.id.bt_ok);
        assertEquals(editor.getString(R.string.tools_text_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, editor.work_space.getChildCount());
        assertTrue(add.isShown());
        type(add, R.id.txt_text, "Hi", R.id.bt_ok);

        click(editor, R.id.tt_edit);
        // Reset so that the next toast check can't pass on the earlier toast.
        ShadowToast.reset();
        type(dialog(editor, "MyDialogFragment"), R.id.txt_text, "", R.id.bt_ok);
        assertEquals(editor.getString(R.string.tools_text_empty), ShadowToast.getTextOfLatestToast());
        // The layer keeps "Hi" after the empty edit.
        assertEquals("Hi", text(editor.work_space.getChildAt(1)));
    }
}
