/*
 * Hosts the fragment with id R.id.fragment, which must be a RemainActivityFragment. It adds a
 * toolbar with an up arrow and a save button. The save button is tinted from the current theme's
 * title background and title text colors. A tap asks the fragment to save. On success, an
 * EventAddTransaction is posted on the default EventBus so other screens can react, and then the
 * activity closes.
 */
package com.tormerel.mywallet.ui.remain;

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

public class RemainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remain);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar was called on
        // the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.init_remain_amout);
        FloatingActionButton fabSave = (FloatingActionButton) findViewById(R.id.fab);
        // Color.parseColor throws IllegalArgumentException if the theme's color string is not a
        // valid color, and onCreate would then fail.
        fabSave.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(getThemeCurrent().getBackground_title())));
        ViewCommon.changeColorIcon(fabSave, Color.parseColor(getThemeCurrent().getText_color_title()));

        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An EventAddTransaction is sent only when saveRecord returns true, and it
                    // goes out before the activity closes. On false the screen stays open.
                    // Exceptions, such as a missing fragment, are printed.
                    RemainActivityFragment fragment = (RemainActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
                    // A null fragment makes this call throw a NullPointerException. A fragment of
                    // another type makes the cast throw a ClassCastException. Both end up in the
                    // catch block below.
                    if(fragment.saveRecord()){
                        EventBus.getDefault().post(new EventAddTransaction());
                        RemainActivity.this.finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button, so the user returns to the screen they
        // came from.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
