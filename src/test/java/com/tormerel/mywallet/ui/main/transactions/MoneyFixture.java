package com.tormerel.mywallet.ui.main.transactions;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Record;

import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

/**
 * Records in two money compartments and two months, as a user would have added them, and small
 * helpers to read the screens' lists.
 */
public class MoneyFixture {
    /** The money compartment of the bundled database. */
    public static final String MONEY = "ae448eb4-689a-11e8-adc0-fa7ae01bbebc";
    public static final String BANK = "bank";

    public static Date day(int monthsBack, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -monthsBack);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Record add(String id, String compartmentId, int type, String category, double amount, Date date) {
        Record record = new Record();
        record.setRecordID(id);
        record.setCompartmentID(compartmentId);
        record.setType(type);
        record.setCategoryName(category);
        record.setCategoryIcon("other.png");
        record.setAmount(amount);
        record.setDate(date);
        record.setNote(category);
        RecordDB.getInstance().insert(record);
        return record;
    }

    /**
     * This month: Food 30 (1st) and Salary 500 (2nd) in the wallet, Fees 7 (1st) in the bank.
     * Last month: Rent 200 in the wallet, Interest 40 in the bank.
     */
    public static void fill() {
        Compartment bank = new Compartment();
        bank.setCompartmentID(BANK);
        bank.setName("Bank");
        bank.setType(0);
        bank.setSort(5);
        CompartmentDB.getInstance().insert(bank);
        add("food", MONEY, 0, "Food", 30, day(0, 1, 12));
        add("salary", MONEY, 1, "Salary", 500, day(0, 2, 9));
        add("rent", MONEY, 0, "Rent", 200, day(1, 10, 8));
        add("fees", BANK, 0, "Fees", 7, day(0, 1, 15));
        add("interest", BANK, 1, "Interest", 40, day(1, 10, 10));
    }

    public static String money(double amount) {
        return MoneyUtils.getInstance().formatMoney(amount);
    }

    /** Lays the activity out as a phone would, so the lists bind their rows. */
    public static void layout(Activity activity) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
    }

    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
