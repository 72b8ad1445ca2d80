/*
 * Lets the user pick one of three compartment types and hands the choice back to the calling
 * activity. A tap returns the tapped view's text under "category", the matching CompartmentType
 * value under "type" and a drawable id under "icon", then closes the screen. AddPartWalletActivity
 * reads these same keys under request code 1994. Leaving with the up arrow or back sets no result,
 * so the caller sees a cancel.
 */
package com.tormerel.mywallet.ui.addpartwallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.model.CompartmentType;
import com.tormerel.mywallet.ui.BaseActivity;

public class CategoryWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCurrency,tvNote,tvCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_wallet);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvCurrency = (TextView)findViewById(R.id.tvCurrency);
        tvNote = (TextView)findViewById(R.id.tvNote);
        tvCard = (TextView)findViewById(R.id.tvCard);

        tvCurrency.setOnClickListener(this);
        tvNote.setOnClickListener(this);
        tvCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only these three views have this listener, so no other id arrives here.
        switch (view.getId()) {
            case R.id.tvCurrency:
                returnResult(tvCurrency.getText().toString(),
                        CompartmentType.MONEY.getValue(), R.drawable.ic_category_currency);
                break;
            case R.id.tvNote:
                returnResult(tvNote.getText().toString(),
                        CompartmentType.NOTE.getValue(), R.drawable.ic_category_note);
                break;
            case R.id.tvCard:
                returnResult(tvCard.getText().toString(),
                        CompartmentType.CARD.getValue(), R.drawable.ic_category_card);
                break;
        }
    }

    private void returnResult(String category, int type, int icon)
    {
        Intent intent = new Intent();
        intent.putExtra("category", category);
        intent.putExtra("type", type);
        intent.putExtra("icon", icon);
        // The result is set before finish so that it is delivered to the caller.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
