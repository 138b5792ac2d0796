// Stand-in for Firebase Authentication's FirebaseAuth: signs in, in this process, the account
// behind an id token issued by the Google sign-in stand-in (GoogleSignIn.issueAccount).
// reset() (tests) drops the signed-in user and the listeners.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Token form (see GoogleSignIn.issueAccount): "standin.<base64 email>.<base64 name>". */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String[] p = credential.idToken == null ? new String[0] : credential.idToken.split("\\.", -1);
        if (p.length != 3 || !p[0].equals("standin"))
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed."));
        String email = decode(p[1]);
        String uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
        currentUser = new FirebaseUser(uid, email, decode(p[2]));
        notifyListeners();
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /** For tests: no one signed in and no listener left from an earlier test's activities. */
    public static void reset() {
        INSTANCE.listeners.clear();
        INSTANCE.currentUser = null;
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    /** Called (on the main looper) at once with the current state, then after each sign-in/out. */
    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener l : listeners)
            new Handler(Looper.getMainLooper()).post(() -> l.onAuthStateChanged(this));
    }

    private static String decode(String s) {
        return new String(Base64.decode(s, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
    }
}
