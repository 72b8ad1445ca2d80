package com.tormerel.mywallet.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.model.Record;

/**
 * One legend row under a pie chart: the slice colour, the category and its sum. RecordStatistics
 * leaves the slice colour in the record's type.
 */
public class DetailReportMoneyChartView extends LinearLayout {
    private final View colorView;
    private final TextView nameText;
    private final TextView amountText;

    public DetailReportMoneyChartView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_detail_report_money_chart, this, true);
        colorView = findViewById(R.id.viewColor);
        nameText = (TextView) findViewById(R.id.tvName);
        amountText = (TextView) findViewById(R.id.tvAmount);
    }

    public void init(Record record) {
        colorView.setBackgroundColor(record.getType());
        nameText.setText(record.getCategoryName());
        amountText.setText(MoneyUtils.getInstance().formatMoney(record.getAmount()));
    }
}
