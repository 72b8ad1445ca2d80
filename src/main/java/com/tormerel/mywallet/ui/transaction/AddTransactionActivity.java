/*
 * The static starters build the intent with different extras, and onCreate tints the save button
 * from the current theme. A successful save posts EventAddTransaction on the default bus and then
 * finishes. Both the toolbar Up arrow and the Back key go through onBackPressed, which tells the
 * fragment to delete its uploaded image before the activity closes.
 */
package com.tormerel.mywallet.ui.transaction;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.ViewCommon;
import com.tormerel.mywallet.events.EventAddTransaction;
import com.tormerel.mywallet.ui.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts AddTransactionActivityFragment, which reads "CompartmentID", "RecordID" and "Type" from
 * this activity's intent. The FAB saves the record; leaving without saving drops an uploaded photo.
 */
public class AddTransactionActivity extends BaseActivity {

    /**
     * New record in the given compartment; type 1 is an expense, 2 a collect (income).
     */
    public static void start(Context context, String compartmentId, int type) {
        Intent intent = new Intent(context, AddTransactionActivity.class);
        intent.putExtra("CompartmentID", compartmentId);
        intent.putExtra("Type", type);
        context.startActivity(intent);
    }

    /**
     * Only the compartment is passed; no "Type" extra is put, so the fragment gets whatever it
     * uses when the type is absent.
     */
    public static void startWithCompartment(Context context, String compartmentId) {
        Intent intent = new Intent(context, AddTransactionActivity.class);
        intent.putExtra("CompartmentID", compartmentId);
        context.startActivity(intent);
    }

    /**
     * Opens an existing record by its ID; "RecordID" is the only extra put into the intent.
     */
    public static void startWithRecord(Context context, String recordId, boolean isView) {
        Intent intent = new Intent(context, AddTransactionActivity.class);
        intent.putExtra("RecordID", recordId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_transaction);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fabSave = (FloatingActionButton) findViewById(R.id.fab);
        // Theme colours are colour strings; Color.parseColor throws IllegalArgumentException for
        // one it cannot parse, which would stop onCreate.
        fabSave.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(getThemeCurrent().getBackground_title())));
        ViewCommon.changeColorIcon(fabSave, Color.parseColor(getThemeCurrent().getText_color_title()));

        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a refused save the form stays open for correction.
                AddTransactionActivityFragment fragment = (AddTransactionActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
                if (fragment.saveRecord()) {
                    // Posted before finish() so that subscribers hear about the saved record. The
                    // save path finishes directly and does not go through onBackPressed, so the
                    // uploaded image is kept.
                    EventBus.getDefault().post(new EventAddTransaction());
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routed through onBackPressed so that Up also deletes the uploaded image, just as the
            // Back key does.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Looks up the fragment declared at R.id.fragment in the layout; the cast assumes it is an
        // AddTransactionActivityFragment.
        AddTransactionActivityFragment fragment = (AddTransactionActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Runs before super.onBackPressed finishes the activity, while the fragment still exists.
        fragment.deleteUploadedImage();
        super.onBackPressed();
    }
}
