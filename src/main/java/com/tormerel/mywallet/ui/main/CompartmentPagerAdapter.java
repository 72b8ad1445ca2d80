/*
 * Feeds a view pager with one fixed overview page followed by one page per compartment, in list
 * order, so a page index equals the compartment index plus one. The compartment's type picks its
 * fragment: 0 gives a money overview, 1 a card list, and any other value a note page. Each
 * fragment receives the compartment ID under the CompartmentID argument. setCompartments swaps the
 * list, and every page is rebuilt because getItemPosition returns POSITION_NONE.
 */
package com.tormerel.mywallet.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.ui.main.cardlist.CardListFragment;
import com.tormerel.mywallet.ui.main.notes.NoteFragment;
import com.tormerel.mywallet.ui.main.overview.OverviewFragment;
import com.tormerel.mywallet.ui.main.transactions.MoneyOverviewFragment;

import java.util.List;

public class CompartmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<Compartment> compartments;
    private Context context;

    /**
     * The list is kept by reference, and getCount and getItem read it directly, so it must not be
     * null.
     */
    public CompartmentPagerAdapter(FragmentManager fm, Context context, List<Compartment> compartments) {
        super(fm);
        this.context = context;
        this.compartments = compartments;
    }

    public void setCompartments(List<Compartment> compartments){
        this.compartments = compartments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new OverviewFragment();
        }

        // Example: with compartments [A, B], position 2 maps to B; position 0 never reaches this
        // switch.
        switch (compartments.get(position-1).getType()) {
            case 0:
                return createMoneyOverviewFragment(compartments.get(position -1).getCompartmentID());
            case 1:
                return createCardListFragment(compartments.get(position -1).getCompartmentID());
            default:
                return createNoteFragment(compartments.get(position -1).getCompartmentID());
        }
    }

    private Fragment createMoneyOverviewFragment(String compartmentId){
        MoneyOverviewFragment moneyOverviewFragment = new MoneyOverviewFragment();
        Bundle data = new Bundle();
        data.putString("CompartmentID", compartmentId);
        moneyOverviewFragment.setArguments(data);
        return moneyOverviewFragment;
    }

    private Fragment createCardListFragment(String compartmentId) {
        CardListFragment cardListFragment = new CardListFragment();
        Bundle data = new Bundle();
        data.putString("CompartmentID", compartmentId);
        cardListFragment.setArguments(data);
        return cardListFragment;
    }

    private Fragment createNoteFragment(String compartmentId) {
        NoteFragment noteFragment = new NoteFragment();
        Bundle data = new Bundle();
        data.putString("CompartmentID", compartmentId);
        noteFragment.setArguments(data);
        return noteFragment;
    }

    @Override
    public int getCount() {
        return compartments.size()+1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? context.getString(R.string.overview) : compartments.get(position - 1).getName();
    }

    /**
     * POSITION_NONE makes the pager destroy and recreate each page after notifyDataSetChanged, so
     * a changed compartment list or type shows up.
     */
    @Override
    public int getItemPosition(Object object) {
        return FragmentStatePagerAdapter.POSITION_NONE;
    }
}
