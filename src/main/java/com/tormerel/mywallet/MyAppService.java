/*
 * Keeps the notification built by CashNotification in the foreground unless the user has hidden
 * it. onCreate registers screen-off and unlock receivers and goes foreground at once, unless
 * today's hide key or IsShowCashOnTop says not to. The receiver reposts the notification on those
 * screen events, masking its content on screen off and following HideNotifyContent on unlock. The
 * service returns START_STICKY, publishes itself through the static instance, and on destroy sends
 * a broadcast and, on API 26 and 27, launches StartActivity.
 */
package com.tormerel.mywallet;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.common.CacheBase;

import java.util.Date;

public class MyAppService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not alive.
     */
    public static MyAppService instance;
    private final IBinder binder = new MyAppService.LocalBinder();
    private InterReceiver interReceiver;

    /**
     * Screen-off and unlock events both land here and repost under the same notification ID,
     * replacing the one already shown.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isHideCashNotify = false;
            try {
                // The hide key includes today's formatted date, so a hide lasts only for the day
                // it was set.
                isHideCashNotify = CacheBase.getInstance().getBoolean("HideNotifyCashToday" + DateUtils.formatDate(new Date()), false);
                if (!isHideCashNotify) {
                    isHideCashNotify = !CacheBase.getInstance().getBoolean("IsShowCashOnTop", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // HideNotifyWhenLock defaults to true. When it is false, the receiver leaves the
                // notification as it is.
                if (!isHideCashNotify && CacheBase.getInstance().getBoolean("HideNotifyWhenLock", true)) {
                    if (intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
                        boolean isHideContent = CacheBase.getInstance().getBoolean("HideNotifyContent", false);
                        startForeground(CashNotification.NOTIFICATION_ID, CashNotification.buildCashNotification(MyAppService.this, isHideContent));
                    } else {
                        // Screen off always rebuilds the notification with its content hidden,
                        // whatever the user setting.
                        startForeground(CashNotification.NOTIFICATION_ID, CashNotification.buildCashNotification(MyAppService.this, true));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(notificationReceiver, filter);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // InterReceiver is registered only on API 26 and above, and onDestroy unregisters it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                IntentFilter interFilter = new IntentFilter();
                interFilter.addAction(Intent.ACTION_USER_PRESENT);
                interFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                interReceiver = new InterReceiver();
                registerReceiver(interReceiver, interFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // USER_PRESENT is added only on API 26 and above, so on older versions this registration
        // hears screen off alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            filter.addAction(Intent.ACTION_USER_PRESENT);
        }
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(notificationReceiver, filter);
        CacheBase.getInstance().checkNullSharePre();
        boolean isHideCashNotify = false;
        try {
            isHideCashNotify = CacheBase.getInstance().getBoolean("HideNotifyCashToday" + DateUtils.formatDate(new Date()), false);
            if (!isHideCashNotify) {
                isHideCashNotify = !CacheBase.getInstance().getBoolean("IsShowCashOnTop", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isHideCashNotify) {
            boolean isHideContent;
            try {
                isHideContent = CacheBase.getInstance().getBoolean("HideNotifyContent", false);
            } catch (Exception e) {
                try {
                    // If the first read fails, CacheBase gets the application context and the read
                    // is retried. A second failure falls back to showing the content.
                    CacheBase.getInstance().setContext(App.getContext());
                    isHideContent = CacheBase.getInstance().getBoolean("HideNotifyContent", false);
                } catch (Exception e1) {
                    isHideContent = false;
                    e1.printStackTrace();
                }
            }
            try {
                startForeground(CashNotification.NOTIFICATION_ID, CashNotification.buildCashNotification(this, isHideContent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        try {
            if (interReceiver != null) {
                unregisterReceiver(interReceiver);
                interReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Sends a broadcast with the YouWillNeverKillMe action on every destroy.
            Intent broadcastIntent = new Intent("YouWillNeverKillMe");
            sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Only on API 26 and 27, StartActivity is launched in a new task. It starts this
            // service if it is not running, then finishes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Intent intent = new Intent(this, StartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty binder returned from onBind. It carries no methods, so a bound client gets only the
     * connection.
     */
    public class LocalBinder extends Binder {
    }

}
