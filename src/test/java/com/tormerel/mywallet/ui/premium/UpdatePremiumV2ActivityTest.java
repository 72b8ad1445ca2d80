/*
 * Walks the second premium offer screen with no store present. The launch helper's intent must
 * name UpdatePremiumV2Activity, which hosts UpdatePremiumFragment2 in its content container. With
 * no prices arriving, taps on the purchase rows set neither premium flag and do not close the
 * screen. The contact button starts a chooser that wraps a send intent with a recipient and a
 * subject.
 */
package com.tormerel.mywallet.ui.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.common.CacheBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdatePremiumV2ActivityTest {
    @Rule
    public TestState state = new TestState();

    @Test
    public void launchPremiumV2OpensTheOfferAndTheStoreAnswersUnpaid() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The caller's shadow records the intent instead of starting it, so the intent can be
        // checked and then used to build the real activity.
        UpdatePremiumFragment.launchPremiumV2(caller);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(UpdatePremiumV2Activity.class.getName(), started.getComponent().getClassName());

        // Building from the captured intent keeps any extras the helper put in it.
        UpdatePremiumV2Activity activity = Robolectric.buildActivity(UpdatePremiumV2Activity.class, started).setup().get();
        // Idling lets fragment transactions and posted work finish before the fragment lookup.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof UpdatePremiumFragment2);
        // No store here: no prices arrive and both buttons keep their labels.
        assertEquals(activity.getString(R.string.buy_one_time),
                ((TextView) activity.findViewById(R.id.tvBuyOneTime)).getText().toString());

        // Both purchase rows are clicked with no prices loaded; neither click may grant premium.
        activity.findViewById(R.id.llInApp).performClick();
        activity.findViewById(R.id.llSubs).performClick();
        // Runs any posted purchase result before the flags and the finishing state are read.
        ShadowLooper.idleMainLooper();
        assertFalse(CacheBase.getInstance().getBoolean("ISREMOVEAD", false));
        assertFalse(CacheBase.getInstance().getBoolean("IsBilling1", false));
        assertFalse(activity.isFinishing());

        // Contact opens the mail chooser.
        activity.findViewById(R.id.btnContact).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real mail intent in EXTRA_INTENT, so the test unwraps it to
        // check the action, the first recipient and the subject.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
