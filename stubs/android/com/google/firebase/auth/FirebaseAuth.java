// Stand-in for Firebase Auth's FirebaseAuth (Firebase Auth is not served; the sign-in service can't be had here): signs the user in on this machine from the provider's credential: a Google ID token's account, the Facebook user whose access token it is, else the token itself.
package com.google.firebase.auth;

import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The same provider account always gets the same uid: a Google ID token stands for the account
     * of its "sub" claim (its "name" claim is the display name), the Facebook SDK's current access
     * token for its user (the current profile's name is the display name), another token for
     * itself.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.token == null || credential.token.length() == 0) {
            return Tasks.forException(new IllegalArgumentException("The credential holds no token"));
        }
        String account = credential.token;
        String displayName = null;
        JSONObject claims = readClaims(credential.token);
        if (claims != null && claims.optString("sub").length() > 0) {
            account = claims.optString("sub");
            displayName = claims.optString("name", null);
        }
        AccessToken facebook = FacebookAuthProvider.PROVIDER_ID.equals(credential.provider)
                ? AccessToken.getCurrentAccessToken() : null;
        if (facebook != null && credential.token.equals(facebook.getToken())) {
            account = facebook.getUserId();
            Profile profile = Profile.getCurrentProfile();
            displayName = profile != null ? profile.getName() : null;
        }
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + account).getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "");
        final FirebaseUser user = new FirebaseUser(uid, displayName);
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    /**
     * The claims (middle part) of a JSON Web Token, or null when the token is not one.
     */
    private static JSONObject readClaims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(payload, Charset.forName("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }
}
