package com.tormerel.mywallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerel.mywallet.common.IMac;
import com.tormerel.mywallet.db2.DateUtils;

/**
 * Registered by MyAppService for unlock and Wi-Fi state changes: refreshes the app config from
 * the app-manager server when the network is up (skipped while the cached one is fresh).
 */
public class InterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (DateUtils.isNetworkAvailable(context)) {
                IMac.callToGetManager(context, context.getPackageName(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
