package com.tormerel.mywallet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;

import java.util.Date;
import java.util.List;

/**
 * The ongoing notification that shows the money the user has: the start amounts of the money
 * compartments plus incomes less expenses, as the overview counts it.
 */
public class CashNotification {
    public static final int NOTIFICATION_ID = 1412;
    private static final String CHANNEL_ID = "cash";

    public static double getTotalCash() {
        double total = 0;
        for (Compartment compartment : CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Type = 0")) {
            total += compartment.getStartAmout();
        }
        List<Record> records = RecordDB.getInstance().getAll("SELECT Amount, Type, CompartmentID FROM [Record]");
        for (Record record : records) {
            total += record.getType() == RecordType.INCOMING.getValue() ? record.getAmount() : -record.getAmount();
        }
        return total;
    }

    public static Notification buildCashNotification(Context context, boolean hideContent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent = intent == null ? null
                : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        String text = hideContent ? context.getString(R.string.cash_hidden)
                : MoneyUtils.getInstance().formatMoney(getTotalCash());
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.cash_title))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    /**
     * Posts the notification again with the current total, unless the user hid it.
     */
    public static void showCashNotification(Context context) {
        try {
            CacheBase cache = CacheBase.getInstance();
            if (cache.getBoolean("HideNotifyCashToday" + DateUtils.formatDate(new Date()), false)
                    || !cache.getBoolean("IsShowCashOnTop", true)) {
                return;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID, buildCashNotification(context, cache.getBoolean("HideNotifyContent", false)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
