/*
 * Robolectric test of the wallet's month view on the main screen's pager, using the records of
 * MoneyFixture. It finds the wallet's MoneyOverviewFragment and checks the list rows: the month
 * switcher, totals, expense and income pies, then day headers, each followed by its records. It
 * steps between months and follows the intents that rows and buttons start. After writing records
 * straight to the database it posts EventAddTransaction, so the fragment reloads before the rows
 * are read again.
 */
package com.tormerel.mywallet.ui.main.transactions;

import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.MONEY;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.layout;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.money;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.row;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tormerel.mywallet.MainActivity;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.events.EventAddTransaction;
import com.tormerel.mywallet.ui.main.overview.detailmoney.DetailListMoneyOverviewActivity;
import com.tormerel.mywallet.ui.remain.RemainActivity;
import com.tormerel.mywallet.ui.transaction.AddTransactionActivity;
import com.tormerel.mywallet.ui.transaction.ListTransactionActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MoneyOverviewTest {
    @Rule
    public TestState state = new TestState();

    @Test
    public void theMonthViewShowsTheMonthsRecordsByDayWithTotalsPiesAndSwitcher() {
        MoneyFixture.fill();
        // The main screen, past the first setup; the wallet is the first compartment's page.
        CacheBase.getInstance().putBoolean("Setting_FIRT", true);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) host.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        layout(host);
        MoneyOverviewFragment fragment = null;
        // The pager keeps several MoneyOverviewFragment pages, so the wallet's page is picked by
        // its CompartmentID argument.
        for (Fragment page : host.getSupportFragmentManager().getFragments()) {
            if (page instanceof MoneyOverviewFragment && MONEY.equals(page.getArguments().getString("CompartmentID"))) {
                fragment = (MoneyOverviewFragment) page;
            }
        }
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rcvMainMoney);

        // switcher, totals, expense pie, income pie, then the 2nd (Salary) and the 1st (Food)
        assertEquals(8, list.getAdapter().getItemCount());
        // This month in the wallet: income 500, expense 30, so 500 − 30 = 470 remains.
        assertEquals(host.getString(R.string.this_month), text(list, 0, R.id.tvTime));
        assertEquals(money(500), text(list, 1, R.id.tvLoanOverview));
        assertEquals(money(30), text(list, 1, R.id.tvPaidOverView));
        assertEquals(money(470), text(list, 1, R.id.tvRemainOverView));
        // The expense pie prints its total with a minus sign and has one detail line, since Food
        // is the only expense.
        assertEquals("-" + money(30), text(list, 2, R.id.tvTotalExpense));
        assertEquals(1, ((LinearLayout) row(list, 2).findViewById(R.id.llDetails)).getChildCount());
        assertEquals("+" + money(500), text(list, 3, R.id.tvTotal));
        // Row 4 is the header of the 2nd and carries that day's sum, and row 5 is its Salary; the
        // 1st follows, with Food at row 7.
        assertEquals(money(500), text(list, 4, R.id.tvTotalAmount));
        assertEquals("Salary", text(list, 5, R.id.tvTitle));
        assertEquals("Food", text(list, 7, R.id.tvTitle));

        // The previous month holds the rent alone.
        row(list, 0).findViewById(R.id.ivLeft).performClick();
        layout(host);
        // Last month has one day with one record, so the list shrinks to 6 rows, with Rent at 5.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(money(200), text(list, 1, R.id.tvPaidOverView));
        assertEquals("Rent", text(list, 5, R.id.tvTitle));

        // Its totals row opens the month list on that month.
        row(list, 1).performClick();
        // The totals row opens ListTransactionActivity with the compartment, and the shown month
        // as a Gson date under dateSelected; only the month is compared.
        Intent months = shadowOf(host).getNextStartedActivity();
        assertEquals(ListTransactionActivity.class.getName(), months.getComponent().getClassName());
        assertEquals(MONEY, months.getStringExtra("CompartmentID"));
        Calendar shown = Calendar.getInstance();
        shown.setTime(GsonHelper.createGson().fromJson(months.getStringExtra("dateSelected"), Date.class));
        Calendar last = Calendar.getInstance();
        last.setTime(MoneyFixture.day(1, 10, 8));
        assertEquals(last.get(Calendar.MONTH), shown.get(Calendar.MONTH));

        // View all on the expense pie opens the per-type list with Type_View 0, which lists
        // expenses.
        row(list, 2).findViewById(R.id.tvViewAll).performClick();
        Intent all = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailListMoneyOverviewActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(0, all.getIntExtra("Type_View", -1));
        assertEquals(MONEY, all.getStringExtra("CompartmentID"));

        // A record row opens that record by RecordID.
        row(list, 5).performClick();
        assertEquals("rent", shadowOf(host).getNextStartedActivity().getStringExtra("RecordID"));

        // A balance adjustment ("-2") shows after its event and is deleted after a confirmation.
        row(list, 0).findViewById(R.id.ivRight).performClick();
        // The right arrow returns to this month before the adjustment of 25 on the 20th is
        // written. The event then makes the fragment reload, adding the adjustment's rows and
        // raising income to 500 + 25 = 525.
        MoneyFixture.add("adjust", MONEY, 1, "-2", 25, MoneyFixture.day(0, 2, 20));
        EventBus.getDefault().post(new EventAddTransaction());
        layout(host);
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals(host.getString(R.string.init_remain_amout), text(list, 5, R.id.tvTitle));
        assertEquals(money(525), text(list, 1, R.id.tvLoanOverview));
        // Deleting takes the dialog's positive button; the list goes back to 8 rows and the
        // database no longer has the record.
        row(list, 5).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        layout(host);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(0, RecordDB.getInstance().getAll("SELECT * FROM [Record] WHERE RecordID = 'adjust'").size());

        // The menu: expense, collect and adjust.
        fragment.getView().findViewById(R.id.fabExpense).performClick();
        Intent add = shadowOf(host).getNextStartedActivity();
        assertEquals(AddTransactionActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("Type", -1));
        fragment.getView().findViewById(R.id.fabCollect).performClick();
        assertEquals(2, shadowOf(host).getNextStartedActivity().getIntExtra("Type", -1));
        fragment.getView().findViewById(R.id.fabAdjustMoney).performClick();
        Intent adjust = shadowOf(host).getNextStartedActivity();
        assertEquals(RemainActivity.class.getName(), adjust.getComponent().getClassName());
        assertEquals(MONEY, adjust.getStringExtra("ID_COMPARTMENT"));

        // A record at midnight on the month's first day counts in the month.
        MoneyFixture.add("tea", MONEY, 0, "Tea", 5, MoneyFixture.day(0, 1, 0));
        // Tea at 0 o'clock on the 1st is the month's first instant, and counting it makes expenses
        // 30 + 5 = 35.
        EventBus.getDefault().post(new EventAddTransaction());
        layout(host);
        assertEquals(money(35), text(list, 1, R.id.tvPaidOverView));
    }
}
