/*
 * On any broadcast it is given, starts MyAppService through the application context if that
 * service is not already among the running services.
 */
package com.tormerel.mywallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


public class RestartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean isRunning = StartActivity.isServiceRunning(context, MyAppService.class);
            if (!isRunning) {
                context.startService(new Intent(context.getApplicationContext(), MyAppService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
