// Stand-in for GCM topic subscriptions (play-services-gcm, not served): the push service can't be had, so the topics a token subscribes to are only kept on this machine.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {
    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("GcmPubSub", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("Invalid token or topic: " + topic);
        }
        Set<String> topics = new HashSet<>(prefs.getStringSet(registrationToken, new HashSet<String>()));
        topics.add(topic);
        prefs.edit().putStringSet(registrationToken, topics).commit();
    }
}
