package com.tormerel.mywallet.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.model.Compartment;

/**
 * One row of the overview's wallet list: a money compartment's name and its remaining amount.
 */
public class OverviewWalletView extends LinearLayout {
    private TextView nameText;
    private TextView amountText;

    public OverviewWalletView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_overview_wallet, this, true);
        nameText = (TextView) findViewById(R.id.tvWalletName);
        amountText = (TextView) findViewById(R.id.tvWalletAmount);
    }

    public void init(Compartment compartment) {
        nameText.setText(compartment.getName());
        amountText.setText(MoneyUtils.getInstance().formatMoney(compartment.getRemainAmout()));
        // Like the total above it: red below zero, green otherwise.
        amountText.setTextColor(ContextCompat.getColor(getContext(),
                compartment.getRemainAmout() < 0 ? R.color.red : R.color.green));
    }
}
