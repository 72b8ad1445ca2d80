/*
 * Receives push broadcasts and routes them by platform level. On Android O and later it parses the
 * "message" extra as JSON into a Notification and shows it at once through GcmMessageHandler. On
 * older versions it forwards the same intent to GcmMessageHandler as a wakeful service. It then
 * hands the raw intent to the static listener, if one is set.
 */
package com.tormerel.mywallet.smac;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.gson.Gson;
import com.tormerel.mywallet.model.smac.Notification;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new Gson()
                        .fromJson(intent.getExtras().getString("message"), Notification.class);
                GcmMessageHandler.displayInboxStyleNotification(context, notification);
            } else {
                ComponentName comp = new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName());
                startWakefulService(context, (intent.setComponent(comp)));
            }

            if (listener != null)
                listener.onReceiveNotification(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Single static slot: setting it replaces any earlier listener, and it stays set until it is
     * assigned null.
     */
    public static GcmBroadcastReceiverListerner listener;

    public interface GcmBroadcastReceiverListerner {
        public void onReceiveNotification(Intent intent);
    }
}
