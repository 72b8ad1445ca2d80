// Stand-in for Firebase Auth's AuthCredential (Firebase Auth is not served): the answer of a sign-in provider, handed to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
