package com.tormerel.mywallet;

import com.tormerel.mywallet.db2.DatabaseHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between the tests of one class loader, but gives each test a
 * new app and files folder: after each test this closes the database and drops the singletons
 * that hold the old app or a signed-in user, so the next test's App.onCreate starts from a fresh
 * copy.
 */
public class TestState extends ExternalResource {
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
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
