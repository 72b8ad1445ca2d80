package com.tormerel.mywallet.ui.main.overview.detailmoney;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.ui.BaseActivity;

/**
 * The records of one type ("Type_View": 0 expense, 1 income) in the chosen compartments and
 * period. Hosts DetailListMoneyOverviewActivityFragment, which reads the extras.
 */
public class DetailListMoneyOverviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_list_money_overview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().getIntExtra("Type_View", 0) == 1) {
            setTitle(R.string.transaction_income);
        } else {
            setTitle(R.string.transaction_expense);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
