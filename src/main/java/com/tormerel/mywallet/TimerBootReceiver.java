/*
 * On boot completion, starts MyAppService if it is not running, then shows the cash notification.
 */
package com.tormerel.mywallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


public class TimerBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                try {
                    boolean isRunning = StartActivity.isServiceRunning(context, MyAppService.class);
                    if (!isRunning) {
                        context.startService(new Intent(context, MyAppService.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if the service start above threw, because that start has its own
                // catch.
                CashNotification.showCashNotification(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
