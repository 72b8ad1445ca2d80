package com.tormerel.mywallet.ui.premium;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.ui.transaction.ListTransactionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The ad banner on the screens that carry one: shown while premium is off, gone once a test sets
 * a premium flag or a reward is running.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private static final String MONEY = "ae448eb4-689a-11e8-adc0-fa7ae01bbebc";

    @Rule
    public TestState state = new TestState();

    private static int listTransactionBanner() {
        ListTransactionActivity.start(RuntimeEnvironment.getApplication(), MONEY, new Date());
        Activity activity = Robolectric.buildActivity(ListTransactionActivity.class,
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.adView).getVisibility();
    }

    @Test
    public void listTransactionShowsTheBannerUntilPremium() {
        assertEquals(View.VISIBLE, listTransactionBanner());

        CacheBase.getInstance().putBoolean("IsBilling1", true);
        assertEquals(View.GONE, listTransactionBanner());

        CacheBase.getInstance().putBoolean("IsBilling1", false);
        CacheBase.getInstance().putBoolean("ISREMOVEAD", true);
        assertEquals(View.GONE, listTransactionBanner());

        CacheBase.getInstance().putBoolean("ISREMOVEAD", false);
        CacheBase.getInstance().putString("EndAds", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US)
                .format(new Date(System.currentTimeMillis() + 60 * 60 * 1000)));
        assertEquals(View.GONE, listTransactionBanner());
    }
}
