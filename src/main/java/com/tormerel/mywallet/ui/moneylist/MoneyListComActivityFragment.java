/*
 * Inflates the fragment_money_list_com layout as this fragment's whole view and keeps no state of
 * its own.
 */
package com.tormerel.mywallet.ui.moneylist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormerel.mywallet.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class MoneyListComActivityFragment extends Fragment {

    public MoneyListComActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False leaves attaching the view to the fragment manager; the container only supplies
        // layout parameters.
        return inflater.inflate(R.layout.fragment_money_list_com, container, false);
    }
}
