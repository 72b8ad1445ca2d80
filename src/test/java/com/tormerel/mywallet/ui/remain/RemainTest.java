/*
 * Tests the balance adjustment screen, RemainActivity, opened on the MONEY compartment of
 * MoneyFixture. The user enters the real balance through the calculator and may pick a category.
 * The screen shows the difference from the stored balance as income or expense, and the save
 * button writes at most one Record and then finishes. A higher balance gives one income of the
 * difference and an equal one writes nothing; a lower one gives an expense in the picked category.
 * After saving, the stored remain amount equals the entered balance.
 */
package com.tormerel.mywallet.ui.remain;

import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.MONEY;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.layout;
import static com.tormerel.mywallet.ui.main.transactions.MoneyFixture.money;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.caculator.CalculatorActivity;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.events.EventAddTransaction;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.ui.main.transactions.MoneyFixture;
import com.tormerel.mywallet.ui.transaction.category.AddCategoryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemainTest {
    @Rule
    public TestState state = new TestState();

    /**
     * Counts EventAddTransaction posts on the default EventBus; it is registered before the screen
     * opens, so the count covers both opening and saving.
     */
    public static class Listener {
        public int events;

        @Subscribe
        public void onEvent(EventAddTransaction event) {
            events++;
        }
    }

    private static RemainActivity open() {
        // The ID_COMPARTMENT extra selects the compartment whose balance is adjusted;
        // MoneyFixture.layout is applied before any click.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemainActivity.class);
        intent.putExtra("ID_COMPARTMENT", MONEY);
        RemainActivity activity = Robolectric.buildActivity(RemainActivity.class, intent).setup().get();
        layout(activity);
        return activity;
    }

    /** Taps the amount, and the calculator answers with the given text. */
    private static void enter(RemainActivity activity, String amount) {
        // The tap must start CalculatorActivity for a result. The test then answers as the
        // calculator would, with result_calculator holding the typed text; "1,000" is read as
        // 1000, as the later remain check shows.
        activity.findViewById(R.id.llEnterAmout).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent calculator = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CalculatorActivity.class.getName(), calculator.getComponent().getClassName());
        shadow.receiveResult(calculator, Activity.RESULT_OK, new Intent().putExtra("result_calculator", amount));
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Treats every row outside the five listed ids as written by the screen under test.
     */
    private static List<Record> adjustments() {
        return RecordDB.getInstance().getAll("SELECT * FROM [Record] WHERE RecordID NOT IN ('food', 'salary', 'rent', 'fees', 'interest')");
    }

    @Test
    public void aHigherRealBalanceIsSavedAsOneIncomeOfTheDifference() {
        MoneyFixture.fill();
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        RemainActivity activity = open();
        // The wallet holds 500 - 30 - 200 = 270.
        enter(activity, "1,000");
        // 1000 - 270 = 730, labelled as income because the entered balance is higher.
        assertEquals(money(730), shown(activity, R.id.tvValue));
        assertEquals(activity.getString(R.string.incomed), shown(activity, R.id.tvValueLB));

        activity.findViewById(R.id.fab).performClick();
        List<Record> saved = adjustments();
        assertEquals(1, saved.size());
        // Type 1 is income here, against type 0 for the lower balance below; with no category
        // picked, the saved category name is -2.
        assertEquals(1, saved.get(0).getType());
        assertEquals(730, saved.get(0).getAmount(), 0.001);
        assertEquals("-2", saved.get(0).getCategoryName());
        assertEquals(MONEY, saved.get(0).getCompartmentID());
        // The stored remain now equals the entered 1000, that is 270 + 730.
        assertEquals(1000, RecordDB.getInstance().getRemainAmout(MONEY), 0.001);
        // Exactly one post, so the save did not notify twice.
        assertEquals(1, listener.events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEqualBalanceSavesNothingAndALowerOneAnExpenseInThePickedCategory() {
        MoneyFixture.fill();
        RemainActivity activity = open();
        // Entering 270, the current balance, gives a zero difference; saving writes no row but
        // still finishes the screen.
        enter(activity, "270");
        activity.findViewById(R.id.fab).performClick();
        assertEquals(0, adjustments().size());
        assertTrue(activity.isFinishing());

        // A second screen opened on the same data, which the first save left unchanged.
        activity = open();
        enter(activity, "100");
        assertEquals(activity.getString(R.string.expensed), shown(activity, R.id.tvValueLB));
        activity.findViewById(R.id.llCategory).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AddCategoryActivity.class.getName(), pick.getComponent().getClassName());
        // Pick_Type is 0, the same number as the expense record's type checked below.
        assertEquals(0, pick.getIntExtra("Pick_Type", -1));
        // Answers as the category picker would, with a name and an icon file; the name becomes the
        // record's category.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", "Food").putExtra("icon", "other.png"));
        activity.findViewById(R.id.fab).performClick();

        List<Record> saved = adjustments();
        assertEquals(1, saved.size());
        assertEquals(0, saved.get(0).getType());
        // 270 - 100 = 170 spent, stored as a positive amount with type 0; the remain becomes 100.
        assertEquals(170, saved.get(0).getAmount(), 0.001);
        assertEquals("Food", saved.get(0).getCategoryName());
        assertEquals(100, RecordDB.getInstance().getRemainAmout(MONEY), 0.001);
    }
}
