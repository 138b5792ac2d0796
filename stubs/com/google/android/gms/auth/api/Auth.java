// Stand-in for Play services' Auth: Auth.GoogleSignInApi reads the result of the stand-in
// sign-in screen (signin.StandInSignInActivity).
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        /** Successful when the screen returned an email; cancelled or empty gives no account. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra("email");
            return new GoogleSignInResult(TextUtils.isEmpty(email) ? null
                    : GoogleSignIn.issueAccount(email, data.getStringExtra("name")));
        }
    }
}
