// Stand-in for Play services' GoogleSignIn: the client opens the stand-in sign-in screen, and
// issueAccount makes an account whose id token the Firebase Auth stand-in accepts.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class GoogleSignIn {
    /** The account the last sign-in result gave, until the client signs out. */
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /** Signs in without the screen: GoogleAuthProvider.getCredential(account.getIdToken(), null). */
    public static GoogleSignInAccount issueAccount(String email, String name) {
        String token = "standin." + encode(email) + "." + encode(name == null ? "" : name);
        return new GoogleSignInAccount(email, name, token);
    }

    private static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
