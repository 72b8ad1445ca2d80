/*
 * One page of the month pager, listing a compartment's records for the month given in its "Date"
 * argument. onViewCreated reads the arguments, creates a TransactionListAdapter and fills it
 * through loadRecords. loadRecords queries that month's records and passes them to
 * RecordStatistics.groupRecordsByDay along with a DataCallback that writes totals and detail
 * records into the adapter. The fragment is on the EventBus from onCreateView to onDestroyView,
 * and each EventAddTransaction reruns the query with the same callback and redraws the list.
 */
package com.tormerel.mywallet.ui.transaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.events.EventAddTransaction;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.stats.RecordStatistics;
import com.tormerel.mywallet.ui.main.transactions.MoneyOverviewFragment;
import com.tormerel.mywallet.ui.transaction.adapter.TransactionListAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListTransactionActivityFragment extends Fragment {
    private TransactionListAdapter adapter;
    private RecyclerView recyclerView;
    private String compartmentId;
    private Date date;
    private DataCallback dataCallback;

    /**
     * The fragment framework needs a public no-argument constructor to recreate the fragment; its
     * data comes only from the arguments bundle.
     */
    public ListTransactionActivityFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here is paired with unregistering in onDestroyView, so there is one
        // registration per view. EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_list_transaction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() must hold "Date" and "CompartmentID"; with no arguments bundle this line
        // throws NullPointerException.
        String dateString = getArguments().getString("Date");
        compartmentId = getArguments().getString("CompartmentID");
        date = DateUtils.parseDate(dateString);

        recyclerView = (RecyclerView) view.findViewById(R.id.rcvTransaction);
        adapter = new TransactionListAdapter(getContext());
        // The callback receives income and expense totals plus the loaded records. The returned list
        // becomes the adapter's row data.
        List<Record> data = loadRecords(dataCallback = new DataCallback() {


            @Override
            public void onTotals(double income, double expense) {
                adapter.setLoanAmount(income);
                adapter.setPaidAmount(expense);
            }

            @Override
            public void onRecordsLoaded(List<Record> records) {
                adapter.setDetailRecords(records);
            }
        });
        // The grouped list returned by loadRecords becomes the adapter's rows; the callback fills
        // in the adapter's other data.
        adapter.setRecords(data);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }


    /**
     * Delivered on the main thread because it touches the adapter. The database query also runs on
     * that thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventAddTransaction e) {
        adapter.setRecords(loadRecords(dataCallback));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the month's bounds from date. For example, 2024-02-15 gives a start of 2024-02-01
     * passed through setStartOfDay and an end of 2024-02-29 passed through setEndOfDay. Both
     * bounds are inclusive in the query.
     */
    private List<Record> loadRecords(DataCallback callback) {
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(date);
        startDate.set(Calendar.DATE, startDate.getActualMinimum(Calendar.DATE));
        MoneyOverviewFragment.setStartOfDay(startDate);
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(date);
        // Both calendars are in the same month, so taking the maximum day from startDate gives the
        // same value as taking it from endDate.
        endDate.set(Calendar.DATE, startDate.getActualMaximum(Calendar.DATE));
        MoneyOverviewFragment.setEndOfDay(endDate);
        // The zero-padded "yyyy-MM-dd HH:mm:ss" form makes a string comparison in SQL follow date
        // order. The compartment id has its quotes doubled, as elsewhere.
        String query = "SELECT * FROM [Record] WHERE (Date >= '"
                + DateUtils.formatDate(startDate.getTime(), "yyyy-MM-dd HH:mm:ss")
                + "' AND Date <= '"
                + DateUtils.formatDate(endDate.getTime(), "yyyy-MM-dd HH:mm:ss")
                + "') AND CompartmentID = '" + String.valueOf(compartmentId).replace("'", "''") + "'";
        List<Record> results = RecordDB.getInstance().getAll(query);
        return RecordStatistics.groupRecordsByDay(callback, results);

    }

    /**
     * The callback that groupRecordsByDay receives, used to report totals and detail records
     * separately from its returned list.
     */
    public interface DataCallback {
        void onTotals(double income, double expense);

        void onRecordsLoaded(List<Record> records);
    }
}
