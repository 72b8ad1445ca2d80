/*
 * Broadcasts push intents that carry a JSON message, then checks the notification each message
 * type raises and the intent its tap opens. The cases are a link, a store page for another
 * package, and an install offer that is skipped when the package is installed. A fourth case is an
 * open action that launches an installed app or falls back to a store web page. The last case
 * sends the same kind of payload through GcmMessageHandler instead of a broadcast.
 */
package com.tormerel.mywallet.smac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tormerel.mywallet.TestState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    @Rule
    public TestState state = new TestState();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The notification ID, title and description all come from id, so tapOf(id) can find and check
     * them; link and packageName are placed into the JSON unescaped.
     */
    private static Intent push(int id, int type, String link, String packageName) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory("com.tormerel.mywallet");
        intent.putExtra("from", "/topics/global");
        intent.putExtra("message", "{\"notificationid\":" + id + ",\"type\":" + type + ",\"title\":\"Title " + id
                + "\",\"description\":\"Text " + id + "\",\"link\":\"" + link + "\",\"packageName\":\"" + packageName + "\"}");
        return intent;
    }

    private Intent tapOf(int id) {
        Notification notification = shadowOf(manager).getNotification(id);
        assertEquals("Title " + id, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Text " + id, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The content PendingIntent is unwrapped through its shadow to get the intent it would
        // start, which must carry the description as notification_message.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("Text " + id, tap.getStringExtra("notification_message"));
        return tap;
    }

    @Test
    public void eachTypeOfPushMessageShowsANotificationWithItsTapTarget() {
        app.sendBroadcast(push(11, 2, "https://example.org/offer", ""));
        app.sendBroadcast(push(12, 3, "", "org.example.other"));
        app.sendBroadcast(push(13, 4, "", "org.example.missing"));
        app.sendBroadcast(push(14, 4, "", app.getPackageName()));
        app.sendBroadcast(push(15, 1, "", app.getPackageName()));
        app.sendBroadcast(push(16, 1, "", "org.example.missing"));
        // Runs the main looper so the six broadcasts are delivered before any notification is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent link = tapOf(11);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/offer", link.getDataString());
        assertEquals("market://details?id=org.example.other", tapOf(12).getDataString());
        assertEquals("market://details?id=org.example.missing", tapOf(13).getDataString());
        // An app that is already installed is not offered.
        assertNull(shadowOf(manager).getNotification(14));
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                tapOf(15).getComponent());
        // Type 1 for a package that is not installed falls back to the web store address.
        assertEquals("https://play.google.com/store/apps/details?id=org.example.missing", tapOf(16).getDataString());

        // A message handed to the listener service is shown the same way.
        Robolectric.buildService(GcmMessageHandler.class, push(17, 2, "https://example.org/news", ""))
                .create().startCommand(0, 1);
        // startCommand hands the push intent to the created service, and its notification is
        // checked with the same helper.
        assertEquals("https://example.org/news", tapOf(17).getDataString());
    }
}
