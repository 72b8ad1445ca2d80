package com.tormerel.mywallet.ui.main.overview.detailmoney;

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
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;
import com.tormerel.mywallet.stats.RecordStatistics;
import com.tormerel.mywallet.ui.main.transactions.MoneyOverviewFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Total remaining, a row per money compartment, the compartment picker, the period switcher and
 * the expense and income pies of the chosen compartments and period (DetailMoneyOverviewAdapter2).
 */
public class DetailMoneyOverviewActivityFragment extends Fragment {
    private RecyclerView recyclerView;
    private DetailMoneyOverviewAdapter2 adapter;

    public DetailMoneyOverviewActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_money_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcvDetail);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        List<Compartment> compartments = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Type = 0 ORDER BY Sort");
        double totalRemain = 0;
        for (Compartment compartment : compartments) {
            compartment.setRemainAmout(RecordDB.getInstance().getRemainAmout(compartment.getCompartmentID()));
            totalRemain += compartment.getRemainAmout();
        }

        adapter = new DetailMoneyOverviewAdapter2(getContext(), getString(R.string.title_detail_money_overview), this);
        adapter.setFragmentManager(getChildFragmentManager());
        adapter.setTotalRemain(totalRemain);
        adapter.setCompartments(compartments);
        // The period last picked on this screen.
        adapter.setTimeType(CacheBase.getInstance().getInt("SAVE_DISPLAY_MONEY_INDEX", 0));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reloads the totals and both category breakdowns of the given compartments. A time type of 0
     * or less is all time; any other uses the days from start to end.
     */
    public void refreshRecords(List<Compartment> compartments, int timeType, Date start, Date end) {
        List<Record> records = loadRecords(compartments, timeType, start, end);
        double expense = 0, income = 0;
        for (Record record : records) {
            if (record.getType() == RecordType.EXPENSSE.getValue()) {
                expense += record.getAmount();
            } else if (record.getType() == RecordType.INCOMING.getValue()) {
                income += record.getAmount();
            }
        }
        adapter.setLoanAmount(income);
        adapter.setPaidAmount(expense);
        adapter.setExpenseRecords(RecordStatistics.getExpenseCategories(getContext(), records));
        adapter.setIncomeRecords(RecordStatistics.getIncomeCategories(getContext(), records));
        adapter.notifyDataSetChanged();
    }

    /**
     * The records of the given compartments, within the whole days from start to end unless the
     * time type is 0 or less (all time) or a bound is missing.
     */
    static List<Record> loadRecords(List<Compartment> compartments, int timeType, Date start, Date end) {
        Date from = null;
        Date to = null;
        if (timeType > 0 && start != null && end != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            MoneyOverviewFragment.setStartOfDay(calendar);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            from = calendar.getTime();
            calendar.setTime(end);
            MoneyOverviewFragment.setEndOfDay(calendar);
            calendar.set(Calendar.MILLISECOND, 999);
            to = calendar.getTime();
        }
        List<String> compartmentIds = new ArrayList<>();
        for (Compartment compartment : compartments) {
            compartmentIds.add(compartment.getCompartmentID());
        }
        List<Record> results = new ArrayList<>();
        for (Record record : RecordDB.getInstance().getAll("SELECT * FROM [Record]")) {
            if (!compartmentIds.contains(record.getCompartmentID())) {
                continue;
            }
            if (from != null && (record.getDate().before(from) || record.getDate().after(to))) {
                continue;
            }
            results.add(record);
        }
        return results;
    }
}
