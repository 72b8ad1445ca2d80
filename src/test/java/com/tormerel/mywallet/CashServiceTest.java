/*
 * Robolectric tests of the cash notification service. They check which services start with the
 * app, and the total shown in the foreground notification as records are added. They also check
 * that the total is hidden when the screen turns off and shown again when the user unlocks, and
 * that the service comes back after boot, after being destroyed and when StartActivity is created.
 * Expected totals are built from the Type 0 compartments' start amounts plus the records each test
 * adds.
 */
package com.tormerel.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.smac.RegistrationIntentService;
import com.tormerel.mywallet.ui.main.transactions.MoneyFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CashServiceTest {
    @Rule
    public TestState state = new TestState();

    /**
     * String.valueOf turns missing text into "null", so a comparison fails with a readable value
     * instead of throwing.
     */
    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * The base for every expected total: the start amounts of all Type 0 compartments added
     * together.
     */
    private static double startAmounts() {
        double total = 0;
        for (Compartment compartment : CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Type = 0")) {
            total += compartment.getStartAmout();
        }
        return total;
    }

    /**
     * Each call takes the next service started, in start order, and fails the test if none is
     * left.
     */
    private static ComponentName started(ShadowApplication app) {
        Intent intent = app.getNextStartedService();
        assertNotNull(intent);
        return intent.getComponent();
    }

    @Test
    public void appStartRunsTheServiceWithTheTotalWhichFollowsRecordsAndHidesOnScreenOff() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // These three services are expected to have started, in this order, when the application
        // was created.
        assertEquals(MyAppService.class.getName(), started(shadowApp).getClassName());
        assertEquals(RegistrationIntentService.class.getName(), started(shadowApp).getClassName());
        assertEquals(MyServiceManager.class.getName(), started(shadowApp).getClassName());

        String money = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Type = 0").get(0).getCompartmentID();
        // A type 1 record of 250 raises the expected total by 250.
        MoneyFixture.add("r1", money, 1, "Food", 250, new Date());
        // startCommand(0, 1) delivers flags 0 and start id 1 to the service.
        MyAppService service = Robolectric.buildService(MyAppService.class).create().startCommand(0, 1).get();
        MoneyUtils format = MoneyUtils.getInstance();
        assertEquals(format.formatMoney(startAmounts() + 250), text(shadowOf(service).getLastForegroundNotification()));

        MoneyFixture.add("r2", money, 0, "Food", 40, new Date());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A type 0 record of 40 lowers it: 250 - 40 = 210. The notification is read from
        // NotificationManager without another startCommand, so the service itself has to react to
        // the new record.
        assertEquals(format.formatMoney(startAmounts() + 210), text(shadowOf(manager).getNotification(CashNotification.NOTIFICATION_ID)));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper runs the broadcast receivers before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.cash_hidden), text(shadowOf(service).getLastForegroundNotification()));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // Unlocking shows the amount again, still the 210 from before.
        assertEquals(format.formatMoney(startAmounts() + 210), text(shadowOf(service).getLastForegroundNotification()));
    }

    @Test
    public void bootRestartBroadcastAndStartActivityBringTheServiceBack() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // Clears the services started with the app so that each started() below sees only what the
        // step before it started.
        shadowApp.clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyAppService.class.getName(), started(shadowApp).getClassName());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(CashNotification.NOTIFICATION_ID));

        ServiceController<MyAppService> controller = Robolectric.buildService(MyAppService.class).create().startCommand(0, 1);
        // Destroying the service is expected to start it again.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyAppService.class.getName(), started(shadowApp).getClassName());

        Robolectric.buildActivity(StartActivity.class).create();
        // Creating StartActivity alone is expected to start the service.
        assertEquals(MyAppService.class.getName(), started(shadowApp).getClassName());
    }
}
