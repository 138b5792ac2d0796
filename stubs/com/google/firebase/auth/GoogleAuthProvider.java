// Stand-in for Firebase Authentication's GoogleAuthProvider: makes a credential of an id token.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
