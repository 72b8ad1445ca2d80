/*
 * Obtains a push registration token on the service's worker thread and publishes it.
 * onHandleIntent requests the token for the configured sender ID, passes it to IMac.sendToServer,
 * then subscribes it to each topic in TOPICS. If any step throws, the later steps are skipped and
 * the error is only logged. For example, if the token request fails, nothing is sent and no topic
 * is joined.
 */
package com.tormerel.mywallet.smac;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.tormerel.mywallet.common.IMac;
import com.tormerel.mywallet.model.smac.Const;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry is subscribed as a "/topics/" path; the list holds a single topic.
     */
    private static final String[] TOPICS = {"global"};

    /**
     * IntentService needs a no-argument constructor, and the name given here labels its worker
     * thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(Const.PROJECT_NUMBER, GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                    null);
            Log.i(TAG, "GCM Registration Token received");
            sendRegistrationToServer(getApplicationContext(), token);
            subscribeTopics(token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }

    }

    private void sendRegistrationToServer(Context context, String token) {
        IMac.sendToServer(context, token);

    }

    /**
     * Subscribes topics in list order; an IOException on one stops the rest and is caught in
     * onHandleIntent.
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }


}
