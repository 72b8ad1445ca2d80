/*
 * Turns a list of transaction records into chart and list data. The two category methods sum
 * expense or income amounts per category and rank the categories by total. They rename the "-2"
 * category with a string resource and keep the top four plus a combined remainder, storing a
 * palette color in each result's type field. groupRecordsByDay sorts records newest first and puts
 * a header record before each day's items, carrying that day's net amount, then passes the sorted
 * list and grand totals to a callback. All three methods sort the list they are given in place.
 */
package com.tormerel.mywallet.stats;

import android.content.Context;
import android.graphics.Color;

import com.tormerel.mywallet.App;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;
import com.tormerel.mywallet.ui.transaction.ListTransactionActivityFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordStatistics {
    /**
     * Fourteen colors: expense slices take them from the front, income slices from the back, and
     * the combined remainder always takes index 9.
     */
    private static final int[] chartColors = {
            Color.parseColor("#FF1744"), Color.parseColor("#5D4037"),
            Color.parseColor("#D81B60"), Color.parseColor("#304FFE"),
            Color.parseColor("#F50057"), Color.parseColor("#FF3D00"),
            Color.parseColor("#651FFF"), Color.parseColor("#CCFF90"),
            Color.parseColor("#607D8B"), Color.parseColor("#FFE082"),
            Color.parseColor("#2196F3"), Color.parseColor("#FFF176"),
            Color.parseColor("#9C27B0"), Color.parseColor("#66BB6A")};


    /**
     * Sorting by category name, descending, makes equal names adjacent, so one pass can merge
     * them. For example, names C, B, B, A with amounts 5, 3, 2, 4 give C 5, B 5, A 4. The caller's
     * list is reordered.
     */
    public static List<Record> getExpenseCategories(Context context, List<Record> transactions) {
        List<Record> categories = new ArrayList<>();
        Record record = null;
        Collections.sort(transactions, new Comparator<Record>() {
            @Override
            public int compare(Record first, Record second) {
                return second.getCategoryName().compareTo(first.getCategoryName());
            }
        });
        for (int i = 0; i < transactions.size(); i++) {
            Record item = transactions.get(i);
            // Category "-1" is dropped from the chart entirely.
            if(item.getCategoryName().equalsIgnoreCase("-1")){
                continue;
            }
            if (item.getType() == RecordType.EXPENSSE.getValue()) {
                // record holds the current run; non-expense items are skipped without ending it,
                // and this works because equal names are adjacent.
                if (record == null) {
                    record = new Record();
                    record.setCategoryName(item.getCategoryName());
                    record.setCategoryIcon(item.getCategoryIcon());
                    record.setAmount(item.getAmount());
                    categories.add(record);

                } else {
                    if (record.getCategoryName().equalsIgnoreCase(item.getCategoryName())) {
                        record.setAmount(record.getAmount() + item.getAmount());
                    } else {
                        record = new Record();
                        record.setCategoryName(item.getCategoryName());
                        record.setCategoryIcon(item.getCategoryIcon());
                        record.setAmount(item.getAmount());
                        categories.add(record);
                    }
                }
            }
        }

        // Ranks the merged categories by total, largest first. In the example, C 5 and B 5 tie and
        // keep their order because Collections.sort is stable, and A 4 follows.
        Collections.sort(categories, new Comparator<Record>() {
            @Override
            public int compare(Record first, Record second) {
                return Double.valueOf(second.getAmount()).compareTo(Double.valueOf(first.getAmount()));
            }
        });
        for (Record category : categories) {
            // Only the first "-2" category is renamed, and the label comes from the application
            // instance rather than from the context argument.
            if ((category.getCategoryName().equalsIgnoreCase("-2"))) {
                category.setCategoryName(App.getInstance().getString(R.string.init_remain_amout));
                break;
            }
        }

        // With four or more categories, the first four keep their own slice and every later total
        // is folded into one "other" row. With exactly four, that row gets nothing added but is
        // still appended, giving five rows.
        if (categories.size() >= 4) {
            List<Record> newCategory = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                Record item = categories.get(i);
                // The type field is overwritten with a color int, so the returned records no
                // longer carry RecordType values.
                item.setType(chartColors[i]);
                newCategory.add(item);
            }
            Record other = new Record();
            other.setCategoryName(context.getString(R.string.other));
            other.setType(chartColors[9]);
            for (int j = 4; j < categories.size(); j++) {
                Record item = categories.get(j);
                other.setAmount(other.getAmount() + item.getAmount());
            }
            newCategory.add(other);
            return newCategory;
        } else {
            for (int k = 0; k < categories.size(); k++) {
                Record item = categories.get(k);
                item.setType(chartColors[k]);
            }
            return categories;
        }
    }

    /**
     * Same merge, ranking and folding as getExpenseCategories, but it counts only INCOMING records
     * and takes its colors from the back of the palette.
     */
    public static List<Record> getIncomeCategories(Context context, List<Record> transactions) {
        List<Record> categories = new ArrayList<>();
        Record record = null;
        Collections.sort(transactions, new Comparator<Record>() {
            @Override
            public int compare(Record first, Record second) {
                return second.getCategoryName().compareTo(first.getCategoryName());
            }
        });
        for (int i = 0; i < transactions.size(); i++) {
            Record item = transactions.get(i);
            if(item.getCategoryName().equalsIgnoreCase("-1")){
                continue;
            }
            if (item.getType() == RecordType.INCOMING.getValue()) {
                if (record == null) {
                    record = new Record();
                    record.setCategoryName(item.getCategoryName());
                    record.setCategoryIcon(item.getCategoryIcon());
                    record.setAmount(item.getAmount());
                    categories.add(record);
                } else {
                    if (record.getCategoryName().equalsIgnoreCase(item.getCategoryName())) {
                        record.setAmount(record.getAmount() + item.getAmount());
                    } else {
                        record = new Record();
                        record.setCategoryName(item.getCategoryName());
                        record.setCategoryIcon(item.getCategoryIcon());
                        record.setAmount(item.getAmount());
                        categories.add(record);
                    }
                }
            }
        }

        Collections.sort(categories, new Comparator<Record>() {
            @Override
            public int compare(Record first, Record second) {
                return Double.valueOf(second.getAmount()).compareTo(Double.valueOf(first.getAmount()));
            }
        });
        for (Record category : categories) {
            if ((category.getCategoryName().equalsIgnoreCase("-2"))) {
                category.setCategoryName(App.getInstance().getString(R.string.init_remain_amout));
                break;
            }
        }

        if (categories.size() >= 4) {
            List<Record> newCategory = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                Record item = categories.get(i);
                try {
                    // Reverse indexing gives rank 0 index 13 and rank 3 index 10, so income slices
                    // never share the four front colors that expense slices use.
                    item.setType(chartColors[chartColors.length - i - 1]);
                } catch (Exception e) {
                    item.setType(chartColors[i]);
                }
                newCategory.add(item);
            }
            Record other = new Record();
            other.setCategoryName(context.getString(R.string.other));
            other.setType(chartColors[9]);
            for (int j = 4; j < categories.size(); j++) {
                Record item = categories.get(j);
                other.setAmount(other.getAmount() + item.getAmount());
            }
            newCategory.add(other);
            return newCategory;
        } else {
            for (int k = 0; k < categories.size(); k++) {
                Record item = categories.get(k);
                try {
                    item.setType(chartColors[chartColors.length - k - 1]);
                } catch (Exception e) {
                    item.setType(chartColors[k]);
                }
            }
            return categories;
        }
    }

    /**
     * Sorts records newest first, then puts a header record (type -2) before each day's items. A
     * header's amount is that day's net: income is added and any other type subtracted, so income
     * 100 and expense 30 give 70. The last item of each day is flagged with setEndByDay, and the
     * grand totals count only expense and income types.
     */
    public static List<Record> groupRecordsByDay(ListTransactionActivityFragment.DataCallback dataCallback, List<Record> records) {
        Collections.sort(records, new Comparator<Record>() {

            @Override
            public int compare(Record first, Record second) {
                return second.getDate().compareTo(first.getDate());
            }
        });
        List<Record> results = new ArrayList<>();
        String day = null;
        Record record = null;
        double amount = 0;
        double totalExpense = 0;
        double totalIncome = 0;
        for (int i = 0; i < records.size(); i++) {
            Record item = records.get(i);
            if (item.getType() == RecordType.EXPENSSE.getValue()) {
                totalExpense += item.getAmount();
            } else if (item.getType() == RecordType.INCOMING.getValue()) {
                totalIncome += item.getAmount();
            }
            if (day == null) {
                day = DateUtils.formatDate(item.getDate());
                record = new Record();
                record.setType(-2);
                record.setDate(item.getDate());
                results.add(record);
                results.add(item);
            } else {
                // Days are compared by their DateUtils.formatDate text, so records with the same
                // formatted day group together whatever their time.
                if (!day.equalsIgnoreCase(DateUtils.formatDate(item.getDate()))) {
                    // Closes the previous day: its header gets the running net, and the last
                    // result, which is that day's final item, is flagged before the amount resets.
                    record.setAmount(amount);
                    Record it = results.get(results.size() - 1);
                    it.setEndByDay(true);
                    day = DateUtils.formatDate(item.getDate());
                    record = new Record();
                    record.setType(-2);
                    record.setDate(item.getDate());
                    results.add(record);
                    amount = 0;
                }
                results.add(item);
            }
            // The item's amount is applied after any day change, so it counts toward its own day's
            // header.
            if (item.getType() == RecordType.INCOMING.getValue()) {
                amount += item.getAmount();
            } else {
                amount -= item.getAmount();
            }
        }
        // The loop closes a day only when the next one starts, so the final day's header and last
        // item are finished here; with no records nothing is emitted.
        if (record != null) {
            record.setAmount(amount);
        }
        if (results.size() > 1) {
            Record it = results.get(results.size() - 1);
            it.setEndByDay(true);
        }
        // The callback receives the sorted input list rather than the grouped results, then the
        // totals, which are 0 and 0 for an empty list.
        dataCallback.onRecordsLoaded(records);
        dataCallback.onTotals(totalIncome, totalExpense);
        return results;
    }
}
