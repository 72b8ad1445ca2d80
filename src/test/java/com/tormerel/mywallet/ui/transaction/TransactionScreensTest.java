/*
 * Robolectric tests that drive the transaction form end to end. The amount is set through the
 * calculator, the category through the picker and its add-category screen, the wallet through the
 * part manager and the date through a DatePickerDialog. Saving, editing, validation, premium gates
 * and category deletion are checked as well. Each child screen is reached by clicking a field,
 * taking the started activity with startNext, working it by view id or key tag, and handing its
 * result back with returnResult. Stored rows are read straight from the database classes, and each
 * EventAddTransaction on the default EventBus raises a counter the tests check.
 */
package com.tormerel.mywallet.ui.transaction;

import static com.tormerel.mywallet.TestState.laidOut;
import static com.tormerel.mywallet.TestState.returnResult;
import static com.tormerel.mywallet.TestState.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tormerel.mywallet.MainActivity;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.caculator.CalculatorActivity;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.db.CommonValueDB;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.events.EventAddTransaction;
import com.tormerel.mywallet.model.CommonValue;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.main.transactions.MoneyOverviewFragment;
import com.tormerel.mywallet.ui.premium.UpdatePremiumV2Activity;
import com.tormerel.mywallet.ui.transaction.category.AddCategoryActivity;
import com.tormerel.mywallet.ui.transaction.category.add_new_category.AddNewCategoryActivity;
import com.tormerel.mywallet.ui.transaction.mangerpart.ManagerPartActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionScreensTest {
    /**
     * Wallet id passed by newForm. Records saved in these tests carry it, and the form shows the
     * name "Wallet" for it.
     */
    private static final String WALLET = "ae448eb4-689a-11e8-adc0-fa7ae01bbebc";

    @Rule
    public TestState state = new TestState();

    private BaseActivity host;
    /**
     * Count of EventAddTransaction events seen since openHost registered this test. JUnit builds a
     * fresh instance for each test, so the count starts at 0.
     */
    private int added;

    /**
     * EventBus's default POSTING mode runs this on the posting thread during post, so the count is
     * already updated when the save click returns.
     */
    @Subscribe
    public void onAdded(EventAddTransaction event) {
        added++;
    }

    @Before
    public void openHost() {
        // A plain BaseActivity serves as the launcher: newForm and startWithRecord start the form
        // from it.
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Registration requires this class to have a @Subscribe method, which onAdded supplies.
        EventBus.getDefault().register(this);
    }

    private static String shown(Activity activity, int id) {
        // EditText extends TextView, so this also reads the note field.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The category list of the picker's current tab. */
    private static RecyclerView categoryList(AddCategoryActivity picker) {
        ViewPager pager = picker.findViewById(R.id.viewPagerCategory);
        // An exact 720×4000 measure and layout give the pager real page positions and make each
        // page tall enough for its rows to be bound.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 4000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager places pages side by side and scrolls to the current one, so the page on
            // screen is the child whose left edge minus the scroll is 0.
            if (page.getLeft() - pager.getScrollX() == 0) {
                return laidOut((RecyclerView) page.findViewById(R.id.rcvCategory));
            }
        }
        throw new AssertionError("no page shown");
    }

    private static View categoryRow(AddCategoryActivity picker, String name) {
        RecyclerView list = categoryList(picker);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Assumes every position is bound after the tall layout.
            // findViewHolderForAdapterPosition gives null for an unbound position, and .itemView
            // would then throw.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView nameView = row.findViewById(R.id.tvName);
            // Rows without a tvName are skipped and the first name match wins. Null means no row
            // has that name, which the delete test relies on.
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private void enterAmount(AddTransactionActivity form, String... keys) {
        // Clicking the amount opens CalculatorActivity. Its keys are pressed and its result is fed
        // back, after which the form shows the formatted amount.
        form.findViewById(R.id.tvTransAmount).performClick();
        CalculatorActivity calculator = startNext(form, CalculatorActivity.class);
        press(calculator, keys);
        returnResult(form, calculator);
    }

    private static void press(CalculatorActivity calculator, String... keys) {
        View pad = calculator.findViewById(R.id.llKeys);
        for (String key : keys) {
            // Keys are found by a view tag equal to the label passed in, such as "x", "DEL" or
            // "DONE". An unknown label gives null, and the click throws.
            pad.findViewWithTag(key).performClick();
        }
    }

    private AddCategoryActivity openCategories(AddTransactionActivity form) {
        form.findViewById(R.id.tvTransCategory).performClick();
        return startNext(form, AddCategoryActivity.class);
    }

    private void pickPart(AddTransactionActivity form, String name) {
        form.findViewById(R.id.tvSelectPart).performClick();
        ManagerPartActivity parts = startNext(form, ManagerPartActivity.class);
        RecyclerView list = laidOut((RecyclerView) parts.findViewById(R.id.rcvPart));
        // Every row whose name matches is clicked, not only the first, and the result is handed
        // back after the loop.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.tvName)).getText().toString())) {
                row.performClick();
            }
        }
        returnResult(form, parts);
    }

    private AddTransactionActivity newForm(int type) {
        // The type passed is not the stored one: in the expense test newForm(1) saves a record of
        // type 0.
        AddTransactionActivity.start(host, WALLET, type);
        return startNext(host, AddTransactionActivity.class);
    }

    private static List<Record> records() {
        // Reads every stored record with raw SQL, so the count includes records a test inserted
        // itself.
        return RecordDB.getInstance().getAll("SELECT * FROM Record");
    }

    @Test
    public void expenseIsAddedWithCalculatorBuiltInCategoryDateAndAnotherWallet() {
        // A second wallet, so the part picker has one to choose besides the default.
        Compartment savings = new Compartment();
        savings.setCompartmentID("savings");
        savings.setName("Savings");
        savings.setType(0);
        savings.setSort(3);
        CompartmentDB.getInstance().insert(savings);

        AddTransactionActivity form = newForm(1);
        assertEquals("Wallet", shown(form, R.id.tvSelectPart));
        // 1250 × 2 = 2500.
        enterAmount(form, "1", "2", "5", "0", "x", "2", "DONE");
        assertEquals(MoneyUtils.getInstance().formatMoney(2500), shown(form, R.id.tvTransAmount));

        AddCategoryActivity picker = openCategories(form);
        // This form opens the picker on tab 0, the tab that holds Food.
        assertEquals(0, ((ViewPager) picker.findViewById(R.id.viewPagerCategory)).getCurrentItem());
        categoryRow(picker, "Food").performClick();
        returnResult(form, picker);
        assertEquals("Food", shown(form, R.id.tvTransCategory));
        // Once an expense category is picked, the amount is drawn in red.
        assertEquals(ContextCompat.getColor(form, R.color.red), ((TextView) form.findViewById(R.id.tvTransAmount)).getCurrentTextColor());

        pickPart(form, "Savings");
        assertEquals("Savings", shown(form, R.id.tvSelectPart));

        form.findViewById(R.id.tvTransDate).performClick();
        // The dialog appears only after the main looper runs, so the looper is idled before the
        // latest dialog is read. It is idled again after OK so the chosen date reaches the form.
        ShadowLooper.idleMainLooper();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 10 is shown and stored as 11.
        datePicker.updateDate(2026, 10, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2026-11-05", shown(form, R.id.tvTransDate));
        ((EditText) form.findViewById(R.id.edtTransNote)).setText("Lunch");

        form.findViewById(R.id.fab).performClick();
        assertTrue(form.isFinishing());
        // Exactly one add event, so the save posts once.
        assertEquals(1, added);
        List<Record> stored = records();
        assertEquals(1, stored.size());
        Record record = stored.get(0);
        // Type 0 and the calculator's 2500 are stored. The icon comes with the built-in Food
        // category, and the wallet id comes from the part picked.
        assertEquals(0, record.getType());
        assertEquals(2500, record.getAmount(), 0);
        assertEquals("Food", record.getCategoryName());
        assertEquals("food.png", record.getCategoryIcon());
        assertEquals("savings", record.getCompartmentID());
        assertEquals("2026-11-05", DateUtils.formatDate(record.getDate(), "yyyy-MM-dd"));
        assertEquals("Lunch", record.getNote());
    }

    @Test
    public void incomeIsAddedFromTheMainScreenWithANewCategory() throws Exception {
        CacheBase.getInstance().putBoolean("Setting_FIRT", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        MoneyOverviewFragment wallet = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MoneyOverviewFragment) {
                wallet = (MoneyOverviewFragment) fragment;
            }
        }
        wallet.getView().findViewById(R.id.fabCollect).performClick();
        AddTransactionActivity form = startNext(main, AddTransactionActivity.class);
        enterAmount(form, "3", "0", "0", "DONE");

        // Collect opens the picker on the income side; its last row adds a category.
        AddCategoryActivity picker = openCategories(form);
        // Index 1 of the category pager: the income side.
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.viewPagerCategory)).getCurrentItem());
        RecyclerView incomes = categoryList(picker);
        // The last adapter position of the income list is the add row.
        incomes.findViewHolderForAdapterPosition(incomes.getAdapter().getItemCount() - 1).itemView.performClick();
        AddNewCategoryActivity newCategory = startNext(picker, AddNewCategoryActivity.class);

        // A nameless category is refused.
        newCategory.findViewById(R.id.fab).performClick();
        assertFalse(newCategory.isFinishing());
        assertEquals(newCategory.getString(R.string.valid_category_name), ShadowToast.getTextOfLatestToast());
        // A refused save writes no CommonValue row.
        assertEquals(0, CommonValueDB.getInstance().getAll("SELECT * FROM CommonValue").size());

        ((EditText) newCategory.findViewById(R.id.edtCategoryName)).setText("Freelance");
        // The icon's adapter position is taken as the index of gift.png in the categoryicon asset
        // folder, so this depends on the list showing the assets in AssetManager order.
        int gift = Arrays.asList(newCategory.getAssets().list("categoryicon")).indexOf("gift.png");
        laidOut((RecyclerView) newCategory.findViewById(R.id.rcvIcon)).findViewHolderForAdapterPosition(gift).itemView.performClick();
        newCategory.findViewById(R.id.fab).performClick();
        List<CommonValue> values = CommonValueDB.getInstance().getAll("SELECT * FROM CommonValue");
        assertEquals(1, values.size());
        // The new category is stored as a CommonValue: type 1 from the income tab, its name in
        // data and its icon file in more.
        assertEquals(1, values.get(0).getType());
        assertEquals("Freelance", values.get(0).getData());
        assertEquals("gift.png", values.get(0).getMore());
        // Handing the result back lets the picker's list include Freelance before it is searched.
        returnResult(picker, newCategory);

        categoryRow(picker, "Freelance").performClick();
        returnResult(form, picker);
        form.findViewById(R.id.fab).performClick();
        assertTrue(form.isFinishing());
        Record record = records().get(0);
        // Type 1 for income, 300 from the calculator, and the main screen's wallet, which is
        // WALLET.
        assertEquals(1, record.getType());
        assertEquals(300, record.getAmount(), 0);
        assertEquals("Freelance", record.getCategoryName());
        assertEquals("gift.png", record.getCategoryIcon());
        assertEquals(WALLET, record.getCompartmentID());

        // The wallet's month view and the overview count it.
        ShadowLooper.idleMainLooper();
        RecyclerView month = laidOut((RecyclerView) wallet.getView().findViewById(R.id.rcvMainMoney));
        // Row 1 of the wallet list and, after switching to tab 0, row 0 of the dashboard both show
        // the 300 under tvLoanOverview.
        assertEquals(MoneyUtils.getInstance().formatMoney(300),
                ((TextView) month.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvLoanOverview)).getText().toString());
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        RecyclerView overview = laidOut((RecyclerView) main.findViewById(R.id.rcvDashboard));
        assertEquals(MoneyUtils.getInstance().formatMoney(300),
                ((TextView) overview.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvLoanOverview)).getText().toString());
    }

    @Test
    public void recordIsEdited() {
        Record old = new Record();
        old.setRecordID("r1");
        old.setType(0);
        old.setAmount(40);
        old.setCategoryName("Food");
        old.setCategoryIcon("food.png");
        old.setCompartmentID(WALLET);
        old.setDate(new Date());
        old.setNote("Lunch");
        // Inserted directly, so the form has to load it by id.
        RecordDB.getInstance().insert(old);

        AddTransactionActivity.startWithRecord(host, "r1", false);
        AddTransactionActivity form = startNext(host, AddTransactionActivity.class);
        // Opened with a record id, the form titles itself edit_record and fills the category,
        // amount and note from the record.
        assertEquals(form.getString(R.string.edit_record), form.getTitle().toString());
        assertEquals("Food", shown(form, R.id.tvTransCategory));
        assertEquals(MoneyUtils.getInstance().formatMoney(40), shown(form, R.id.tvTransAmount));
        assertEquals("Lunch", shown(form, R.id.edtTransNote));

        // The calculator result replaces the old 40 rather than adding to it, giving 75.
        enterAmount(form, "7", "5", "DONE");
        ((EditText) form.findViewById(R.id.edtTransNote)).setText("Dinner");
        form.findViewById(R.id.fab).performClick();
        assertTrue(form.isFinishing());
        List<Record> stored = records();
        // Still one row with id r1: saving an edit updates the record instead of inserting a new
        // one, and the untouched category stays Food.
        assertEquals(1, stored.size());
        assertEquals("r1", stored.get(0).getRecordID());
        assertEquals(75, stored.get(0).getAmount(), 0);
        assertEquals("Dinner", stored.get(0).getNote());
        assertEquals("Food", stored.get(0).getCategoryName());
    }

    @Test
    public void aRecordOfADeletedWalletOpensInTheFirstWallet() {
        Record old = new Record();
        old.setRecordID("r2");
        old.setAmount(40);
        old.setCategoryName("Food");
        // No wallet with id "deleted" exists, so the form falls back to the one named "Wallet".
        old.setCompartmentID("deleted");
        old.setDate(new Date());
        RecordDB.getInstance().insert(old);

        AddTransactionActivity.startWithRecord(host, "r2", false);
        AddTransactionActivity form = startNext(host, AddTransactionActivity.class);
        assertEquals("Food", shown(form, R.id.tvTransCategory));
        assertEquals("Wallet", shown(form, R.id.tvSelectPart));
    }

    @Test
    public void saveIsRefusedWithoutAmountOrCategory() {
        AddTransactionActivity form = newForm(1);
        // An empty form is refused on the amount first.
        form.findViewById(R.id.fab).performClick();
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.valid_amout_record), ShadowToast.getTextOfLatestToast());

        enterAmount(form, "5", "DONE");
        // With 5 entered, the next check is the category: a toast appears and the category label
        // turns red.
        form.findViewById(R.id.fab).performClick();
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.valid_pick_category_record), ShadowToast.getTextOfLatestToast());
        assertEquals(ContextCompat.getColor(form, R.color.red), ((TextView) form.findViewById(R.id.tvTransCategory)).getCurrentTextColor());
        // Neither refused save stores a row or posts an event.
        assertEquals(0, records().size());
        assertEquals(0, added);
    }

    @Test
    public void photosAndNoBannerNeedPremium() {
        AddTransactionActivity form = newForm(1);
        // Without premium, the lock (imageView28) and the ad banner are visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.imageView28).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.adView).getVisibility());
        // Choosing an album photo brings up an upgrade dialog; its positive button starts
        // UpdatePremiumV2Activity.
        form.findViewById(R.id.ivSelectAlbum).performClick();
        MaterialDialog upgrade = (MaterialDialog) ShadowDialog.getLatestDialog();
        upgrade.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(UpdatePremiumV2Activity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // Premium set by the test: no lock, no banner, and the camera goes on to ask its permission.
        CacheBase.getInstance().putBoolean("IsBilling1", true);
        // A new form is opened so the premium flag is read afresh.
        form = newForm(1);
        assertEquals(View.GONE, form.findViewById(R.id.imageView28).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.adView).getVisibility());
        form.findViewById(R.id.ivSelectCam).performClick();
        // Robolectric records permission requests, so the first requested entry shows the camera
        // went on to ask.
        assertEquals(android.Manifest.permission.CAMERA,
                shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void calculatorWorksLeftToRightAndReturnsGroupedResult() {
        // Opened directly with a title and a starting value of "0". The class name is set under
        // the app package so Robolectric can resolve the activity.
        Intent intent = new Intent().putExtra("title_activity", "Enter amount").putExtra("value_calculator", "0");
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class,
                intent.setClassName("com.tormerel.mywallet", CalculatorActivity.class.getName())).setup().get();
        assertEquals("Enter amount", calculator.getTitle().toString());
        assertEquals("0", shown(calculator, R.id.tvResult));

        // Evaluated strictly left to right: 7 + 3 = 10, then × 2 = 20, not 13.
        press(calculator, "7", "+", "3", "x", "2", "=");
        assertEquals("20", shown(calculator, R.id.tvResult));
        // A second operator replaces the first; DEL drops the last digit; "." only once.
        press(calculator, "-", "+", "1", "5", "DEL", ".", "5", ".", "=");
        assertEquals("21.5", shown(calculator, R.id.tvResult));
        // Dividing by zero is refused and keeps what was there.
        press(calculator, "\u00f7", "0", "=");
        assertEquals(calculator.getString(R.string.calculator_divide_zero), ShadowToast.getTextOfLatestToast());
        assertEquals("21.5 \u00f7", shown(calculator, R.id.tvExpression));
        // C resets the result to 0 and empties the expression.
        press(calculator, "C");
        assertEquals("0", shown(calculator, R.id.tvResult));
        assertEquals("", shown(calculator, R.id.tvExpression));

        // 1250 × 3 = 3750. DONE finishes with RESULT_OK and returns the result as a grouped
        // string, "3,750".
        press(calculator, "1", "2", "5", "0", "x", "3", "DONE");
        assertTrue(calculator.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(calculator).getResultCode());
        assertEquals("3,750", shadowOf(calculator).getResultIntent().getStringExtra("result_calculator"));
    }

    @Test
    public void userCategoryCanBeDeletedBuiltInOnesCannot() {
        // A user category of type 0 stored as a CommonValue. Built-in ones such as Food are not in
        // that table, as the income test's empty count shows.
        CommonValue mine = new CommonValue();
        mine.setCommonValueID("c1");
        mine.setType(0);
        mine.setData("Coffee");
        mine.setMore("food.png");
        CommonValueDB.getInstance().insert(mine);
        // With no extras, the picker opens on its default tab, which here shows both Food and
        // Coffee.
        Intent intent = new Intent().setClassName("com.tormerel.mywallet", AddCategoryActivity.class.getName());
        AddCategoryActivity picker = Robolectric.buildActivity(AddCategoryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // Built-in categories get no delete icon; user categories do.
        assertEquals(View.GONE, categoryRow(picker, "Food").findViewById(R.id.ivDelete).getVisibility());
        View delete = categoryRow(picker, "Coffee").findViewById(R.id.ivDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming removes the CommonValue row, and after idling, the list no longer shows
        // Coffee.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, CommonValueDB.getInstance().getAll("SELECT * FROM CommonValue").size());
        assertNull(categoryRow(picker, "Coffee"));
    }
}
