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

import java.util.Date;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    @Rule
    public TestState state = new TestState();

    private final Application app = RuntimeEnvironment.getApplication();
    private AppManagerServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppManagerServer(0).start();
        server.putApplication(app.getPackageName(), 6, 7, 3, true);
        CacheBase.getInstance().putString(IMac.KEY_SERVER_ADDRESS, server.getAddress());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the background request has ended and its answer is handled.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void settle() throws Exception {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationSendsTheTokenToTheServer() throws Exception {
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        service.onHandleIntent(new Intent(app, RegistrationIntentService.class));
        final String code = IMac.getAndroidID(app);
        await(() -> IMac.getToken(app) != null);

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
    public void configIsFetchedCachedAndNotFetchedAgainWithinTheReloadInterval() throws Exception {
        Robolectric.buildService(MyServiceManager.class).create().startCommand(0, 1);
        await(() -> CacheBase.getInstance().getString("AppManager") != null);
        assertEquals(1, server.getConfigRequests(app.getPackageName()));
        assertEquals(7, IMac.getTimeToShow());

        server.putApplication(app.getPackageName(), 6, 9, 3, true);
        new InterReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        assertEquals(1, server.getConfigRequests(app.getPackageName()));
        assertEquals(7, IMac.getTimeToShow());

        // Once the 6 hours have passed, the next unlock with the network up fetches the new config.
        CacheBase.getInstance().putLong("LongAds", new Date().getTime() - 7 * 60 * 60 * 1000L);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new InterReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        assertEquals(1, server.getConfigRequests(app.getPackageName()));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        new InterReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        await(() -> IMac.getTimeToShow() == 9);
        assertEquals(2, server.getConfigRequests(app.getPackageName()));
    }
}
