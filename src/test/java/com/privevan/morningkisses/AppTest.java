package com.privevan.morningkisses;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Base of the app's tests: a fresh database and no signed-in user for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshServices() {
        // On a device FirebaseInitProvider does this; Robolectric starts no content provider.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        System.clearProperty("firebase.database.json");
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
    }

    @After
    public void dropFirebaseApp() throws Exception {
        FirebaseDatabase.reset();
        FirebaseApp.clearInstancesForTest();
        // FileProvider keeps each authority's roots in a static cache; each test has its own dirs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Starts the database on this JSON (a Firebase export; single quotes allowed). */
    protected static void load(String json) throws Exception {
        File file = File.createTempFile("db-", ".json");
        Files.write(file.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
        System.setProperty("firebase.database.json", file.getPath());
        FirebaseDatabase.reset();
    }

    /** Signs in through the Auth and Google sign-in stand-ins; returns the uid. */
    protected static String signIn(String email, String name) {
        FirebaseAuth.getInstance().signInWithCredential(
                GoogleAuthProvider.getCredential(GoogleSignIn.issueAccount(email, name).getIdToken(), null));
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    protected static void idle() {
        for (int i = 0; i < 5; i++)
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value stored at a database path, as getValue() gives it. */
    protected static Object value(String path) {
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    /** How many listeners the database stand-in holds on queries at this path. */
    protected static int listeners(String path) throws Exception {
        Field instance = FirebaseDatabase.class.getDeclaredField("instance"), repo = FirebaseDatabase.class.getDeclaredField("repo");
        instance.setAccessible(true);
        repo.setAccessible(true);
        Object db = instance.get(null);
        if (db == null)
            return 0;
        Field regs = repo.getType().getDeclaredField("regs");
        regs.setAccessible(true);
        int n = 0;
        for (Object reg : (List<?>) regs.get(repo.get(db))) {
            Field query = reg.getClass().getDeclaredField("query"), at = Query.class.getDeclaredField("path");
            query.setAccessible(true);
            at.setAccessible(true);
            if (path.equals(at.get(query.get(reg))))
                n++;
        }
        return n;
    }

    /** How many auth state listeners the Auth stand-in holds. */
    protected static int authListeners() throws Exception {
        Field listeners = FirebaseAuth.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(FirebaseAuth.getInstance())).size();
    }

    /**
     * Has Glide load a picture into the view and keep it while the view is detached
     * (clearOnDetach), as the adapters do for a user with an image; the bitmap it shows.
     */
    protected static Bitmap picture(ImageView view) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Glide.with(view).load(png).into(view).clearOnDetach();
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Takes the view off the window and puts it back, as a list does with a row that scrolls just off and back. */
    protected static void reattach(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        int at = parent.indexOfChild(view);
        parent.removeViewAt(at);
        parent.addView(view, at);
        idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that the given one started last, started in turn. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
