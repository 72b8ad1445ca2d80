/*
 * Feeds a RecyclerView for one month of a wallet: fixed header rows for the income/expense
 * overview and the two statistics sections, then record rows. The owner must push all state
 * through the setters before the list binds: totals, the record list, the per-category expense and
 * income lists, and the month. Record rows pick their layout from the record's type: -1 gives a
 * day header, -2 a month switcher, and any other value a transaction row. The statistics sections
 * open and close on tap, with that state held in two flags here. Their "view all" links open
 * DetailListMoneyOverviewActivity for the current month and compartment.
 */
package com.tormerel.mywallet.ui.transaction.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.LanguageCommon;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.helper.CalendarUtils;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;
import com.tormerel.mywallet.ui.main.overview.detailmoney.DetailListMoneyOverviewActivity;
import com.tormerel.mywallet.ui.main.transactions.MoneyOverviewFragment;
import com.tormerel.mywallet.ui.transaction.AddTransactionActivity;
import com.tormerel.mywallet.views.DetailReportMoneyChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * Rows 0, 1 and 2 are the overview, the expense statistics and the income statistics. Row 3 onward
 * maps to records.get(position - 3), using the record's type as the view type.
 */
public class ListTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private String compartmentId;
    /**
     * Day-header and transaction records mixed in display order; list position p shows
     * records.get(p - 3).
     */
    private List<Record> records;
    /**
     * One entry per expense category, used for the pie slices and detail rows of the expense
     * section.
     */
    private List<Record> expenseRecords;
    private List<Record> incomeRecords;
    private double expense;
    private double income;
    /**
     * Month shown by the month header and serialized into the "view all" intents; the header
     * arrows overwrite it.
     */
    private Date month;
    private MoneyOverviewFragment.OnDateChangeListener listener;
    /**
     * Fold state of the two statistics sections. It starts open and is cleared by the list setters
     * when they get an empty list.
     */
    private boolean expenseVisible = true;
    private boolean incomeVisible = true;

    public ListTransactionAdapter(Context context, String compartmentId) {
        super();
        this.context = context;
        this.compartmentId = compartmentId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header codes -3, -4 and -6 come from fixed positions in getItemViewType; -1 and -2
        // come from record types.
        if (viewType == -2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_transaction_date, parent, false);
            return new MonthViewHolder(view);
        } else if (viewType == -3) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_transaction_overview_detail, parent, false);
            return new OverviewViewHolder(view);
        } else if (viewType == -4) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_overview_statistics, parent, false);
            return new ExpenseStatsViewHolder(view);
        } else if (viewType == -6) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_overview_statistics_incoming, parent, false);
            return new IncomingStatsViewHolder(view);

        } else if (viewType == -1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_list_transaction_date, parent, false);
            return new DateViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_list_transaction, parent, false);
            return new TransactionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OverviewViewHolder) {
            OverviewViewHolder overviewViewHolder = (OverviewViewHolder) holder;
            overviewViewHolder.loanView.setText(MoneyUtils.getInstance().formatMoney(income));
            overviewViewHolder.paidView.setText(MoneyUtils.getInstance().formatMoney(expense));
            double diff = income - expense;
            overviewViewHolder.remainView.setText(MoneyUtils.getInstance().formatMoney(diff));
            // The difference is red when negative and green otherwise; for example, income 500 and
            // expense 800 show -300 in red.
            if (diff < 0) {
                overviewViewHolder.remainView.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                overviewViewHolder.remainView.setTextColor(ContextCompat.getColor(context, R.color.green));
            }

            overviewViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        } else if (holder instanceof TransactionViewHolder) {
            Record record = null;
            if (position > 0) {
                record = records.get(position - 3);
            }

            TransactionViewHolder transactionViewHolder = (TransactionViewHolder) holder;
            final Record finalRecord = record;
            // Holders are reused, so any old click listener is cleared first. Only ordinary
            // category rows get a new one, so an initial-amount row never keeps a listener left
            // over from an edit row.
            transactionViewHolder.itemView.setOnClickListener(null);
            transactionViewHolder.amountView.setText(MoneyUtils.getInstance().formatMoney(record.getAmount()));
            transactionViewHolder.descView.setText(record.getNote());
            // Category names "-1" and "-2" mark the two initial-amount records: each gets a fixed
            // title and the other.png icon, and neither opens the editor.
            if (record.getCategoryName().equalsIgnoreCase("-1")) {
                transactionViewHolder.titleView.setText(R.string.init_amout);
                Glide.with(context).load(Uri.parse(String.format("file:///android_asset/categoryicon/%s", "other.png"))).into(transactionViewHolder.iconView);
            } else if (record.getCategoryName().equalsIgnoreCase("-2")) {
                transactionViewHolder.titleView.setText(R.string.init_remain_amout);
                Glide.with(context).load(Uri.parse(String.format("file:///android_asset/categoryicon/%s", "other.png"))).into(transactionViewHolder.iconView);
            } else {
                transactionViewHolder.titleView.setText(record.getCategoryName());
                // Category icons are loaded by Glide from the app's assets folder under
                // categoryicon/, using the icon file name stored on the record.
                Glide.with(context).load(Uri.parse(String.format("file:///android_asset/categoryicon/%s", record.getCategoryIcon()))).into(transactionViewHolder.iconView);
                transactionViewHolder.itemView.setOnClickListener(view -> AddTransactionActivity.startWithRecord(context, finalRecord.getRecordID(), false));
            }
            // The attachment marker shows only when the record's extra data carries an image.
            if (record.getMoreData() != null && record.getMoreData().getImage() != null) {
                transactionViewHolder.attachView.setVisibility(View.VISIBLE);
            } else {
                transactionViewHolder.attachView.setVisibility(View.GONE);
            }
            // Only the expense type is shown in red; every other type is shown in green.
            if (record.getType() == RecordType.EXPENSSE.getValue()) {
                transactionViewHolder.amountView.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else
                transactionViewHolder.amountView.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else if (holder instanceof DateViewHolder) {
            Record record = null;
            if (position > 0) {
                record = records.get(position - 3);
            }

            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            Calendar cal = Calendar.getInstance();
            // Here the record acts as a day header: its date supplies the day number, weekday name
            // and month-year text, and its amount fills the total field.
            cal.setTime(record.getDate());

            dateViewHolder.dateView.setText(CalendarUtils.padTwoDigits(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))));
            dateViewHolder.dayView.setText(CalendarUtils.getWeekdayName(cal));
            dateViewHolder.timeView.setText(DateUtils.formatDate(cal.getTime(), "MMMM yyyy", LanguageCommon.getInstance().getMyLocale()));
            dateViewHolder.totalView.setText(MoneyUtils.getInstance().formatMoney(record.getAmount()));
        } else if (holder instanceof MonthViewHolder) {
            // Both arrow listeners share this one calendar, so repeated taps add up. Each tap
            // updates month, rewrites the header text directly without notifying the adapter, and
            // reports the new month to listener.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(month);
            MonthViewHolder monthViewHolder = (MonthViewHolder) holder;
            bindMonthHeader(calendar, monthViewHolder);
            monthViewHolder.prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendar.add(Calendar.MONTH, -1);
                    month = calendar.getTime();
                    bindMonthHeader(calendar, monthViewHolder);
                    listener.onDateSelected(month);
                }
            });
            monthViewHolder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendar.add(Calendar.MONTH, 1);
                    month = calendar.getTime();
                    bindMonthHeader(calendar, monthViewHolder);
                    listener.onDateSelected(month);
                }
            });
        } else if (holder instanceof ExpenseStatsViewHolder) {
            ExpenseStatsViewHolder expenseStatsViewHolder = (ExpenseStatsViewHolder) holder;
            // Rebinding applies the stored fold flag, which is why a tap only flips the flag and
            // calls notifyItemChanged.
            if (expenseVisible)
                expenseStatsViewHolder.statsLayout.setVisibility(View.VISIBLE);
            else
                expenseStatsViewHolder.statsLayout.setVisibility(View.GONE);

            // The captured position is still right when the tap happens because the statistics
            // rows always sit at fixed positions 1 and 2.
            expenseStatsViewHolder.statsContainer.setOnClickListener(view -> {
                expenseVisible = !expenseVisible;
                ListTransactionAdapter.this.notifyItemChanged(position);
            });


            List<SliceValue> pieData = new ArrayList<>();
            // The holder may be rebound, so old detail rows are removed first; otherwise they
            // would pile up on each bind.
            expenseStatsViewHolder.detailsLayout.removeAllViews();
            // Each category record adds one pie slice, with its amount cast to float, and one
            // DetailReportMoneyChartView row. expenseRecords must be set before this row binds, or
            // the loop throws NullPointerException.
            for (final Record entry : expenseRecords) {
                final SliceValue slice = new SliceValue();
                slice.setValue(((float) entry.getAmount()));
                slice.setLabel(entry.getCategoryName());
                slice.setColor(entry.getType());
                pieData.add(slice);
                final DetailReportMoneyChartView chartView = new DetailReportMoneyChartView(context);
                chartView.init(entry);
                expenseStatsViewHolder.detailsLayout.addView(chartView);
            }
            expenseStatsViewHolder.totalView.setText(MoneyUtils.getInstance().formatMoney(expense));
            final PieChartData pieChartData = new PieChartData(pieData);
            expenseStatsViewHolder.pieChart.setPieChartData(pieChartData);

            expenseStatsViewHolder.viewAllView.setOnClickListener(view -> {
                Intent intent = new Intent(context, DetailListMoneyOverviewActivity.class);
                // Type_View is 0 in this expense section and 1 in the income section. The month
                // goes in as Gson JSON and the compartment id as a plain string.
                intent.putExtra("Type_View", 0);
                intent.putExtra("Date_View", GsonHelper.createGson().toJson(month));
                intent.putExtra("CompartmentID", compartmentId);
                context.startActivity(intent);
            });
        } else if (holder instanceof IncomingStatsViewHolder) {
            // Mirrors the expense section but uses incomeRecords, the income total and the income
            // fold flag.
            IncomingStatsViewHolder incomingStatsViewHolder = (IncomingStatsViewHolder) holder;
            if (incomeVisible)
                incomingStatsViewHolder.statsLayout.setVisibility(View.VISIBLE);
            else
                incomingStatsViewHolder.statsLayout.setVisibility(View.GONE);

            incomingStatsViewHolder.statsContainer.setOnClickListener(view -> {
                incomeVisible = !incomeVisible;
                ListTransactionAdapter.this.notifyItemChanged(position);
            });


            List<SliceValue> pieData = new ArrayList<>();
            incomingStatsViewHolder.detailsLayout.removeAllViews();
            for (final Record entry : incomeRecords) {
                final SliceValue slice = new SliceValue();
                slice.setValue(((float) entry.getAmount()));
                slice.setLabel(entry.getCategoryName());
                slice.setColor(entry.getType());
                pieData.add(slice);
                final DetailReportMoneyChartView chartView = new DetailReportMoneyChartView(context);
                chartView.init(entry);
                incomingStatsViewHolder.detailsLayout.addView(chartView);
            }
            incomingStatsViewHolder.totalView.setText(MoneyUtils.getInstance().formatMoney(income));
            final PieChartData pieChartData = new PieChartData(pieData);
            incomingStatsViewHolder.pieChart.setPieChartData(pieChartData);

            incomingStatsViewHolder.viewAllView.setOnClickListener(view -> {
                Intent intent = new Intent(context, DetailListMoneyOverviewActivity.class);
                intent.putExtra("Type_View", 1);
                intent.putExtra("Date_View", GsonHelper.createGson().toJson(month));
                intent.putExtra("CompartmentID", compartmentId);
                context.startActivity(intent);
            });
        }
    }

    /**
     * Calendar months are 0-based, hence the +1; for example, March 2024 fills month_title with
     * "3" and "2024".
     */
    private void bindMonthHeader(final Calendar calendar, MonthViewHolder monthViewHolder) {
        monthViewHolder.monthText.setText(context.getString(R.string.month_title,
                "" + (calendar.get(Calendar.MONTH) + 1), "" + calendar.get(Calendar.YEAR)));
    }

    /**
     * Past the header rows, the record's type value is returned as the view type directly, which
     * is how onCreateViewHolder tells day headers, month headers and transactions apart.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return -3;
        if (position == 1)
            return -4;
        if (position == 2)
            return -6;
        Record record = records.get(position - 3);
        return record.getType();
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    public void setMonth(Date month) {
        this.month = month;
    }

    /**
     * An empty list folds the expense section. A non-empty list does not reopen it, and null
     * leaves the flag as it is.
     */
    public void setExpenseRecords(List<Record> expenseRecords) {
        this.expenseRecords = expenseRecords;
        if (expenseRecords != null && expenseRecords.size() == 0) {
            expenseVisible = false;
        }
    }

    /**
     * An empty list folds the income section. A non-empty list does not reopen it, and null leaves
     * the flag as it is.
     */
    public void setIncomeRecords(List<Record> incomeRecords) {
        this.incomeRecords = incomeRecords;
        if (incomeRecords != null && incomeRecords.size() == 0) {
            incomeVisible = false;
        }
    }

    /**
     * The three header rows, then one row per record.
     */
    @Override
    public int getItemCount() {
        // records must be set before the RecyclerView asks for the count; otherwise this line
        // throws NullPointerException.
        return records.size() + 3;
    }

    /**
     * Holds the three overview figures: loanView shows income, paidView shows expense and
     * remainView shows their difference.
     */
    public class OverviewViewHolder extends RecyclerView.ViewHolder {
        private final TextView loanView;
        private final TextView paidView;
        private final TextView remainView;

        public OverviewViewHolder(View itemView) {
            super(itemView);
            loanView = (TextView) itemView.findViewById(R.id.tvLoanOverview);
            paidView = (TextView) itemView.findViewById(R.id.tvPaidOverView);
            remainView = (TextView) itemView.findViewById(R.id.tvRemainOverView);
        }
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView descView;
        private final TextView amountView;
        private final ImageView iconView;
        private final ImageView attachView;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            descView = (TextView) itemView.findViewById(R.id.tvDes);
            amountView = (TextView) itemView.findViewById(R.id.tvAmount);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
            attachView = (ImageView) itemView.findViewById(R.id.ivTransAttach);
        }
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        private final TextView dateView;
        private final TextView dayView;
        private final TextView timeView;
        private final TextView totalView;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tvDate);
            dayView = (TextView) itemView.findViewById(R.id.tvDay);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            totalView = (TextView) itemView.findViewById(R.id.tvTotalAmount);
        }
    }

    /**
     * Uses tvTotal for its total, while the expense section's layout uses tvTotalExpense.
     */
    public class IncomingStatsViewHolder extends RecyclerView.ViewHolder {
        private final View viewAllView;
        private final View statsLayout;
        private final View statsContainer;
        private final PieChartView pieChart;
        private final LinearLayout detailsLayout;
        private final TextView totalView;

        public IncomingStatsViewHolder(View itemView) {
            super(itemView);
            statsLayout = itemView.findViewById(R.id.layoutStatis);
            statsContainer = itemView.findViewById(R.id.llStatis);
            pieChart = (PieChartView) itemView.findViewById(R.id.chart);
            detailsLayout = (LinearLayout) itemView.findViewById(R.id.llDetails);
            totalView = (TextView) itemView.findViewById(R.id.tvTotal);
            viewAllView = itemView.findViewById(R.id.tvViewAll);
        }
    }

    public class ExpenseStatsViewHolder extends RecyclerView.ViewHolder {
        public View viewAllView;
        private final View statsLayout;
        private final View statsContainer;
        private final PieChartView pieChart;
        private final LinearLayout detailsLayout;
        private final TextView totalView;

        public ExpenseStatsViewHolder(View itemView) {
            super(itemView);
            statsLayout = itemView.findViewById(R.id.layoutStatis);
            statsContainer = itemView.findViewById(R.id.llStatis);
            pieChart = (PieChartView) itemView.findViewById(R.id.chart);
            detailsLayout = (LinearLayout) itemView.findViewById(R.id.llDetails);
            totalView = (TextView) itemView.findViewById(R.id.tvTotalExpense);
            viewAllView = itemView.findViewById(R.id.tvViewAll);
        }
    }

    /**
     * ivLeft moves to the previous month and ivRight to the next; tvTime shows the month text from
     * bindMonthHeader.
     */
    public class MonthViewHolder extends RecyclerView.ViewHolder {
        private final ImageView nextButton;
        private final TextView monthText;
        private final ImageView prevButton;

        public MonthViewHolder(View itemView) {
            super(itemView);
            nextButton = (ImageView) itemView.findViewById(R.id.ivRight);
            monthText = (TextView) itemView.findViewById(R.id.tvTime);
            prevButton = (ImageView) itemView.findViewById(R.id.ivLeft);
        }
    }
}
