/*
 * Sets up a toolbar with an Up arrow and a fixed title around the layout that holds the fragment.
 * Up goes through onBackPressed, so it behaves like the Back key.
 */
package com.tormerel.mywallet.ui.transaction;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.ui.BaseActivity;

/**
 * Hosts DetailListTransactionActivityFragment, which reads the "ListRecord" extra of this
 * activity's intent.
 */
public class DetailListTransactionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_list_transaction);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Called after setSupportActionBar so that the title shows in the toolbar.
        setTitle(R.string.title_detail_list_transaction);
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
