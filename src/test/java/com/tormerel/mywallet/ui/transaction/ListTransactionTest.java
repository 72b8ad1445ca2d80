/*
 * Robolectric tests of one wallet's month-by-month transaction list and of the statistics screen
 * that its totals row opens. Each test seeds records through MoneyFixture, or seeds none, then
 * launches ListTransactionActivity with a wallet id and, optionally, a JSON-encoded date. Rows are
 * then read by adapter position. Month lists are read through page, which switches the pager tab,
 * forces a layout and reaches into that tab's fragment. Each tap is checked by the intent it
 * starts, and that intent is then reused to launch the next screen.
 */
package com.tormerel.mywallet.ui.transaction;

import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.MONEY;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.layout;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.money;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.row;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.main.overview.detailmoney.DetailListMoneyOverviewActivity;
import com.tormerel.mywallet.ui.main.transactions.MoneyFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListTransactionTest {
    @Rule
    public TestState state = new TestState();

    /**
     * Returns the list of the given tab. setCurrentItem without a smooth scroll, followed by a
     * layout pass, makes the pager create that page. The fragment is then found by the tag
     * FragmentPagerAdapter gives its pages (pager view id plus item id), so this lookup works only
     * while item ids equal positions. If the page was never created, the lookup gives null and
     * getView throws.
     */
    private static RecyclerView page(ListTransactionActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(position, false);
        layout(activity);
        ListTransactionActivityFragment fragment = (ListTransactionActivityFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return (RecyclerView) fragment.getView().findViewById(R.id.rcvTransaction);
    }

    @Test
    public void theMonthListShowsNineMonthsAndEachMonthsRecordsByDayThenItsStatistics() {
        MoneyFixture.fill();
        Application app = RuntimeEnvironment.getApplication();
        BaseActivity overview = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // start only builds and fires an intent from the overview. The test takes that intent from
        // the shadow and builds the activity with it, so the screen reads exactly the extras start
        // wrote.
        ListTransactionActivity.start(overview, MONEY, new Date());
        Intent intent = shadowOf(overview).getNextStartedActivity();
        ListTransactionActivity activity = Robolectric.buildActivity(ListTransactionActivity.class, intent).setup().get();
        layout(activity);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(9, pager.getAdapter().getCount());
        // Nine tabs with this month at index 7 and last month at 6: indices 0 to 6 come before
        // this month, and index 8 comes after it.
        assertEquals(7, pager.getCurrentItem());
        assertEquals(app.getString(R.string.this_month), pager.getAdapter().getPageTitle(7));
        assertEquals(app.getString(R.string.last_month), pager.getAdapter().getPageTitle(6));

        // This month of the wallet: the totals row, then the 2nd (Salary) and the 1st (Food).
        RecyclerView list = page(activity, 7);
        // Row 0 holds the month totals, and records follow grouped under day headers, newest day
        // first: 1 totals row + 2 headers + 2 records = 5.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(money(500), text(list, 0, R.id.tvLoanOverview));
        assertEquals(money(30), text(list, 0, R.id.tvPaidOverView));
        // The remaining figure is the first figure less the second: 500 − 30 = 470.
        assertEquals(money(470), text(list, 0, R.id.tvRemainOverView));
        assertEquals("02", text(list, 1, R.id.tvDate));
        assertEquals("Salary", text(list, 2, R.id.tvTitle));
        // Row 3 is the header of the 1st, and its total is that day's net: −30 from the Food
        // record.
        assertEquals(money(-30), text(list, 3, R.id.tvTotalAmount));
        assertEquals("Food", text(list, 4, R.id.tvTitle));

        row(list, 4).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTransactionActivity.class.getName(), edit.getComponent().getClassName());
        // A record row passes its id under "RecordID"; "food" is the id the fixture gave that
        // record.
        assertEquals("food", edit.getStringExtra("RecordID"));

        // The totals row carries this month's records to the statistics screen.
        row(list, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailListTransactionActivity.class.getName(), detail.getComponent().getClassName());
        // ListRecord holds the month's records as JSON, so they are read back with the app's own
        // Gson and a TypeToken for the generic list type. The two records are the Salary and Food
        // rows checked below.
        List<Record> carried = GsonHelper.createGson().fromJson(detail.getStringExtra("ListRecord"),
                new TypeToken<List<Record>>() {}.getType());
        assertEquals(2, carried.size());

        // The captured intent launches the statistics screen, so the screen shows exactly the
        // carried records.
        DetailListTransactionActivity statistics = Robolectric.buildActivity(DetailListTransactionActivity.class, detail).setup().get();
        layout(statistics);
        RecyclerView rows = (RecyclerView) statistics.findViewById(R.id.rcvList);
        // Row 0 repeats the month totals, row 1 is the expense block (30) and row 2 holds a total
        // of 500. Record rows follow from index 3.
        assertEquals(money(500), text(rows, 0, R.id.tvLoanOverview));
        assertEquals(money(30), text(rows, 0, R.id.tvPaidOverView));
        assertEquals(money(30), text(rows, 1, R.id.tvTotalExpense));
        assertEquals(money(500), text(rows, 2, R.id.tvTotal));
        // Under the pies, each record of the month; a tap opens its editor.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("Salary", text(rows, 3, R.id.tvTitle));
        assertEquals(money(500), text(rows, 3, R.id.tvAmount));
        assertEquals("Food", text(rows, 4, R.id.tvDes));
        row(rows, 4).performClick();
        assertEquals("food", shadowOf(statistics).getNextStartedActivity().getStringExtra("RecordID"));
        // "View all" of the expenses opens the list of that month.
        row(rows, 1).findViewById(R.id.tvViewAll).performClick();
        Intent all = shadowOf(statistics).getNextStartedActivity();
        assertEquals(DetailListMoneyOverviewActivity.class.getName(), all.getComponent().getClassName());
        // Type_View 0 is what the expense block's View all sends. Date_View is a JSON date, and
        // only its month is compared because its day and time are not pinned.
        assertEquals(0, all.getIntExtra("Type_View", -1));
        Calendar month = Calendar.getInstance();
        month.setTime(GsonHelper.createGson().fromJson(all.getStringExtra("Date_View"), Date.class));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), month.get(Calendar.MONTH));

        // Last month's tab holds last month's record only.
        list = page(activity, 6);
        // Last month has three rows: totals, one day header and the Rent record, whose 200 shows
        // as paid.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Rent", text(list, 2, R.id.tvTitle));
        assertEquals(money(200), text(list, 0, R.id.tvPaidOverView));
    }

    @Test
    public void theMonthListOfADeletedWalletAndTheStatisticsWithoutRecordsOpenEmpty() {
        // Built by hand with no dateSelected extra, no fixture filled, and a wallet id that names
        // no stored wallet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListTransactionActivity.class);
        intent.putExtra("CompartmentID", "deleted");
        ListTransactionActivity activity = Robolectric.buildActivity(ListTransactionActivity.class, intent).setup().get();
        // Only the totals row: a month without records gets no day headers.
        assertEquals(1, page(activity, 7).getAdapter().getItemCount());

        // Started with no extras at all. The screen still lays out the totals row and the two
        // blocks, 3 rows in all, with 0 spent.
        DetailListTransactionActivity statistics = Robolectric.buildActivity(DetailListTransactionActivity.class).setup().get();
        layout(statistics);
        RecyclerView rows = (RecyclerView) statistics.findViewById(R.id.rcvList);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(money(0), text(rows, 0, R.id.tvPaidOverView));
    }

    @Test
    public void aRecordDeletedFromAMonthPageLeavesItAndItsTotals() {
        MoneyFixture.fill();
        // An extra record in the same wallet whose 25 raises the first figure from 500 to 525. It
        // is titled with the init_remain_amout string.
        MoneyFixture.add("adjust", MONEY, 1, "-2", 25, MoneyFixture.day(0, 2, 20));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListTransactionActivity.class);
        intent.putExtra("CompartmentID", MONEY);
        // dateSelected is a Gson JSON date; the current date selects this month's tab, index 7.
        intent.putExtra("dateSelected", GsonHelper.createGson().toJson(new Date()));
        ListTransactionActivity activity = Robolectric.buildActivity(ListTransactionActivity.class, intent).setup().get();
        RecyclerView list = page(activity, 7);
        assertEquals(money(525), text(list, 0, R.id.tvLoanOverview));
        // It sits at row 2, the first record under the newest day header.
        assertEquals(activity.getString(R.string.init_remain_amout), text(list, 2, R.id.tvTitle));

        // Tapping this row asks for confirmation in a MaterialDialog, rather than opening the
        // editor as the Food row does; the positive button deletes the record.
        row(list, 2).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Another layout pass lets the list rebind after the deletion before it is read.
        layout(activity);
        assertEquals(5, list.getAdapter().getItemCount());
        // The totals drop back by the 25 (525 − 25 = 500), and Salary moves up to row 2.
        assertEquals(money(500), text(list, 0, R.id.tvLoanOverview));
        assertEquals("Salary", text(list, 2, R.id.tvTitle));
    }
}
