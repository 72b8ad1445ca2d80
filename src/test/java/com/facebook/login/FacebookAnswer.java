package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * What Facebook's login screen hands back to the SDK for a user: a new access token for that user,
 * with the user's profile as Facebook's server would answer the SDK's profile request for it.
 */
public class FacebookAnswer {
    public static Intent of(Intent request, String userId, String token, String name) {
        try {
            Method cacheProfile = Class.forName("com.facebook.internal.ProfileInformationCache")
                    .getMethod("putProfileInformation", String.class, JSONObject.class);
            cacheProfile.setAccessible(true);
            cacheProfile.invoke(null, token, new JSONObject().put("id", userId).put("name", name));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        LoginClient.Request loginRequest = request.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                loginRequest.getPermissions(), null, null, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createTokenResult(loginRequest, accessToken));
    }
}
