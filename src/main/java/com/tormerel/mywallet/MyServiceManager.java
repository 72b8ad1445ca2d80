/*
 * Calls IMac.callToGetManager with this service and its package name on each start;
 * START_NOT_STICKY means it is not recreated after being killed.
 */
package com.tormerel.mywallet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormerel.mywallet.common.IMac;

public class MyServiceManager extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IMac.callToGetManager(this, getPackageName(), false);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
