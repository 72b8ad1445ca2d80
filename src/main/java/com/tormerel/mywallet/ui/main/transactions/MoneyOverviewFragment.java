/*
 * Shows one compartment's records for the month containing a chosen date as a list grouped by day
 * with month totals, and offers buttons to add an expense, add income or open the remain screen.
 * loadRecords queries that month's records and builds a list in which each day starts with a
 * synthetic header record (type -1) holding the day's net amount. It also pushes month totals and
 * RecordStatistics expense and income data into the adapter. The list is built when the view is
 * created and rebuilt when the adapter reports a new date or an EventAddTransaction arrives;
 * EventReloadUnitMoney only redraws. The bus subscription runs from onCreateView to onDestroyView.
 */
package com.tormerel.mywallet.ui.main.transactions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.ViewCommon;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.events.EventAddTransaction;
import com.tormerel.mywallet.events.EventReloadUnitMoney;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;
import com.tormerel.mywallet.stats.RecordStatistics;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.remain.RemainActivity;
import com.tormerel.mywallet.ui.transaction.AddTransactionActivity;
import com.tormerel.mywallet.ui.transaction.ListTransactionActivityFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoneyOverviewFragment extends Fragment {

    private BaseActivity baseActivity;
    private FloatingActionButton fabExpense;
    private FloatingActionButton fabCollect;
    private FloatingActionButton fabAdjustMoney;
    private RecyclerView recyclerView;
    private TransactionAdapter adapter;
    private String compartmentId;
    /**
     * The reference date, of which loadRecords uses only the month. It starts as the current time
     * and is replaced through the adapter's date listener.
     */
    private Date date;
    FloatingActionMenu fabMenu;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_money_overview,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments compartmentId stays null.
        if (getArguments()!= null){
            compartmentId =getArguments().getString("CompartmentID");
        }
        date = new Date();
        recyclerView = (RecyclerView) view.findViewById(R.id.rcvMainMoney);
        fabMenu = (FloatingActionMenu) view.findViewById(R.id.menu);
        fabMenu.setClosedOnTouchOutside(true);
        fabExpense = (FloatingActionButton) view.findViewById(R.id.fabExpense);
        fabExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Closing the menu is wrapped so that any exception it throws is printed and
                    // the next screen still opens.
                    fabMenu.close(false);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                AddTransactionActivity.start(getContext(), compartmentId, 1);
            }
        });
        fabCollect = (FloatingActionButton) view.findViewById(R.id.fabCollect);
        fabCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    fabMenu.close(false);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                AddTransactionActivity.start(getContext(), compartmentId, 2);
            }
        });
        fabAdjustMoney = (FloatingActionButton) view.findViewById(R.id.fabAdjustMoney);
        fabAdjustMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    fabMenu.close(false);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), RemainActivity.class);
                // The remain screen receives the compartment under "ID_COMPARTMENT", not
                // "CompartmentID".
                intent.putExtra("ID_COMPARTMENT", compartmentId);
                startActivity(intent);
            }
        });
        if (baseActivity != null) {
            // Color.parseColor throws on a theme string it rejects; the catch prints the error and
            // lets the rest of the setup run.
            try {
                ViewCommon.changeColorIcon(fabMenu.getMenuIconView(), Color.parseColor(baseActivity.getThemeCurrent().getText_color_title()));
                fabMenu.setMenuButtonColorNormal(Color.parseColor(baseActivity.getThemeCurrent().getBackground_title()));
                fabMenu.setMenuButtonColorPressed(Color.parseColor(baseActivity.getThemeCurrent().getBg_color_tab_selected()));

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TransactionAdapter(getContext(), compartmentId);
        // The adapter receives the same date that the first loadRecords call below uses.
        adapter.setCurrentDate(date);
        adapter.setDateListener(new OnDateChangeListener() {
            @Override
            public void onDateSelected(Date selectedDate) {
                // The field must be stored before loadRecords runs, because loadRecords reads this
                // field rather than taking a parameter.
                date = selectedDate;
                // Before returning the grouped list for setRecords, loadRecords fires the
                // callback, which sets the category data, and sets the month totals. All adapter
                // data is therefore current before the redraw below.
                adapter.setRecords(loadRecords(new ListTransactionActivityFragment.DataCallback() {
                    @Override
                    public void onRecordsLoaded(List<Record> records) {
                        adapter.setExpenseRecords(RecordStatistics.getExpenseCategories(getContext(), records));
                        adapter.setIncomeRecords(RecordStatistics.getIncomeCategories(getContext(), records));
                    }

                    // Totals need no handling here because loadRecords also passes them to the
                    // adapter directly.
                    @Override
                    public void onTotals(double totalExpenses, double totalIncome) {

                    }
                }));
                adapter.notifyDataSetChanged();
            }
        });
        // Initial build for the current month; setAdapter follows, so no notify call is made here.
        adapter.setRecords(loadRecords(new ListTransactionActivityFragment.DataCallback() {
            @Override
            public void onRecordsLoaded(List<Record> records) {
                adapter.setExpenseRecords(RecordStatistics.getExpenseCategories(getContext(), records));
                adapter.setIncomeRecords(RecordStatistics.getIncomeCategories(getContext(), records));
            }

            @Override
            public void onTotals(double totalExpenses, double totalIncome) {

            }
        }));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Redraws from the data the adapter already holds, without querying the database again.
     */
    public void refresh() {
        if (adapter!= null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventReloadUnitMoney e) {
       refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventAddTransaction e) {
        // Rebuilds the list for the month of the stored date, whatever the new transaction's date
        // is.
        if (e != null) {
            adapter.setRecords(loadRecords(new ListTransactionActivityFragment.DataCallback() {
                @Override
                public void onRecordsLoaded(List<Record> records) {
                    adapter.setExpenseRecords(RecordStatistics.getExpenseCategories(getContext(), records));
                    adapter.setIncomeRecords(RecordStatistics.getIncomeCategories(getContext(), records));
                }

                @Override
                public void onTotals(double totalExpenses, double totalIncome) {

                }
            }));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The fragment creates an implementation and hands it to the adapter; calling it with a new
     * date makes the fragment reload that date's month.
     */
    public interface OnDateChangeListener {
        void onDateSelected(Date date);
    }

    // Phương thức static để đặt giờ, phút, và giây của Calendar thành cuối ngày
    public static void setEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);  // Giờ là 23
        calendar.set(Calendar.MINUTE, 59);       // Phút là 59
        calendar.set(Calendar.SECOND, 59);       // Giây là 59
    }

    // Phương thức static để đặt giờ, phút, và giây của Calendar thành đầu ngày
    public static void setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);  // Giờ là 0
        calendar.set(Calendar.MINUTE, 0);       // Phút là 0
        calendar.set(Calendar.SECOND, 0);       // Giây là 0
    }

    // Nhân đôi dấu nháy đơn để giá trị không phá vỡ câu lệnh SQL
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the display list for the month of date and feeds totals and statistics to the
     * adapter. A header record (type -1) starts each day; its amount is the day's net, with
     * incomes added and every other type subtracted, and each day's last record is flagged
     * endByDay. For example, a day with an income of 100 at noon and an expense of 30 that morning
     * yields header 70, the income, then the expense flagged endByDay. The callback receives the
     * sorted records without headers; the returned list includes them.
     */
    private List<Record> loadRecords(ListTransactionActivityFragment.DataCallback callback) {
        List<Record> recordList = new ArrayList<>();

        Calendar startOfMonth = Calendar.getInstance();
        startOfMonth.setTime(date);
        // Day 1 of the date's month at 00:00:00.
        startOfMonth.set(Calendar.DAY_OF_MONTH, startOfMonth.getActualMinimum(Calendar.DAY_OF_MONTH));
        setStartOfDay(startOfMonth);

        Calendar endOfMonth = Calendar.getInstance();
        endOfMonth.setTime(date);
        // The month's last day at 23:59:59, for example 31 for January and 28 or 29 for February;
        // startOfMonth is in the same month, so its maximum applies.
        endOfMonth.set(Calendar.DAY_OF_MONTH, startOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        setEndOfDay(endOfMonth);

        // Dates are compared as 'yyyy-MM-dd HH:mm:ss' strings, whose text order matches time
        // order; escapeSql doubles any quotes in the compartment id.
        List<Record> monthRecords = RecordDB.getInstance().getAll("SELECT * FROM [Record] WHERE Date >= '" + DateUtils.formatDate(startOfMonth.getTime(), "yyyy-MM-dd HH:mm:ss")
                + "' AND Date <= '" + DateUtils.formatDate(endOfMonth.getTime(), "yyyy-MM-dd HH:mm:ss") +
                "' And CompartmentID = '" + escapeSql(compartmentId) + "'");


        // Newest first, so each day's records sit together and headers are created in descending
        // day order.
        Collections.sort(monthRecords, new Comparator<Record>() {
            @Override
            public int compare(Record record1, Record record2) {
                // Sắp xếp lại danh sách theo ngày mới nhất trước
                return record2.getDate().compareTo(record1.getDate());
            }
        });

        String lastDate = null;
        double dayTotal = 0;
        double totalExpense = 0;
        double totalIncome = 0;
        Record lastRecord = null;

        for (Record record : monthRecords) {
            // Records of any other type are counted in neither month total.
            if (record.getType() == RecordType.EXPENSSE.getValue()) {
                totalExpense += record.getAmount();
            }else if (record.getType() == RecordType.INCOMING.getValue()) {
                totalIncome += record.getAmount();
            }
            // Bản ghi tiêu đề cho mỗi ngày có type = -1
            if( lastDate == null) {
                // The first record opens the first day group, with no earlier group to close.
                lastDate = DateUtils.formatDate(record.getDate());
                lastRecord = new Record();
                lastRecord.setType(-1);
                lastRecord.setDate(record.getDate());
                recordList.add(lastRecord);
                recordList.add(record);
            } else {
                // Days are matched by the string DateUtils.formatDate returns, so that format
                // decides where a day ends.
                if (lastDate.equalsIgnoreCase(DateUtils.formatDate(record.getDate()))){
                    recordList.add(record);
                }else {
                    // A new day starts here. The previous header receives its finished net, and
                    // the record just before it, the last of the previous day, is flagged endByDay
                    // before dayTotal restarts at 0.
                    lastRecord.setAmount(dayTotal);
                    recordList.get(recordList.size() -1).setEndByDay(true);
                    lastDate = DateUtils.formatDate(record.getDate());
                    lastRecord = new Record();
                    lastRecord.setType(-1);
                    lastRecord.setDate(record.getDate());
                    recordList.add(lastRecord);
                    dayTotal = 0;
                    recordList.add(record);
                }
            }

            // Added after the grouping step so that dayTotal counts toward the record's own day;
            // headers are never added here.
            if (record.getType() == RecordType.INCOMING.getValue()) {
                dayTotal += record.getAmount();

            } else {
                dayTotal -= record.getAmount();
            }

        }
        // Closes the final day, which the loop leaves open; skipped when the month has no records.
        if (lastRecord != null) {
            lastRecord.setAmount(dayTotal);
        }
        // An empty month gives an empty list and nothing is flagged; any non-empty list holds at
        // least one header and one record.
        if (recordList.size() > 1) {
            recordList.get(recordList.size() -1).setEndByDay(true);
        }
        callback.onTotals(totalExpense, totalIncome);
        // Passes the records without headers, unlike the returned list.
        callback.onRecordsLoaded(monthRecords);
        adapter.setExpense(totalExpense);
        adapter.setIncome(totalIncome);
        return recordList;
    }
}
