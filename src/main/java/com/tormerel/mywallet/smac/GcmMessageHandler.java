/*
 * Turns a push payload into a system notification. onMessageReceived reads the "message" string
 * from the bundle, parses it with Gson into a Notification and passes it to the static
 * displayInboxStyleNotification, which GcmBroadcastReceiver also calls directly on Android O and
 * later. The display method picks a tap intent from the notification's type, builds a big-text
 * notification, creates a low-importance channel on O and later, and posts it under the payload's
 * own id.
 */
package com.tormerel.mywallet.smac;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.model.smac.Notification;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessageHandler extends GcmListenerService {

    /**
     * Action name of the in-process broadcast sent by raiseLocalBroadcast_ReceiveNotification.
     */
    public static final String LocalBroadcast_ReceiveNotification = "LocalBroadcast_ReceiveNotification";
    /**
     * Overwritten by every message; it is read only within onMessageReceived.
     */
    private String msg;
    private final String EXTRA_MESSAGE = "message";


    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            // A null bundle posts nothing; a bundle without the key gives a null notification,
            // which throws when its type is first read and ends in the catch below.
            if (data != null) {
                msg = data.getString(EXTRA_MESSAGE);
                Notification notification = new Gson()
                        .fromJson(msg, Notification.class);
                displayInboxStyleNotification(getApplication(), notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers must pass a non-null notification, because its type is read before anything else.
     */
    public static void displayInboxStyleNotification(Context context, Notification msgNotification) {
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starts as an empty intent. Type 2 fills it in place, while the other types replace it.
        Intent intentTap = new Intent();
        // Type 2 opens the notification's link as a VIEW URI.
        if (msgNotification.getType() == 2) {
            intentTap.setAction(Intent.ACTION_VIEW);
            intentTap.setData(Uri.parse(msgNotification.getLink()));
        } else if (msgNotification.getType() == 3) {
            // Type 3 points to the store page for the package; the https form is used only if
            // building the market intent throws.
            try {
                intentTap = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + msgNotification.getPackageName()));
            } catch (Exception anfe) {
                try {
                    intentTap = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + msgNotification.getPackageName()));
                } catch (Exception anfe2) {
                    anfe2.printStackTrace();
                }
            }
        } else if (msgNotification.getType() == 4) {
            // Type 4 checks installation first; if that check throws, intentTap stays the empty
            // intent and a notification is still posted.
            try {
                boolean isAppInstalled = appInstalledOrNot(msgNotification.getPackageName(), context);
                if (isAppInstalled)// no notification when the app is already installed
                    return;
                else {
                    try {
                        intentTap = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + msgNotification.getPackageName()));
                    } catch (Exception anfe) {
                        intentTap = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + msgNotification.getPackageName()));
                    }
                }
            } catch (Exception anfe) {
                anfe.printStackTrace();
            }
        } else {
            // Any other type opens the package's own launcher activity. A null launch intent, or
            // an exception such as one from a null package name, falls back to the web store page.
            try {
                intentTap = context.getPackageManager().getLaunchIntentForPackage(msgNotification.getPackageName());
                if (intentTap == null) {
                    intentTap = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + msgNotification.getPackageName()));
                }
            } catch (Exception anfe) {
                intentTap = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + msgNotification.getPackageName()));
            }
        }
        // The description goes along as an extra for whichever activity opens on tap.
        intentTap.putExtra("notification_message", msgNotification.getDescription());
        // Together these flags reuse an existing instance of the target activity at the top of its
        // task instead of stacking a new one.
        intentTap.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, notifications whose tap intents match in
        // action, data and component share one PendingIntent. For example, two type 2 messages
        // with the same link share it, and the later extras replace the earlier ones.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intentTap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The description appears three times: as the short text, as the ticker and as the
        // expanded big text.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_flash_off)
                        .setContentText(msgNotification.getDescription())
                        .setTicker(msgNotification.getDescription())
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentTitle(msgNotification.getTitle())
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msgNotification.getDescription()));

        // Hides the timestamp on the notification.
        mBuilder.setShowWhen(false);

        // Stays empty below O, where the builder is given no channel.
        String CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationChannel notificationChannel = null;
            CHANNEL_ID = "my_channel_notifi";
            // Low importance and disabled lights, vibration and badge make the channel quiet.
            // Android keeps a channel's settings once it has been created, so later edits here do
            // not reach devices that already have it.
            notificationChannel = new NotificationChannel(CHANNEL_ID, "LockNotifi", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            // Keeps later updates to a notification with the same id from alerting again.
            mBuilder.setOnlyAlertOnce(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(CHANNEL_ID);
                try {
                    // Sound and vibration are also cleared on the builder; a failure here is
                    // logged and does not stop posting.
                    mBuilder.setSound(null);
                    mBuilder.setVibrate(new long[]{});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Calling this with an existing id does not create a second channel, so it runs on
            // every message.
            mNM.createNotificationChannel(notificationChannel);
        }
        mBuilder.setContentIntent(pending);
        // The notification is removed once the user taps it.
        mBuilder.setAutoCancel(true);
        // notify uses the payload's id, so a later message with the same id replaces the one
        // shown, while distinct ids stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            android.app.Notification computedNotification = mBuilder.build();
            // send the notification
            mNM.notify(msgNotification.getNotificationid(), computedNotification);
        } else {
            mNM.notify(msgNotification.getNotificationid(), mBuilder.build());
        }
    }

    /**
     * Reports whether a package is installed by asking PackageManager for its info.
     * NameNotFoundException maps to false, and any other exception reaches the caller.
     */
    public static boolean appInstalledOrNot(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Turns the screen on for about 1.5 seconds: it takes a full wake lock that also wakes the
     * device, sleeps the calling thread, then releases the lock. It blocks its caller for the
     * whole wait, and an interrupt only cuts the wait short.
     */
    private void wakeLockDevice() {
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                |PowerManager.ACQUIRE_CAUSES_WAKEUP, "example.wallet");
        wakeLock.acquire();
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {

        }
        wakeLock.release();
    }

    private String getMessageFromJSON(String json) throws JSONException {
        String result = "";
        JSONObject jsonData = new JSONObject(json);
        return result;
    }

    /**
     * Re-sends the push bundle in-process under LocalBroadcast_ReceiveNotification, so locally
     * registered receivers get the same extras; any error is swallowed.
     */
    private void raiseLocalBroadcast_ReceiveNotification(Bundle data) {
        try {
            Intent intentBroadCast = new Intent(LocalBroadcast_ReceiveNotification);
            intentBroadCast.putExtras(data);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadCast);
        } catch (Exception ex) {

        }
    }
}
