/*
 * Checks RecordStatistics in two ways: grouping records into day sections with a header per day,
 * and summing expense and income records by category. The first test feeds records out of order
 * and reads both the returned rows and what the DataCallback receives. The second checks sorting,
 * the folding of small categories, special category names and colours.
 */
package com.tormerel.mywallet.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.TestState;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.ui.transaction.ListTransactionActivityFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordStatisticsTest {
    @Rule
    public TestState state = new TestState();

    /**
     * Builds a time on the given day and hour of one fixed month, in the default zone.
     */
    private static Date date(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, day, hour, 0, 0);
        return calendar.getTime();
    }

    private static Record record(int type, String category, double amount, Date date) {
        Record record = new Record();
        record.setType(type);
        record.setCategoryName(category);
        // The icon is derived from the category, so a summed row can be checked for keeping its
        // category's icon.
        record.setCategoryIcon(category + ".png");
        record.setAmount(amount);
        record.setDate(date);
        return record;
    }

    @Test
    public void recordsAreGroupedByDayNewestFirstWithEachDaysNetAndTheTotals() {
        Record lunch = record(0, "Food", 30, date(4, 12));
        Record salary = record(1, "Salary", 100, date(4, 9));
        Record bus = record(0, "Travel", 5, date(5, 8));
        Record older = record(0, "Food", 20, date(2, 18));
        // Arrays let the anonymous callback write results that the test reads afterwards.
        final double[] totals = new double[2];
        final List<Record> loaded = new ArrayList<>();
        // The input is out of order on purpose; the rows come back with the newest day first.
        List<Record> rows = RecordStatistics.groupRecordsByDay(new ListTransactionActivityFragment.DataCallback() {
            @Override
            public void onTotals(double income, double expense) {
                totals[0] = income;
                totals[1] = expense;
            }

            @Override
            public void onRecordsLoaded(List<Record> records) {
                loaded.addAll(records);
            }
        }, new ArrayList<>(Arrays.asList(salary, older, bus, lunch)));

        // header 5th, bus, header 4th, lunch, salary, header 2nd, older
        assertEquals(7, rows.size());
        // Header rows have type -2 and hold the day's net: the 5th has only the bus expense of 5,
        // giving -5.
        assertEquals(-2, rows.get(0).getType());
        assertEquals(-5, rows.get(0).getAmount(), 0.001);
        assertEquals(bus, rows.get(1));
        assertTrue(bus.isEndByDay());
        assertEquals(-2, rows.get(2).getType());
        // The 4th nets salary 100 less lunch 30, giving 70; within that day, lunch at noon comes
        // before salary at nine.
        assertEquals(70, rows.get(2).getAmount(), 0.001);
        assertEquals(Arrays.asList(lunch, salary), rows.subList(3, 5));
        assertFalse(lunch.isEndByDay());
        // isEndByDay marks only the last record of each day.
        assertTrue(salary.isEndByDay());
        assertEquals(-20, rows.get(5).getAmount(), 0.001);
        assertEquals(older, rows.get(6));
        assertTrue(older.isEndByDay());

        // Totals cover all days: income 100, expense 30 + 5 + 20 = 55.
        assertEquals(100, totals[0], 0.001);
        assertEquals(55, totals[1], 0.001);
        // The callback receives the records newest first, without the header rows.
        assertEquals(Arrays.asList(bus, lunch, salary, older), loaded);
    }

    @Test
    public void categoriesAreSummedLargestFirstAndFromTheFifthOnFolded() {
        Context context = RuntimeEnvironment.getApplication();
        Date day = date(4, 12);
        List<Record> records = new ArrayList<>(Arrays.asList(
                record(0, "Food", 30, day), record(0, "Rent", 200, day), record(0, "Food", 25, day),
                record(0, "Travel", 40, day), record(0, "Gifts", 10, day), record(0, "Books", 8, day),
                record(0, "Games", 4, day), record(1, "Salary", 500, day), record(1, "-1", 900, day),
                record(0, "-2", 50, day)));

        // Worked: Rent 200, Food 30 + 25 = 55, the "-2" record's 50 shown under the
        // init_remain_amout string, and Travel 40. Gifts 10 + Books 8 + Games 4 = 22 are folded
        // into the other row, and income records are left out.
        List<Record> expense = RecordStatistics.getExpenseCategories(context, records);
        assertEquals(5, expense.size());
        String[] names = {"Rent", "Food", context.getString(R.string.init_remain_amout), "Travel",
                context.getString(R.string.other)};
        double[] sums = {200, 55, 50, 40, 22};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], expense.get(i).getCategoryName());
            assertEquals(sums[i], expense.get(i).getAmount(), 0.001);
        }
        assertEquals("Food.png", expense.get(1).getCategoryIcon());
        // Each row's colour is carried in its type field and follows its rank; the first row and
        // the folded row are checked.
        assertEquals(Color.parseColor("#FF1744"), expense.get(0).getType());
        assertEquals(Color.parseColor("#FFE082"), expense.get(4).getType());

        // Income: the "-1" starting amount is left out; few categories keep their own colours.
        List<Record> income = RecordStatistics.getIncomeCategories(context, records);
        assertEquals(1, income.size());
        assertEquals("Salary", income.get(0).getCategoryName());
        assertEquals(500, income.get(0).getAmount(), 0.001);
        assertEquals(Color.parseColor("#66BB6A"), income.get(0).getType());
    }
}
