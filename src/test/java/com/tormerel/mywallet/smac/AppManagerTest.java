/*
 * Runs the app-manager client code against a local AppManagerServer, with AsyncTask work held on a
 * paused executor that settle() drains. Before each test the server is started, given an entry for
 * this app, and stored in the cache as the server address. After each test the executor is shut
 * down and the server stopped. One test checks that registration sends the device token once. The
 * other checks that the config is fetched once and cached, then fetched again only after the
 * reload interval and with a network.
 */
package com.tormerel.mywallet.smac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.tormerel.mywallet.InterReceiver;
import com.tormerel.mywallet.MyServiceManager;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.appmanager.AppManagerServer;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.common.IMac;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    @Rule
    public TestState state = new TestState();

    private final Application app = RuntimeEnvironment.getApplication();
    private AppManagerServer server;
    /**
     * Holds background tasks until runAll is called, so each test decides when requests reach the
     * server.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void startServer() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Port 0 lets the server take any free port; getAddress below reports the one it got.
        server = new AppManagerServer(0).start();
        // The second number is what IMac.getTimeToShow reports after a fetch: 7 here, and 9 once
        // the test replaces the entry.
        server.putApplication(app.getPackageName(), 6, 7, 3, true);
        CacheBase.getInstance().putString(IMac.KEY_SERVER_ADDRESS, server.getAddress());
    }

    @After
    public void stopServer() {
        // Drops background tasks that are still queued, then stops the server.
        background.shutdownNow();
        server.stop();
    }

    /**
     * Runs the queued background requests (each against the local server) and the answers they
     * post to the main thread, until nothing is left: what has not been sent by then never will.
     */
    private void settle() {
        // Alternates between the main looper and the background executor, because a result posted
        // to the main thread can queue another request; the loop ends once a pass runs no
        // background task.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    @Test
    public void registrationSendsTheTokenToTheServer() {
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        service.onHandleIntent(new Intent(app, RegistrationIntentService.class));
        // The server files the device under this Android ID.
        final String code = IMac.getAndroidID(app);
        settle();
        assertNotNull(IMac.getToken(app));

        JsonObject device = server.getDevice(code);
        assertNotNull(device);
        assertEquals(IMac.getToken(app), device.get("devicetoken").getAsString());
        assertEquals(1, device.get("devicetype").getAsInt());
        assertTrue(device.get("isactive").getAsBoolean());

        // The same token is not sent again.
        service.onHandleIntent(new Intent(app, RegistrationIntentService.class));
        settle();
        assertEquals(1, server.getRegistrations());
    }

    @Test
    public void configIsFetchedCachedAndNotFetchedAgainWithinTheReloadInterval() {
        Robolectric.buildService(MyServiceManager.class).create().startCommand(0, 1);
        settle();
        assertNotNull(CacheBase.getInstance().getString("AppManager"));
        assertEquals(1, server.getConfigRequests(app.getPackageName()));
        assertEquals(7, IMac.getTimeToShow());

        server.putApplication(app.getPackageName(), 6, 9, 3, true);
        new InterReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        // Still one request and still 7: the unlock came within the reload interval, so the cached
        // config stands although the server now holds 9.
        assertEquals(1, server.getConfigRequests(app.getPackageName()));
        assertEquals(7, IMac.getTimeToShow());

        // Once the 6 hours have passed, the next unlock with the network up fetches the new config.
        CacheBase.getInstance().putLong("LongAds", new Date().getTime() - 7 * 60 * 60 * 1000L);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the unlock fetches nothing, even though the interval has passed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new InterReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        assertEquals(1, server.getConfigRequests(app.getPackageName()));
        // Putting the saved network back lets the next unlock fetch, which brings the request
        // count to two and the time to show to 9.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        new InterReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        assertEquals(9, IMac.getTimeToShow());
        assertEquals(2, server.getConfigRequests(app.getPackageName()));
    }
}
