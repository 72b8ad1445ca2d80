// Stand-in for GCM's message service (play-services-gcm, not served): a push intent started at it (as GcmBroadcastReceiver forwards one) reaches onMessageReceived with its sender and extras.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
                String from = data.getString("from");
                data.remove("from");
                onMessageReceived(from, data);
            }
        } finally {
            if (intent != null) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
