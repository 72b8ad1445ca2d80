/*
 * Camera screen that scans a QR code and returns its text to the caller as an activity result
 * under the "qrcode" extra. onCreate builds a QREader bound to the SurfaceView using the back
 * camera and autofocus. onResume starts the reader and onPause releases it, so the camera is held
 * only while the screen is in the foreground. A toolbar item toggles the flash, with flashOn and
 * the item's icon tracking the current state.
 */
package com.tormerel.mywallet.ui.card;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.ui.BaseActivity;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

public class QRScanActivity extends BaseActivity {
    private Toolbar toolbar;
    private SurfaceView surfaceView;
    private QREader qrReader;
    private boolean flashOn = false;
    private Menu menu;

    /**
     * The result arrives in the fragment's onActivityResult under this requestCode: RESULT_OK with
     * "qrcode" after a scan. Leaving without a scan sets no result.
     */
    public static void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), QRScanActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Setup SurfaceView
        // -----------------
        surfaceView = findViewById(R.id.camera_view);

        // Init QREader
        // ------------
        qrReader = new QREader.Builder(this, surfaceView, new QRDataListener() {
            @Override
            public void onDetected(final String data) {
                Log.d("QREader", "Value : " + data);
                // The first detected code ends the screen and carries the decoded text back to the
                // caller.
                Intent intent = new Intent();
                intent.putExtra("qrcode", data);
                setResult(RESULT_OK, intent);
                finish();
            }
            @Override
            public void onReadQrError(final Exception qrReadError) {
                // Read errors are only printed; the activity stays open and sets no result.
                qrReadError.printStackTrace();
            }
        }).facing(QREader.BACK_CAM)
                .enableAutofocus(true)
                .height(surfaceView.getHeight())
                .width(surfaceView.getWidth())
                .build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so the flash toggle can change the icon of menu.getItem(0). The flash
        // action must therefore be the first item in menu_qr_scan.
        this.menu = menu;

        //Bind menu
        getMenuInflater().inflate(R.menu.menu_qr_scan, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reader is started on every resume because onPause released the camera.
        qrReader.initAndStart(surfaceView);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleanup in onPause()
        // --------------------
        // The release also turns the flash off, so the toggle and its icon start from off again.
        qrReader.releaseAndCleanup();
        flashOn = false;
        // Invalidating re-runs onCreateOptionsMenu. That re-inflates the menu with its default
        // icon and refreshes the stored menu reference, so the icon matches the reset flashOn.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //Handle item selection
        if (id == android.R.id.home) {
            // Home in the toolbar behaves like the back key.
            QRScanActivity.this.onBackPressed();
            return true;

        } else if (id == R.id.action_turn_flash) {
            // Each press flips the state. For example, off becomes turnFlashOn, flashOn true and
            // the ic_flash_on icon, so the icon always shows the current state.
            if(flashOn){
                qrReader.turnFlashOff();
                flashOn = false;
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_flash_off));
            } else {
                qrReader.turnFlashOn();
                flashOn = true;
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_flash_on));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
