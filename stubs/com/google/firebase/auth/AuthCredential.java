// Stand-in for Firebase Authentication's AuthCredential: holds a Google id token.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
