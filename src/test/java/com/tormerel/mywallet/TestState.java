package com.tormerel.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.db2.DatabaseHelper;
import com.tormerel.mywallet.sync.SyncManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Robolectric keeps static fields between the tests of one class loader, but gives each test a
 * new app and files folder: after each test this closes the database and drops the singletons
 * that hold the old app, a signed-in user, a sync in progress or a money format, so the next
 * test's App.onCreate starts from a fresh copy. It also holds the steps the screen tests share.
 */
public class TestState extends ExternalResource {
    // No test reaches the addresses written in the code: a test that starts a stub server sets
    // its own address; every other one gets a closed loopback port.
    @Override
    protected void before() {
        com.tormerel.mywallet.common.CacheBase.getInstance().putString("SyncServer", "http://127.0.0.1:1");
        com.tormerel.mywallet.common.CacheBase.getInstance().putString(com.tormerel.mywallet.common.IMac.KEY_SERVER_ADDRESS, "http://127.0.0.1:1");
    }

    @Override
    protected void after() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        if (helper.database != null) {
            helper.database.close();
        }
        clear(DatabaseHelper.class, "instance");
        clear(com.tormerel.mywallet.common.CacheBase.class, "INSTANCE");
        clear(EventBus.class, "defaultInstance");
        clear(com.google.firebase.auth.FirebaseAuth.class, "instance");
        clear(SyncManager.class, "instance");
        // MoneyUtils keeps the format of the last symbol it saw and has no lazy getInstance.
        try {
            Constructor<MoneyUtils> fresh = MoneyUtils.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            set(MoneyUtils.class, "instance", fresh.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main loop until the condition holds, while other threads do their work. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the activity the last click asked for, as the system would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    /** Hands the finished activity's result back to the activity that started it. */
    public static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Lays the list out on a tall phone screen, so each of its items has its view. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    private static void clear(Class<?> type, String name) {
        set(type, name, null);
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
