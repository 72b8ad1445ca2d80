/*
 * Supplies one ListTransactionActivityFragment per month tab, each built from the
 * ItemTabTransaction at that position. Each fragment receives the first day of its month as a
 * formatted "Date" string and the owner ID as "CompartmentID". setItems replaces the whole tab
 * list and refreshes the pager, and each tab title comes straight from its item.
 */
package com.tormerel.mywallet.ui.transaction.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.model.ItemTabTransaction;
import com.tormerel.mywallet.ui.transaction.ListTransactionActivityFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TransactionPagerAdapter extends FragmentPagerAdapter {
    private List<ItemTabTransaction> items;
    /**
     * Passed unchanged to every page as "CompartmentID".
     */
    private String ownerId;

    public TransactionPagerAdapter(FragmentManager fm, String ownerId) {
        super(fm);
        this.ownerId = ownerId;
        items = new ArrayList<>();
    }

    public void setItems(List<ItemTabTransaction> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        ItemTabTransaction item = items.get(position);
        // The calendar starts from the current moment, so only the date fields set below change,
        // and the time of day stays the current one.
        Calendar cal = Calendar.getInstance();
        // getMonth() is used directly as Calendar.MONTH, so it must be zero-based (0 = January).
        // The day is set to 1 first, so a shorter month cannot roll into the next one.
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.YEAR, item.getYear());
        cal.set(Calendar.MONTH, item.getMonth());

        ListTransactionActivityFragment fragment = new ListTransactionActivityFragment();
        Bundle bundle = new Bundle();
        // The one-argument formatDate uses the default pattern of DateUtils.
        bundle.putString("Date", DateUtils.formatDate(
            cal.getTime()));
        bundle.putString("CompartmentID", ownerId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }

}
