/*
 * Robolectric tests of the money overview screens: one screen lists each compartment's balance
 * with statistics for a period, and a per-type list sits behind it. Each test fills MoneyFixture's
 * five records in the wallet and the bank over this month and last, then opens a screen. It drives
 * the rows through three helpers, and each helper clicks, confirms and lays the activity out again
 * so the RecyclerView rebinds before the next text is read. pickRange only works after pickPeriod
 * has chosen the custom range, because it looks up the picker that this choice shows.
 */
package com.tormerel.mywallet.ui.main.overview.detailmoney;

import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.BANK;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.MONEY;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.day;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.layout;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.money;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.row;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.tormerel.mywallet.MainActivity;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.ui.daterange.DateRangePickerFragment;
import com.tormerel.mywallet.ui.main.transactions.MoneyFixture;
import com.tormerel.mywallet.ui.transaction.DetailListTransactionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailMoneyOverviewTest {
    @Rule
    public TestState state = new TestState();

    /**
     * Opens the single-choice period dialog from the row at position, selects period and confirms.
     * The tests use index 0 for all time, 3 for this month and 5 for the custom range, and
     * choosing 5 also shows the range picker that pickRange fills. The final layout lets the list
     * rebind with the new period before any row is read.
     */
    private static void pickPeriod(Activity activity, RecyclerView list, int position, int period) {
        row(list, position).performClick();
        // The dialog is taken as the latest one shown, so the row click just before must be what
        // opened it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(period);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        layout(activity);
    }

    /**
     * Same steps as pickPeriod, for the multi-choice compartment dialog. Indices follow the
     * compartment order, where the tests use 0 for the wallet and 1 for the bank. The given
     * indices replace the earlier selection, so passing 0 and 1 chooses both.
     */
    private static void pickCompartments(Activity activity, RecyclerView list, int position, Integer... indices) {
        row(list, position).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndices(indices);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        layout(activity);
    }

    /** The custom range: the picker dialog of the host fragment, from one day to another. */
    private static void pickRange(Activity activity, Fragment host, Date from, Date to) {
        // The picker is found by tag in the host's child fragment manager, so host must be the
        // fragment holding the list; after a recreation it must be the new one.
        DateRangePickerFragment picker = (DateRangePickerFragment) host.getChildFragmentManager()
                .findFragmentByTag("dateRangePickerFragment");
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based like the month of DatePicker.updateDate, so the fields pass
        // straight through.
        calendar.setTime(from);
        ((DatePicker) picker.getView().findViewById(R.id.start_date_picker)).updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        calendar.setTime(to);
        ((DatePicker) picker.getView().findViewById(R.id.end_date_picker)).updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The set button applies the range and closes the picker.
        picker.getView().findViewById(R.id.but_set_time_range).performClick();
        layout(activity);
    }

    @Test
    public void theWalletsScreenShowsEachWalletAndTheStatisticsOfTheChosenWalletsAndPeriod() {
        // Remaining balance is income minus expense per compartment, which the first rows check.
        MoneyFixture.fill();
        // The overview's wallet row on the main screen opens it.
        CacheBase.getInstance().putBoolean("Setting_FIRT", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        layout(main);
        // Row 0 of the dashboard is the wallet overview. Its click only records the next activity,
        // so the test builds DetailMoneyOverviewActivity itself from that intent.
        row((RecyclerView) main.findViewById(R.id.rcvDashboard), 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailMoneyOverviewActivity.class.getName(), intent.getComponent().getClassName());
        DetailMoneyOverviewActivity activity = Robolectric.buildActivity(DetailMoneyOverviewActivity.class, intent).setup().get();
        layout(activity);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rcvDetail);

        // total, Wallet, Bank, picker, period, totals, expense pie, income pie; all time at first
        assertEquals(8, list.getAdapter().getItemCount());
        // Wallet 500 − 30 − 200 = 270, bank 40 − 7 = 33, together 303.
        assertEquals(money(303), text(list, 0, R.id.tvTotalRemain));
        assertEquals("Wallet", text(list, 1, R.id.tvName));
        assertEquals(money(270), text(list, 1, R.id.tvRemain));
        assertEquals(money(33), text(list, 2, R.id.tvRemain));
        assertEquals(activity.getString(R.string.all_time), text(list, 4, R.id.tvTime));
        // All time: income 500 + 40 = 540, expenses 30 + 200 + 7 = 237.
        assertEquals(money(540), text(list, 5, R.id.tvLoanOverview));
        assertEquals(money(237), text(list, 5, R.id.tvPaidOverView));

        // Period 3 is this month, and the choice is saved under SAVE_DISPLAY_MONEY_INDEX. Both
        // compartments then give income 500 and expenses 30 + 7 = 37.
        pickPeriod(activity, list, 4, 3);
        assertEquals(3, CacheBase.getInstance().getInt("SAVE_DISPLAY_MONEY_INDEX", -1));
        assertEquals(activity.getString(R.string.this_month), text(list, 4, R.id.tvTime));
        assertEquals(money(500), text(list, 5, R.id.tvLoanOverview));
        assertEquals(money(37), text(list, 5, R.id.tvPaidOverView));

        // The left arrow steps the month back, where only rent 200 and interest 40 fall.
        row(list, 4).findViewById(R.id.ivLeft).performClick();
        layout(activity);
        assertEquals(money(40), text(list, 5, R.id.tvLoanOverview));
        assertEquals(money(200), text(list, 5, R.id.tvPaidOverView));

        // The bank alone, still last month.
        pickCompartments(activity, list, 3, 1);
        // With the bank alone the picker row shows its name; last month it has interest 40 and no
        // expense.
        assertEquals("Bank", text(list, 3, R.id.tvTitle));
        assertEquals(money(40), text(list, 5, R.id.tvLoanOverview));
        assertEquals(money(0), text(list, 5, R.id.tvPaidOverView));

        // A custom range from last month's 10th to this month's 1st: both bank records.
        pickPeriod(activity, list, 4, 5);
        // Both dates are at 0 o'clock, yet the fees on this month's 1st at 15 o'clock count, so
        // the range takes in the whole end day. Interest on the 10th at 10 o'clock is inside the
        // range as well.
        pickRange(activity, fragment, day(1, 10, 0), day(0, 1, 0));
        // The period row shows the two formatted dates joined by an arrow.
        assertEquals(DateUtils.formatDate(day(1, 10, 0)) + " -> " + DateUtils.formatDate(day(0, 1, 0)),
                text(list, 4, R.id.tvTime));
        assertEquals(money(40), text(list, 5, R.id.tvLoanOverview));
        assertEquals(money(7), text(list, 5, R.id.tvPaidOverView));

        // All time again, for the bank.
        pickPeriod(activity, list, 4, 0);
        // All time gives the same sums as the range, since the bank holds no other records.
        assertEquals(money(40), text(list, 5, R.id.tvLoanOverview));
        assertEquals(money(7), text(list, 5, R.id.tvPaidOverView));
    }

    @Test
    public void theListOfOneTypeFollowsItsWalletAndPeriodAndItsTotalsRowCarriesTheRecords() {
        MoneyFixture.fill();
        // As the month view's income "view all" opens it: this month, the wallet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailListMoneyOverviewActivity.class);
        // Type_View 1 lists incomes, timeFilterr 3 is this month, and Date_View carries the shown
        // day as Gson JSON.
        intent.putExtra("Type_View", 1);
        intent.putExtra("Date_View", GsonHelper.createGson().toJson(new Date()));
        intent.putExtra("CompartmentID", MONEY);
        intent.putExtra("timeFilterr", 3);
        DetailListMoneyOverviewActivity activity = Robolectric.buildActivity(DetailListMoneyOverviewActivity.class, intent).setup().get();
        layout(activity);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rcvDetail);

        // picker, period, totals, the 2nd, Salary
        assertEquals(5, list.getAdapter().getItemCount());
        // On this screen the compartment picker is row 0 and the period row 1, with the totals at
        // 2.
        assertEquals("Wallet", text(list, 0, R.id.tvTitle));
        assertEquals(activity.getString(R.string.this_month), text(list, 1, R.id.tvTime));
        assertEquals(money(500), text(list, 2, R.id.tvLoanOverview));
        assertEquals("Salary", text(list, 4, R.id.tvTitle));

        // The totals row hands its records to DetailListTransactionActivity as a Gson JSON list
        // under ListRecord. Reading it back needs a TypeToken because the list's element type is
        // erased.
        row(list, 2).performClick();
        Intent statistics = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailListTransactionActivity.class.getName(), statistics.getComponent().getClassName());
        List<Record> carried = GsonHelper.createGson().fromJson(statistics.getStringExtra("ListRecord"),
                new TypeToken<List<Record>>() {}.getType());
        assertNotNull(carried);
        // Only the salary is carried, because the food record is an expense and the bank is not
        // chosen.
        assertEquals(1, carried.size());
        assertEquals("salary", carried.get(0).getRecordID());

        // Both wallets, last month: the bank's interest.
        row(list, 1).findViewById(R.id.ivLeft).performClick();
        // The arrow moves to last month first, then both compartments are chosen, so the title
        // reads all_part and the bank's interest 40 is the only income.
        layout(activity);
        pickCompartments(activity, list, 0, 0, 1);
        assertEquals(activity.getString(R.string.all_part), text(list, 0, R.id.tvTitle));
        assertEquals(money(40), text(list, 2, R.id.tvLoanOverview));
        assertEquals("Interest", text(list, 4, R.id.tvTitle));

        // A custom range over both months holds both incomes; all time as well.
        pickPeriod(activity, list, 1, 5);
        // Last month's 10th through this month's 2nd holds interest 40 and salary 500 (9 o'clock
        // on the end day), 540 in all.
        pickRange(activity, fragment, day(1, 10, 0), day(0, 2, 0));
        assertEquals(money(540), text(list, 2, R.id.tvLoanOverview));
        pickPeriod(activity, list, 1, 5);
        // A one-day range on the 2nd keeps only the salary.
        pickRange(activity, fragment, day(0, 2, 0), day(0, 2, 0));
        assertEquals(money(500), text(list, 2, R.id.tvLoanOverview));
        pickPeriod(activity, list, 1, 0);
        assertEquals(money(540), text(list, 2, R.id.tvLoanOverview));

        // A starting balance deleted from the list leaves the rows and the totals.
        MoneyFixture.add("adjust", MONEY, 1, "-2", 25, day(0, 2, 20));
        // The record is written straight to the database with no event, so choosing all time again
        // is what reloads the list; income rises to 540 + 25 = 565.
        pickPeriod(activity, list, 1, 0);
        assertEquals(money(565), text(list, 2, R.id.tvLoanOverview));
        // The "-2" category shows as init_remain_amout, and because it is dated the 20th it is the
        // newest row.
        assertEquals(activity.getString(R.string.init_remain_amout), text(list, 4, R.id.tvTitle));
        // Clicking that row asks for confirmation. After confirming, the record is gone, income
        // falls back to 540 and Salary is the newest row again.
        row(list, 4).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        layout(activity);
        assertEquals(money(540), text(list, 2, R.id.tvLoanOverview));
        assertEquals("Salary", text(list, 4, R.id.tvTitle));
    }

    @Test
    public void theRangePickerRecreatedByARotationClosesOnItsButton() {
        MoneyFixture.fill();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailListMoneyOverviewActivity.class);
        intent.putExtra("Type_View", 1);
        intent.putExtra("CompartmentID", MONEY);
        intent.putExtra("timeFilterr", 3);
        ActivityController<DetailListMoneyOverviewActivity> controller = Robolectric.buildActivity(DetailListMoneyOverviewActivity.class, intent).setup();
        layout(controller.get());
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Choosing the custom range shows the picker as a child fragment of the list's fragment.
        pickPeriod(controller.get(), (RecyclerView) fragment.getView().findViewById(R.id.rcvDetail), 1, 5);

        // recreate() runs the same teardown and rebuild as a rotation, so the fragment and its
        // child picker are new objects and are looked up again.
        controller.recreate();
        layout(controller.get());
        fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        pickRange(controller.get(), fragment, day(1, 10, 0), day(0, 2, 0));
        // The button must dismiss the rebuilt picker, leaving nothing under its tag, and still
        // apply the range: wallet incomes from last month's 10th through this month's 2nd are the
        // salary 500 alone.
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("dateRangePickerFragment"));
        assertEquals(money(500), text((RecyclerView) fragment.getView().findViewById(R.id.rcvDetail), 2, R.id.tvLoanOverview));
    }
}
