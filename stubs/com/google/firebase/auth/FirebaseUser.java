// Stand-in for Firebase Authentication's FirebaseUser: the signed-in account (no photo).
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid, email, displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always null; Firebase returns the account's photo, if any.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
