/*
 * Checks under Robolectric that the ad view on the transaction list and the card detail screens is
 * visible by default, and gone once any one of three cache entries is set: the IsBilling1 flag,
 * the ISREMOVEAD flag, or an EndAds time an hour ahead. Each check starts the screen through its
 * own start helper, so the intent that helper builds is the one the screen receives. It then reads
 * the ad view's visibility after the main looper has run.
 */
package com.tormerel.mywallet.ui.premium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.ui.card.CardScreensTest;
import com.tormerel.mywallet.ui.card.details.CardDetailActivity;
import com.tormerel.mywallet.ui.transaction.ListTransactionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    /**
     * Builds and sets up the activity from the given intent, then idles the main looper so work
     * posted during setup has run before the visibility is read; returns View.VISIBLE or View.GONE
     * as an int.
     */
    private static int banner(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.adView).getVisibility();
    }

    private static int listTransactionBanner() {
        // A plain activity acts as caller, so its shadow records the startActivity call instead of
        // launching anything; the recorded intent is then used to build the real screen.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ListTransactionActivity.start(caller, MONEY, new Date());
        return banner(ListTransactionActivity.class, shadowOf(caller).getNextStartedActivity());
    }

    private static int cardDetailBanner() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // card1 is the id the card test inserts before it calls this helper.
        CardDetailActivity.start(caller, "card1");
        return banner(CardDetailActivity.class, shadowOf(caller).getNextStartedActivity());
    }

    /**
     * Stores now plus one hour (60 * 60 * 1000 ms) as EndAds in the yyyy/MM/dd HH:mm pattern with
     * the US locale; dropping the seconds still leaves the end about 59 minutes ahead.
     */
    private static void startReward() {
        CacheBase.getInstance().putString("EndAds", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US)
                .format(new Date(System.currentTimeMillis() + 60 * 60 * 1000)));
    }

    @Test
    public void listTransactionShowsTheBannerUntilPremium() {
        assertEquals(View.VISIBLE, listTransactionBanner());

        // Each flag is set back to false before the next one is set, so every GONE result has one
        // cause.
        CacheBase.getInstance().putBoolean("IsBilling1", true);
        assertEquals(View.GONE, listTransactionBanner());

        CacheBase.getInstance().putBoolean("IsBilling1", false);
        CacheBase.getInstance().putBoolean("ISREMOVEAD", true);
        assertEquals(View.GONE, listTransactionBanner());

        CacheBase.getInstance().putBoolean("ISREMOVEAD", false);
        // With both flags false again, only the EndAds time is left to hide the banner.
        startReward();
        assertEquals(View.GONE, listTransactionBanner());
    }

    @Test
    public void cardDetailShowsTheBannerUntilPremium() {
        // Inserts the card with id card1 that cardDetailBanner opens.
        CardScreensTest.card("card1", "Library", "12345", "", 0);

        assertEquals(View.VISIBLE, cardDetailBanner());

        CacheBase.getInstance().putBoolean("ISREMOVEAD", true);
        assertEquals(View.GONE, cardDetailBanner());

        CacheBase.getInstance().putBoolean("ISREMOVEAD", false);
        CacheBase.getInstance().putBoolean("IsBilling1", true);
        assertEquals(View.GONE, cardDetailBanner());

        CacheBase.getInstance().putBoolean("IsBilling1", false);
        startReward();
        assertEquals(View.GONE, cardDetailBanner());
    }
}
