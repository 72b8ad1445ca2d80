package com.tormerel.mywallet.ui.main.overview.detailmoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.events.EventAddTransaction;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.stats.RecordStatistics;
import com.tormerel.mywallet.ui.transaction.ListTransactionActivityFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The records of one type ("Type_View") in the chosen compartments and period, grouped by day
 * under a totals row (DetailMoneyOverviewAdapter). "CompartmentID" preselects one compartment,
 * "Date_View" opens on that month, else "timeFilterr" (by default the period last picked on the
 * statistics screen) sets the period.
 */
public class DetailListMoneyOverviewActivityFragment extends Fragment {
    private RecyclerView recyclerView;
    private DetailMoneyOverviewAdapter adapter;
    private int typeView;

    public DetailListMoneyOverviewActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_detail_list_money_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getActivity().getIntent();
        typeView = intent.getIntExtra("Type_View", 0);
        String compartmentId = intent.getStringExtra("CompartmentID");
        String dateView = intent.getStringExtra("Date_View");
        int timeFilter = intent.getIntExtra("timeFilterr", CacheBase.getInstance().getInt("SAVE_DISPLAY_MONEY_INDEX", 0));

        recyclerView = (RecyclerView) view.findViewById(R.id.rcvDetail);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        List<Compartment> compartments = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Type = 0 ORDER BY Sort");
        adapter = new DetailMoneyOverviewAdapter(getContext());
        adapter.setFragment(this);
        adapter.setFragmentManager(getChildFragmentManager());
        adapter.setRecords(new ArrayList<Record>());
        adapter.setCompartments(compartments);
        if (compartmentId != null && !compartmentId.isEmpty()) {
            List<Compartment> selected = new ArrayList<>();
            for (Compartment compartment : compartments) {
                if (compartment.getCompartmentID().equals(compartmentId)) {
                    selected.add(compartment);
                }
            }
            if (selected.size() > 0) {
                adapter.setSelectedCompartments(selected);
            }
        }

        Date date = dateView == null ? null : GsonHelper.createGson().fromJson(dateView, Date.class);
        if (date != null) {
            // The month of the given date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            adapter.setStartDate(calendar.getTime());
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            adapter.setEndDate(calendar.getTime());
            adapter.setTimeMode(3);
            adapter.refresh();
        } else {
            adapter.applyTimeMode(timeFilter);
        }
        recyclerView.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventAddTransaction e) {
        adapter.refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the records of this screen's type; a time type of 0 or less is all time.
     */
    public void refreshRecords(List<Compartment> compartments, int timeType, Date start, Date end) {
        List<Record> records = new ArrayList<>();
        for (Record record : DetailMoneyOverviewActivityFragment.loadRecords(compartments, timeType, start, end)) {
            if (record.getType() == typeView) {
                records.add(record);
            }
        }
        List<Record> rows = RecordStatistics.groupRecordsByDay(new ListTransactionActivityFragment.DataCallback() {
            @Override
            public void onTotals(double income, double expense) {
                adapter.setLoanTotal(income);
                adapter.setPaidTotal(expense);
            }

            @Override
            public void onRecordsLoaded(List<Record> records) {
                adapter.setDetailRecords(records);
            }
        }, records);
        // The totals row, type -1, leads the list.
        Record overview = new Record();
        overview.setType(-1);
        rows.add(0, overview);
        adapter.setRecords(rows);
        adapter.notifyDataSetChanged();
    }
}
