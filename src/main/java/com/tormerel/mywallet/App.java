package com.tormerel.mywallet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db2.DatabaseHelper;
import com.tormerel.mywallet.helper.FirebaseStorageHelper;
import com.tormerel.mywallet.model.Theme;
import com.tormerel.mywallet.smac.RegistrationIntentService;

import org.solovyev.android.checkout.Billing;

import java.io.File;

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
        // The photo store's address: the "StorageUrl" setting, else a folder in the app's files.
        FirebaseStorageHelper.init(this, CacheBase.getInstance().getString("StorageUrl",
                Uri.fromFile(new File(getFilesDir(), "storage")).toString()));
        billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                // No store key ships with the app: the library only needs a non-empty text, and
                // no purchase signature verifies against this one.
                return "none";
            }
        });
        startServices();
    }

    // The cash notification's service, the push registration and the app config, as
    // StartActivity starts the service.
    private void startServices() {
        try {
            if (!StartActivity.isServiceRunning(this, MyAppService.class)) {
                startService(new Intent(this, MyAppService.class));
            }
            startService(new Intent(this, RegistrationIntentService.class));
            startService(new Intent(this, MyServiceManager.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Billing getBilling() {
        return billing;
    }
}
