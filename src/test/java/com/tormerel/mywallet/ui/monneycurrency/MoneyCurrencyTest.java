/*
 * Robolectric tests of the currency picker. MoneyUtils formats amounts from the cached symbol and
 * digits. MoneyCurrencyActivity loads its currency list through an AsyncTask, whose background
 * step the tests hold in a PausedExecutorService and run when they choose. Picking a row stores
 * the currency in CacheBase, which changes later formatMoney results.
 */
package com.tormerel.mywallet.ui.monneycurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.common.MoneyUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoneyCurrencyTest {
    @Rule
    public TestState state = new TestState();

    /**
     * Measuring with unspecified specs and laying out at 1080 × 6000 makes the RecyclerView bind
     * its rows, so view holders can be found by position.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rcvMonneyCurrency);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvName))
                .getText().toString();
    }

    @Test
    public void pickingACurrencyChangesTheSymbolOfEveryAmount() {
        CacheBase.getInstance().putString("currency_symbol", "$");
        CacheBase.getInstance().putInt("currency_digits", 2);
        // Two digits and the symbol after the amount give 1,234.50 $, and convertMoney parses that
        // string back to 1234.5.
        assertEquals("1,234.50 $", MoneyUtils.getInstance().formatMoney(1234.5));
        // a formatted amount reads back as the same amount
        assertEquals(1234.5, MoneyUtils.convertMoney(MoneyUtils.getInstance().formatMoney(1234.5)), 0.001);

        // The list loads in the background: run that load, then hand its result to the screen.
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask background work goes to the paused executor. runAll then executes the load,
        // and idleMainLooper delivers its result to the screen; without both steps the list stays
        // empty.
        ShadowPausedAsyncTask.overrideExecutor(background);
        MoneyCurrencyActivity activity = Robolectric.buildActivity(MoneyCurrencyActivity.class).setup().get();
        background.runAll();
        ShadowLooper.idleMainLooper();
        assertTrue(list(activity).getAdapter().getItemCount() > 50);

        EditText search = activity.findViewById(R.id.edtCurrency);
        // a search matching nothing empties the list; accents in the query are ignored
        search.setText("zzz");
        assertEquals(0, list(activity).getAdapter().getItemCount());
        // The accented query matches exactly one currency.
        search.setText("dóng");
        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Vietnamese Dong", name(list, 0));

        // Clicking the row stores the code VND and closes the screen with RESULT_OK. After that,
        // formatMoney uses the new currency's format and no longer shows $.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("VND", CacheBase.getInstance().getString("currency_code"));
        assertEquals("1,234.5 ₫", MoneyUtils.getInstance().formatMoney(1234.5));
        assertFalse(MoneyUtils.getInstance().formatMoney(10).contains("$"));
    }

    @Test
    public void theListLoadingAfterTheScreenIsGoneEndsWithoutAList() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The fragment is never attached to an activity; its load still runs, and get() returns
        // null from it.
        MoneyCurrencyFragment detached = new MoneyCurrencyFragment();
        detached.loadTask.execute();
        background.runAll();
        assertNull(detached.loadTask.get());
    }
}
