/*
 * Drives the premium intro screen under Robolectric, with the TestState rule resetting shared
 * singletons between tests. The first test seeds both premium flags as true and builds the
 * activity. It then checks that the flags read false, the pay area is shown and a trial start date
 * is stored. Next it advances the main looper three seconds at a time to watch the pager cycle
 * through its pages, and tests the double back press. The second test backdates the trial start to
 * check the ended-trial labels. The third recreates a host holding one intro page and compares the
 * image it shows.
 */
package com.tormerel.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.robohorse.pagerbullet.PagerBullet;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.ui.intro.IntroImageFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IntroPremiumActivityTest {
    @Rule
    public TestState state = new TestState();

    /**
     * Casts the view to TextView, so an id naming another view type fails with ClassCastException
     * rather than a failed assertion.
     */
    private static String text(IntroPremiumActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesMoveAndTheStoreLeavesPremiumOff() {
        // Flags left over from before: the store's unpaid answer must switch them off.
        CacheBase.getInstance().putBoolean("ISREMOVEAD", true);
        CacheBase.getInstance().putBoolean("IsBilling1", true);

        // setup() takes the activity through create, start and resume; the idle after it runs the
        // work they posted, so the flags and views are read in their settled state.
        IntroPremiumActivity activity = Robolectric.buildActivity(IntroPremiumActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        String[] titles = activity.getResources().getStringArray(R.array.title_intro_pre);
        String[] descriptions = activity.getResources().getStringArray(R.array.des_intro_pre);
        PagerBullet pager = activity.findViewById(R.id.viewPaper);

        // The default passed is true, so these checks pass only when false was actually written,
        // not merely because the key is missing.
        assertFalse(CacheBase.getInstance().getBoolean("ISREMOVEAD", true));
        assertFalse(CacheBase.getInstance().getBoolean("IsBilling1", true));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.prgLoading).getVisibility());
        // A fresh trial starts now and leaves the labels alone.
        assertNotNull(CacheBase.getInstance().getString("START_TRIAL_DATE"));
        assertEquals(View.GONE, activity.findViewById(R.id.tvEnd).getVisibility());

        // Each three-second idle moves the pager on by one page, and after the last page (2) it
        // wraps to 0, so three steps from page 0 come back to the first title.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(titles[0], text(activity, R.id.tvTitle));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(titles[1], text(activity, R.id.tvTitle));
        assertEquals(descriptions[1], text(activity, R.id.tvDes));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(titles[0], text(activity, R.id.tvTitle));

        // Back leaves only when pressed twice within the pause.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Two seconds of idle let the window of the first press lapse, so the second press again
        // counts as a first press and does not finish; the third press comes at once and does.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEndedTrialChangesTheLabelsOnly() {
        // The start date is set five days back (5 * 24 * 60 * 60 * 1000 ms before now) before the
        // activity is built, far enough that getRemainingTrialDays() reports zero or less, as
        // checked below.
        CacheBase.getInstance().putString("START_TRIAL_DATE",
                DateUtils.formatDate(new Date(System.currentTimeMillis() - 5L * 24 * 60 * 60 * 1000)));

        IntroPremiumActivity activity = Robolectric.buildActivity(IntroPremiumActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(IntroPremiumActivity.getRemainingTrialDays() <= 0);
        // With the trial ended only the price label text and the tvEnd visibility differ from a
        // fresh start; the premium flags stay off, as in the first test.
        assertEquals(activity.getString(R.string.get_3_days_free), text(activity, R.id.tvPriceAll));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEnd).getVisibility());
        assertFalse(CacheBase.getInstance().getBoolean("ISREMOVEAD", true));
        assertFalse(CacheBase.getInstance().getBoolean("IsBilling1", true));

        activity.findViewById(R.id.ivClose).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads a single pixel at (width / 2, height / 2); for a 100 x 60 bitmap that is (50, 30).
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRecreatedPageKeepsItsImage() throws InterruptedException {
        // A bare FragmentActivity hosts the page, so the test depends only on the fragment's own
        // state saving and not on IntroPremiumActivity.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        IntroImageFragment page = new IntroImageFragment();
        // Position 2 is the third page, which is why the expected image is pay_intro_3.
        page.setPosition(2);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "page").commitNow();
        // the system recreates the screen, as on rotation
        host.recreate();
        ImageView image = host.get().getSupportFragmentManager().findFragmentByTag("page").getView().findViewById(R.id.ivImage);
        // waitUntil polls up to 500 times, 20 ms apart, idling the main looper each time, so an
        // image set from another thread still arrives before the check.
        TestState.waitUntil(() -> image.getDrawable() != null);
        Bitmap third = BitmapFactory.decodeResource(host.get().getResources(), R.drawable.pay_intro_3);
        assertEquals(centre(third), centre(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }
}
