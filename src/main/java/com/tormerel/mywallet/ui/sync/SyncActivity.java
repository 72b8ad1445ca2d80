/*
 * Shows a spinner while SyncManager syncs, then waits on the default EventBus for an EventSync to
 * swap the spinner for a success or failure message and reveal the next button. The button reads a
 * cached flag and replaces the whole task with the chosen screen. The bus registration is made in
 * onCreate before the sync starts and is undone in onDestroy.
 */
package com.tormerel.mywallet.ui.sync;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerel.mywallet.MainActivity;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.events.EventSync;
import com.tormerel.mywallet.sync.SyncManager;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.firstsetting.FirstSettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Started after sign-in: syncs the local data with the signed-in account, shows how the sync
 * ended, then goes on to setup or the main screen as LoginActivity's skip does.
 */
public class SyncActivity extends BaseActivity {
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        progressBar = findViewById(R.id.prgSync);
        statusText = findViewById(R.id.tvSyncStatus);
        nextButton = findViewById(R.id.tvNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn();
            }
        });
        // Registered before sync() is called so that an EventSync posted as soon as the sync ends
        // is not missed. The outcome reaches this screen through onEvent.
        EventBus.getDefault().register(this);
        SyncManager.getInstance().sync(new SyncManager.SyncObserver() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * MAIN thread mode lets the handler touch views even when the event is posted from a
     * background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSync event) {
        progressBar.setVisibility(View.INVISIBLE);
        statusText.setText(event.isSuccess() ? R.string.sync_success : R.string.sync_fail);
        nextButton.setVisibility(View.VISIBLE);
    }

    private void goOn() {
        boolean isFirstSetting = CacheBase.getInstance().getBoolean("Setting_FIRT", false);
        // A stored true for "Setting_FIRT" leads to MainActivity. False, or a flag that was never
        // stored (default false), leads to FirstSettingActivity.
        Intent intent = new Intent(this, isFirstSetting ? MainActivity.class : FirstSettingActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity and everything under it, so Back from the
        // next screen cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a finished screen no longer receives
        // EventSync.
        EventBus.getDefault().unregister(this);
    }
}
