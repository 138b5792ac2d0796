/*
 * Launches the app from WelcomeActivity as a device would, then prints every visible text of the
 * final screen and of any open dialog and saves a PNG of it to target/start.png. System properties
 * choose the database file and a signed-in account. When the data holds S/key, a local PushServer
 * is also started, and its URL is passed on through another system property. settle runs the main
 * looper repeatedly, so that startup work and delayed posts finish before each step.
 */
package com.privevan.morningkisses;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.privevan.morningkisses.activitys.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;

import push.PushServer;

/**
 * Starts the app as a device would: the launcher activity under Robolectric, on the stand-ins.
 * Not part of the test run; see README ("Start the app").
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // An empty or missing data property keeps the default database. Otherwise its absolute
        // path is set before reset runs, so the reset uses that file.
        String data = System.getProperty("data", "");
        if (!data.isEmpty())
            System.setProperty("firebase.database.json", new File(data).getAbsolutePath());
        FirebaseDatabase.reset();
        Object key = value("S/key");
        if (key != null) {
            // Port 0 lets the system choose a free port, which is then read back from the bound
            // address.
            int port = PushServer.start(0, key.toString()).getAddress().getPort();
            System.setProperty("morningkisses.fcm.url",
                    "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/fcm/send");
        }
        String account = System.getProperty("account", "");
        if (!account.isEmpty())
            System.out.println("signed in as " + account + ", uid " + signIn(account, account));

        Activity screen = start(WelcomeActivity.class, null);
        settle();
        // The first launch shows the intro; its button goes on, as a user would.
        if (!screen.isFinishing()) {
            screen.findViewById(R.id.bt_start).performClick();
            settle();
        }
        screen = next(screen);
        settle();

        View root = screen.getWindow().getDecorView();
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            print(dialog.getWindow().getDecorView());
        // createBitmap throws when the width or height is zero, so the decor view must already be
        // laid out by this point.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen.getClass().getSimpleName() + ", image: " + png.getAbsolutePath());
    }

    private static void settle() {
        // 20 rounds of idle plus 100 ms each move the main looper clock forward by 2 seconds in
        // all.
        for (int i = 0; i < 20; i++) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(View view) {
        // isShown is false for a hidden view or one with a hidden parent, so whole hidden subtrees
        // are skipped; TextViews with empty text are not printed.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
