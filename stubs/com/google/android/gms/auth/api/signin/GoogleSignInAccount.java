// Stand-in for Play services' GoogleSignInAccount: an email, a name and a stand-in id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email, displayName, idToken;

    GoogleSignInAccount(String email, String displayName, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    /** Stand-in accounts have no photo. */
    public android.net.Uri getPhotoUrl() {
        return null;
    }
}
