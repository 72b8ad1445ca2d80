/*
 * Shows a list of records passed as JSON in the "ListRecord" intent extra. It parses them into
 * Records, sums expense and income amounts by type, and passes the totals, RecordStatistics
 * category breakdowns, the records and a month to ListTransactionAdapter before attaching it to
 * the RecyclerView.
 */
package com.tormerel.mywallet.ui.transaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;
import com.tormerel.mywallet.stats.RecordStatistics;
import com.tormerel.mywallet.ui.transaction.adapter.ListTransactionAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailListTransactionActivityFragment extends Fragment {

    private RecyclerView recyclerView;
    private ListTransactionAdapter adapter;
    /**
     * Starts as an empty list, so the totals loop and the isEmpty check also work when no extra is
     * given.
     */
    private List<Record> records = new ArrayList<>();

    public DetailListTransactionActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_detail_list_transaction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String recordsStr = getActivity().getIntent().getStringExtra("ListRecord");
        // If the extra is missing or fails to parse, records stays empty and the totals are zero.
        if(recordsStr != null){
            try{
                // A TypeToken keeps the List<Record> element type, which Gson needs in order to
                // build Record objects.
                final Type listType = new TypeToken<List<Record>>(){}.getType();
                records = GsonHelper.createGson().fromJson(recordsStr,listType);
            }
            catch (Exception  e){
                e.printStackTrace();
            }
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.rcvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ListTransactionAdapter(getContext(),"");
        // Records of any other type count toward neither total; for example, expenses of 30 and 20
        // and one income of 100 give expense 50 and income 100.
        double expense = 0,income = 0;
        for(Record record: records){
            if(record.getType() == RecordType.EXPENSSE.getValue())
                expense += record.getAmount();
            else if(record.getType() == RecordType.INCOMING.getValue())
                income += record.getAmount();
        }
        adapter.setExpense(expense);
        adapter.setIncome(income);
        adapter.setExpenseRecords(RecordStatistics.getExpenseCategories(getContext(), records));
        adapter.setIncomeRecords(RecordStatistics.getIncomeCategories(getContext(), records));
        adapter.setRecords(records);
        // "View all" opens the month these records are in.
        adapter.setMonth(records.isEmpty() ? new Date() : records.get(0).getDate());
        recyclerView.setAdapter(adapter);
    }
}
