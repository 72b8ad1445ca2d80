package com.tormerel.mywallet.ui.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.caculator.CalculatorActivity;
import com.tormerel.mywallet.db.CommonValueDB;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.events.EventAddTransaction;
import com.tormerel.mywallet.model.CommonValue;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.premium.UpdatePremiumV2Activity;
import com.tormerel.mywallet.ui.transaction.category.AddCategoryActivity;
import com.tormerel.mywallet.ui.transaction.category.add_new_category.AddNewCategoryActivity;
import com.tormerel.mywallet.ui.transaction.mangerpart.ManagerPartActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionScreensTest {
    private static final String WALLET = "ae448eb4-689a-11e8-adc0-fa7ae01bbebc";

    @Rule
    public TestState state = new TestState();

    private int added;

    @Subscribe
    public void onAdded(EventAddTransaction event) {
        added++;
    }

    /** Starts the activity the last click asked for, as the system would. */
    private <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    /** Hands the finished activity's result back to the activity that started it. */
    private void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static void press(CalculatorActivity calculator, String... keys) {
        View pad = calculator.findViewById(R.id.llKeys);
        for (String key : keys) {
            pad.findViewWithTag(key).performClick();
        }
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    /** The category list of the picker's current tab. */
    private static RecyclerView categoryList(AddCategoryActivity picker) {
        ViewPager pager = picker.findViewById(R.id.viewPagerCategory);
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 4000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0) {
                return laidOut((RecyclerView) page.findViewById(R.id.rcvCategory));
            }
        }
        throw new AssertionError("no page shown");
    }

    private static View categoryRow(AddCategoryActivity picker, String name) {
        RecyclerView list = categoryList(picker);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView nameView = row.findViewById(R.id.tvName);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void calculatorWorksLeftToRightAndReturnsGroupedResult() {
        Intent intent = new Intent().putExtra("title_activity", "Enter amount").putExtra("value_calculator", "0");
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class,
                intent.setClassName("com.tormerel.mywallet", CalculatorActivity.class.getName())).setup().get();
        assertEquals("Enter amount", calculator.getTitle().toString());
        assertEquals("0", shown(calculator, R.id.tvResult));

        press(calculator, "7", "+", "3", "x", "2", "=");
        assertEquals("20", shown(calculator, R.id.tvResult));
        // A second operator replaces the first; DEL drops the last digit; "." only once.
        press(calculator, "-", "+", "1", "5", "DEL", ".", "5", ".", "=");
        assertEquals("21.5", shown(calculator, R.id.tvResult));
        // Dividing by zero is refused and keeps what was there.
        press(calculator, "\u00f7", "0", "=");
        assertEquals(calculator.getString(R.string.calculator_divide_zero), ShadowToast.getTextOfLatestToast());
        assertEquals("21.5 \u00f7", shown(calculator, R.id.tvExpression));
        press(calculator, "C");
        assertEquals("0", shown(calculator, R.id.tvResult));
        assertEquals("", shown(calculator, R.id.tvExpression));

        press(calculator, "1", "2", "5", "0", "x", "3", "DONE");
        assertTrue(calculator.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(calculator).getResultCode());
        assertEquals("3,750", shadowOf(calculator).getResultIntent().getStringExtra("result_calculator"));
    }

    @Test
    public void userCategoryCanBeDeletedBuiltInOnesCannot() {
        CommonValue mine = new CommonValue();
        mine.setCommonValueID("c1");
        mine.setType(0);
        mine.setData("Coffee");
        mine.setMore("food.png");
        CommonValueDB.getInstance().insert(mine);
        Intent intent = new Intent().setClassName("com.tormerel.mywallet", AddCategoryActivity.class.getName());
        AddCategoryActivity picker = Robolectric.buildActivity(AddCategoryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, categoryRow(picker, "Food").findViewById(R.id.ivDelete).getVisibility());
        View delete = categoryRow(picker, "Coffee").findViewById(R.id.ivDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, CommonValueDB.getInstance().getAll("SELECT * FROM CommonValue").size());
        assertNull(categoryRow(picker, "Coffee"));
    }
}
