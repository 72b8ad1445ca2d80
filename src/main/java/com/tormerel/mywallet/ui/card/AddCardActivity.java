/*
 * Hosts the add/edit-card form fragment and decides when the screen closes. The three static
 * starters each put a compartment ID in the intent, and two of them also add a card JSON string
 * under "data"; all of them launch for a result, and the fragment reads these extras itself. The
 * floating button asks the fragment to save. Only a successful save posts a reload event, sets
 * RESULT_OK and finishes. The toolbar up arrow and the back key both go through onBackPressed,
 * which has the fragment remove temporary photos before the screen closes.
 */
package com.tormerel.mywallet.ui.card;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.ViewCommon;
import com.tormerel.mywallet.events.EventReloadCard;
import com.tormerel.mywallet.ui.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class AddCardActivity extends BaseActivity {

    /**
     * No "data" extra is added, so the fragment parses a null card and opens an empty form in add
     * mode.
     */
    public static void startForResultFromFragment(Fragment fragment, int request, String CompartmentID) {
        Intent intent = new Intent(fragment.getContext(), AddCardActivity.class);
        intent.putExtra("CompartmentID", CompartmentID);
        fragment.startActivityForResult(intent, request);
    }

    /**
     * Here "data" carries the card as JSON, which the fragment parses to open the form in edit
     * mode.
     */
    public static void startWithDataFromFragment(Fragment fragment,String data, int request, String CompartmentID) {
        Intent intent = new Intent(fragment.getContext(), AddCardActivity.class);
        intent.putExtra("CompartmentID", CompartmentID);
        intent.putExtra("data", data);
        fragment.startActivityForResult(intent, request);
    }

    public static void startFromActivity(Activity activity,String data, int request, String CompartmentID) {
        Intent intent = new Intent(activity, AddCardActivity.class);
        intent.putExtra("CompartmentID", CompartmentID);
        intent.putExtra("data", data);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Both colours come from the current theme as strings. Color.parseColor throws
        // IllegalArgumentException if a string is not a parsable colour.
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(getThemeCurrent().getBackground_title())));
        ViewCommon.changeColorIcon(fab, Color.parseColor(getThemeCurrent().getText_color_title()));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trySaveCard();
            }
        });
    }

    private void trySaveCard() {
        // The fragment is found by its container ID. If that container holds anything other than
        // AddCardActivityFragment, the tap does nothing.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);

        if (currentFragment instanceof AddCardActivityFragment) {
            AddCardActivityFragment fragment = (AddCardActivityFragment) currentFragment;
            // On a failed save the activity stays open, and the fragment's own validation feedback
            // is what the user sees.
            if (fragment.saveCard()) {
                EventBus.getDefault().post(new EventReloadCard());
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed, so photo cleanup runs the same way as for
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);

        if (currentFragment instanceof AddCardActivityFragment) {
            AddCardActivityFragment fragment = (AddCardActivityFragment) currentFragment;
            // In add mode this removes photos already uploaded for the unsaved card. In edit mode
            // it does nothing.
            fragment.deleteTempPhotos();
        }

        super.onBackPressed();
    }
}
