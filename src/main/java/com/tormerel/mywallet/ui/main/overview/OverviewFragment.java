/*
 * Builds the home overview as three fixed rows in OverviewAdapter: index 0 the wallet summary,
 * index 1 the cards row and index 2 the notes row. onViewCreated loads records, compartments,
 * notes and cards from the database and computes the wallet totals. EventBus events then reload
 * data and refresh rows by those fixed indexes, so their order must not change. Registration in
 * onCreateView pairs with unregistration in onDestroyView, and taps on the notes or cards rows go
 * to the hosting activity through OverviewHost.
 */
package com.tormerel.mywallet.ui.main.overview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db.CardDB;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.NoteDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.events.EventAddTransaction;
import com.tormerel.mywallet.events.EventReloadCard;
import com.tormerel.mywallet.events.EventReloadNote;
import com.tormerel.mywallet.events.EventReloadUnitMoney;
import com.tormerel.mywallet.model.Card;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.ItemOverviewMain;
import com.tormerel.mywallet.model.Note;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;
import com.tormerel.mywallet.model.WalletType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OverviewFragment extends Fragment implements OverviewAdapter.OverviewListener{

    private RecyclerView recyclerView;
    private OverviewAdapter adapter;
    private OverviewHost host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // host is set only if the attaching context implements OverviewHost; onNotesClick and
        // onCardsClick rely on it being set.
        if (context instanceof OverviewHost) {
            host = (OverviewHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before onViewCreated sets adapter, so handlers that use adapter need it
        // non-null by the time an event arrives.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_main_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rcvDashboard);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new OverviewAdapter(getContext(), this);
        boolean wallets = false;
        // The flag comes from cache key "IsShowOverWallets", default false; any exception is
        // printed and the adapter keeps its own setting.
        try {
            wallets = CacheBase.getInstance().getBoolean("IsShowOverWallets", false);
            adapter.setShowWallets(wallets);
        }catch (Exception e){
            e.printStackTrace();
        }
        recyclerView.setAdapter(adapter);

        // Only Amount, Type and CompartmentID are selected, which is all updateWalletSummary reads
        // from a record; compartments are limited to Type 0.
        List<Record> records = RecordDB.getInstance().getAll("SELECT Amount, Type, CompartmentID FROM [Record]");
        List<Compartment> compartments = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Type = 0");

        List<ItemOverviewMain> list = new ArrayList<>();
        // The wallet row is added first because onMessageEvent(EventAddTransaction) updates index
        // 0.
        ItemOverviewMain wallet = new ItemOverviewMain(WalletType.WALLET.getValue());
        updateWalletSummary(wallet, records, compartments);
        list.add(wallet);

        List<Note> notes = NoteDB.getInstance().getAll("SELECT * FROM Note ORDER BY Sort DESC, Date DESC");


        // Cards sort by their compartment's Sort, taken through the left join as SortS, then by
        // their own Sort; a card with no matching compartment gets a null SortS, which SQLite
        // orders first.
        List<Card> cards = CardDB.getInstance().getAll("SELECT C.*, P.Sort AS SortS FROM Card AS C LEFT JOIN Compartment AS P ON C.CompartmentID = P.CompartmentID ORDER BY SortS, Sort");
        // Both rows get the same notes and cards lists; the reload handlers later replace cards
        // only on row 1 and notes only on row 2.
        list.add(new ItemOverviewMain(WalletType.CARD.getValue(),notes,cards));
        list.add(new ItemOverviewMain(WalletType.NOTE.getValue(),notes,cards));
        adapter.setItems(list);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventAddTransaction event) {
        if(event!= null){
            updateWalletSummary(adapter.getItems().get(0),
                    RecordDB.getInstance().getAll("SELECT Amount, Type, CompartmentID FROM [Record]"),
                    CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE Type = 0"));
            adapter.notifyItemChanged(0);
        }
    }

    // Total balance = start amounts of all compartments plus incomes (type 1) minus other records
    private void updateWalletSummary(ItemOverviewMain wallet, List<Record> records, List<Compartment> compartments) {
        double summaryAmount = 0;
        List<Compartment> summaryCompes = new ArrayList<>();
        for(Compartment compartment : compartments){
            summaryAmount += compartment.getStartAmout();
            // Per-compartment balances are built on new Compartment copies holding ID, name and
            // start amount, so the queried objects are not changed.
            Compartment tmp = new Compartment();
            tmp.setCompartmentID(compartment.getCompartmentID());
            tmp.setName(compartment.getName());
            tmp.setRemainAmout(compartment.getStartAmout());
            summaryCompes.add(tmp);
        }
        // Example: compartment A starts at 100, an income of 50 and an expense of 30 in A give a
        // total of 100 + 50 − 30 = 120 and A's remain amount 120.
        for(Record record: records){
            if(record.getType() == RecordType.INCOMING.getValue()){
                summaryAmount += record.getAmount();
                for(Compartment compartment: summaryCompes){
                    // IDs are compared ignoring case; a record whose compartment is not listed
                    // still changes the total but no compartment's remain amount.
                    if(compartment.getCompartmentID().equalsIgnoreCase(record.getCompartmentID())){
                        compartment.setRemainAmout(compartment.getRemainAmout() + record.getAmount());
                        break;
                    }
                }
            }else{
                summaryAmount -= record.getAmount();
                for(Compartment compartment: summaryCompes){
                    if(compartment.getCompartmentID().equalsIgnoreCase(record.getCompartmentID())){
                        compartment.setRemainAmout(compartment.getRemainAmout() - record.getAmount());
                        break;
                    }
                }
            }
        }
        wallet.setAmout(summaryAmount);
        wallet.setListCompartment(summaryCompes);
        // The count is the number of Type 0 compartments, not of records.
        wallet.setCount(compartments.size());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventReloadCard event) {
        if(event!= null){
            List<Card> cards = CardDB.getInstance().getAll("SELECT C.*, P.Sort AS SortS FROM Card AS C LEFT JOIN Compartment AS P ON C.CompartmentID = P.CompartmentID ORDER BY SortS, Sort");
            // Only row 1's card list is replaced; notifyDataSetChanged rebinds all rows.
            adapter.getItems().get(1).setListCard(cards);
            adapter.notifyDataSetChanged();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventReloadNote event) {
        if(event!= null){
            List<Note> notes = NoteDB.getInstance().getAll("SELECT * FROM Note ORDER BY Sort DESC, Date DESC");
            // Only row 2's note list is replaced before all rows are rebound.
            adapter.getItems().get(2).setListNote(notes);
            adapter.notifyDataSetChanged();
        }
    }
    public  void refreshAdapter(){
        // adapter is null until onViewCreated runs, so this checks before notifying.
        if(adapter!= null){
            adapter.notifyDataSetChanged();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventReloadUnitMoney event) {
        // A money unit change needs no new data, only a rebind of every row.
        refreshAdapter();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNotesClick() {
        host.onNotesRequested();
    }

    @Override
    public void onCardsClick() {
        host.onCardsRequested();
    }

    /**
     * Implemented by the hosting activity to open the full notes or cards screens.
     */
    public interface OverviewHost {
        void onNotesRequested();
        void onCardsRequested();
    }
}
