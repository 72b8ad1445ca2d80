package com.tormerel.mywallet;

import android.app.Application;
import android.content.Context;

import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db2.DatabaseHelper;
import com.tormerel.mywallet.model.Theme;

import org.solovyev.android.checkout.Billing;

/**
 * The Application: keeps the app context, the current theme and the billing client, and prepares
 * the database and the caches when the process starts.
 */
public class App extends Application {
    private static App instance;
    public static Theme currentTheme;
    private Billing billing;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CacheBase.getInstance().setContext(this);
        DatabaseHelper.getInstance().checkDatabaseVersion();
        billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                // No store key ships with the app: the library only needs a non-empty text, and
                // no purchase signature verifies against this one.
                return "none";
            }
        });
    }

    public Billing getBilling() {
        return billing;
    }
}
