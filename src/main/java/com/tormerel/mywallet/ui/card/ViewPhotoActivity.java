/*
 * Opened with a list of photo URLs and a start index, this screen pages through them with
 * PhotoPagerAdapter and an NSCircleIndicator coloured from the current theme. Tapping a photo
 * toggles between showing the controls (action bar and controls view) and an immersive mode with
 * the system bars hidden. Both transitions run through one Handler. Hiding cancels a pending show
 * and posts the system-UI hide after 300 ms, while showing cancels a pending system-UI hide and
 * posts the controls after 300 ms, so the latest request wins. onPostCreate schedules a hide 100
 * ms after start, so the screen opens immersive.
 */
package com.tormerel.mywallet.ui.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.model.Theme;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.views.NSCircleIndicator;

import java.util.ArrayList;

/**
 * Full-screen activity that shows card photos and hides the system UI (i.e.
 * status bar and navigation/system bar) with user interaction.
 */
public class ViewPhotoActivity extends BaseActivity {

    /**
     * Lets the adapter report photo taps without depending on this activity.
     */
    public interface PhotoClickListener {
        void onPhotoClick();
    }

    private ViewPager viewPager;
    private NSCircleIndicator indicator;
    /**
     * Flipped immediately in hideControls and showControls, before their delayed runnables run, so
     * toggleControls decides by the latest request rather than by what is currently on screen.
     */
    private boolean controlsVisible;
    private View controlsView;
    /**
     * Created with the activity on the main thread, so every posted runnable runs on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * imageUrls travel as the "photos" extra and startPosition as "pos", the page shown first.
     */
    public static void start(Context context, int startPosition, ArrayList<String> imageUrls) {
        Intent intent = new Intent(context, ViewPhotoActivity.class);
        intent.putStringArrayListExtra("photos", imageUrls);
        intent.putExtra("pos", startPosition);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photo);

        // Starts true; the hide scheduled in onPostCreate sets it to false shortly after.
        controlsVisible = true;
        controlsView = findViewById(R.id.fullscreen_content_controls);

        viewPager = findViewById(R.id.viewPager);

        indicator = findViewById(R.id.indicator);
        Theme theme = getThemeCurrent();

        // Both theme colour strings must be in a form Color.parseColor accepts, such as "#RRGGBB".
        // Otherwise it throws IllegalArgumentException, which happens outside the try below.
        indicator.configureIndicatorColor(Color.WHITE, Color.WHITE, Color.WHITE, 0, 0,
                Color.parseColor(theme.getBg_color_tab_selected()),
                Color.parseColor(theme.getBg_color_tab_normal()));
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, new PhotoClickListener() {
            @Override
            public void onPhotoClick() {
                toggleControls();
            }
        });
        viewPager.setAdapter(adapter);
        // Failures here, such as a missing "photos" extra, are only printed and the activity still
        // opens.
        try {

            if(getIntent()!=null){
                adapter.setPhotos(getIntent().getStringArrayListExtra("photos"));
            }

            // The position is set after the photos, so the pager already knows the page count. It
            // defaults to the first page.
            viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
            // The indicator is attached last, so it reads the final page count and current page.
            indicator.setViewPager(viewPager);

        } catch (Exception e){
            e.printStackTrace();
        }

        // The pending hide is cancelled before finishing, so it does not run against a closing
        // activity.
        findViewById(R.id.dummy_button).setOnClickListener((v)->{
            if (handler != null && hideControlsRunnable != null) {
                handler.removeCallbacks(hideControlsRunnable);
            }
            finish();
        });

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hideControls() (short delay)
        scheduleHide(100);
    }

    /**
     * Posted 300 ms after hideControls, this hides the status and navigation bars.
     * IMMERSIVE_STICKY lets a swipe reveal the bars briefly without clearing these flags.
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            viewPager.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
        }
    };

    /**
     * Posted 300 ms after showControls has restored the system bars, so the action bar and
     * controls appear after them.
     */
    private final Runnable showControlsRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Delayed display of UI elements
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            controlsView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * A single Runnable instance lets scheduleHide and the close paths cancel exactly the pending
     * hide they posted.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Touch listener that cancels the pending hide of the controls and
     * closes the screen.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (handler != null && hideControlsRunnable != null) {
                handler.removeCallbacks(hideControlsRunnable);
            }
            finish();
            return false;
        }
    };

    /**
     * Decides by controlsVisible, which reflects the last hide or show request.
     */
    private void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Hides the action bar and controls at once and clears the flag. It then cancels any pending
     * show, so a hide soon after a show wins, and hides the system bars 300 ms later.
     */
    private void hideControls() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        controlsView.setVisibility(View.GONE);
        controlsVisible = false;

        // Schedule a runnable to hide status and navigation bar after a delay
        handler.removeCallbacks(showControlsRunnable);
        handler.postDelayed(hideSystemUiRunnable, 300);
    }

    /**
     * Restores the system bars while keeping the layout flags, so content stays laid out full
     * screen and does not jump when the bars return. It then shows the controls 300 ms later,
     * cancelling any pending system-UI hide.
     */
    @SuppressLint("InlinedApi")
    private void showControls() {
        // Show the system bar
        viewPager.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        controlsVisible = true;

        // Schedule a runnable to display UI elements after a delay
        handler.removeCallbacks(hideSystemUiRunnable);
        handler.postDelayed(showControlsRunnable, 300);
    }

    /**
     * Schedules a call to hideControls()
     */
    private void scheduleHide(int milliSeconds) {
        // Removing first keeps at most one hide pending, and the last delay wins. For example,
        // scheduleHide(100) called twice 50 ms apart gives one hide at 150 ms.
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, milliSeconds);
    }
}
