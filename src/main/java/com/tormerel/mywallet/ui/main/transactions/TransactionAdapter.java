/*
 * Feeds a RecyclerView that lists one compartment's money for a chosen month. The list has four
 * fixed header rows (a month switcher, an income, expense and remainder summary, and collapsible
 * expense and income pie-chart panels), followed by one row per entry of the records list. The
 * owner pushes all data in through the setters and then refreshes the adapter. getItemViewType
 * picks the row kind, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills it from the shared fields. The month switcher writes back into
 * currentDate and reports the new month through the date listener, and a confirmed delete posts an
 * EventAddTransaction on the default EventBus.
 */
package com.tormerel.mywallet.ui.main.transactions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.tormerel.mywallet.App;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.LanguageCommon;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.events.EventAddTransaction;
import com.tormerel.mywallet.helper.CalendarUtils;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;
import com.tormerel.mywallet.ui.main.overview.detailmoney.DetailListMoneyOverviewActivity;
import com.tormerel.mywallet.ui.transaction.AddTransactionActivity;
import com.tormerel.mywallet.ui.transaction.ListTransactionActivity;
import com.tormerel.mywallet.views.DetailReportMoneyChartView;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * Records start at adapter position 4, so position p shows records.get(p - 4). Every shift between
 * the two index spaces lives in getItemViewType and onBindViewHolder, and both must change
 * together.
 */
public class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header view types are negative to keep them apart from record types. TYPE_DATE is the value
     * a record's own type must hold to render as a day separator, because record rows use
     * getType() directly as their view type.
     */
    private final static int TYPE_DAY_MONTH_YEAR = -2;
    private final static int TYPE_OVERVIEW = -3;
    private final static int TYPE_DATE = -1;
    private final static int TYPE_STATISTICS = -4;
    private final static int TYPE_INCOME_STATISTICS = -6;
    private Context context;
    private String compartmentId;
    /**
     * Month totals for the summary row and the statistics headers; the remainder is derived from
     * them at bind time rather than stored.
     */
    private double income;
    private double expense;
    /**
     * Mixed list of day-separator and transaction records, read with an offset of four. It must be
     * set before the adapter is attached, because getItemCount reads its size.
     */
    private List<Record> records;
    /**
     * Per-category entries that feed the pie charts and detail lists; each list must be set before
     * its statistics row binds.
     */
    private List<Record> expenseRecords;
    private List<Record> incomeRecords;
    /**
     * Month being shown. The month row, the overview click and both view-all buttons read it, and
     * the previous and next arrows overwrite it.
     */
    private Date currentDate;
    private MoneyOverviewFragment.OnDateChangeListener dateListener;
    /**
     * Collapse state of each statistics panel, kept in the adapter rather than the holder so it
     * survives view recycling and rebinding.
     */
    private boolean expenseExpanded;
    private boolean incomeExpanded;

    public TransactionAdapter(Context context, String compartmentId) {
        this.context = context;
        this.compartmentId = compartmentId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This chain mirrors getItemViewType. Any record type other than TYPE_DATE that reaches
        // here falls through to the plain transaction row.
        if (viewType == TYPE_DAY_MONTH_YEAR) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_transaction_date, parent, false);
            return new MonthViewHolder(view);
        } else if (viewType == TYPE_OVERVIEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_transaction_overview, parent, false);
            return new OverviewViewHolder(view);
        } else if (viewType == TYPE_STATISTICS) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_overview_statistics, parent, false);
            return new ExpenseStatisticsViewHolder(view);
        } else if (viewType == TYPE_INCOME_STATISTICS) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_overview_statistics_incoming, parent, false);
            return new IncomeStatisticsViewHolder(view);
        } else if (viewType == TYPE_DATE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_list_transaction_date, parent, false);
            return new DateViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_list_transaction, parent, false);
            return new TransactionViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Each branch tests the holder's class rather than the position, so the holder built by
        // onCreateViewHolder decides how a row is bound.
        if (holder instanceof OverviewViewHolder) {
            OverviewViewHolder overviewViewHolder = (OverviewViewHolder) holder;
            overviewViewHolder.loanAmount.setText(MoneyUtils.getInstance().formatMoney(income));
            overviewViewHolder.paidAmount.setText(MoneyUtils.getInstance().formatMoney(expense));

            // Remainder is income minus expense, red below zero and green at zero or above. For
            // example, income 500 and expense 650 give -150, shown in red.
            double remain = income - expense;

            overviewViewHolder.remainAmount.setText(MoneyUtils.getInstance().formatMoney(remain));

            if (remain < 0) {
                overviewViewHolder.remainAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                overviewViewHolder.remainAmount.setTextColor(ContextCompat.getColor(context, R.color.green));
            }

            overviewViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListTransactionActivity.start(context, compartmentId, currentDate);
                }
            });

        } else if (holder instanceof TransactionViewHolder) {
            // Position 4 reads the first record, position 5 the second, and so on.
            final Record item = records.get(position - 4);
            TransactionViewHolder transactionViewHolder = (TransactionViewHolder) holder;

            transactionViewHolder.amount.setText(MoneyUtils.getInstance().formatMoney(item.getAmount()));

            transactionViewHolder.description.setText(item.getNote());
            // The paperclip icon shows only when the record carries extra data with an image set.
            if (item.getMoreData() != null && item.getMoreData().getImage() != null) {
                transactionViewHolder.attachIcon.setVisibility(View.VISIBLE);
            } else {
                transactionViewHolder.attachIcon.setVisibility(View.GONE);
            }

            // Category names "-1" and "-2" mark the starting-amount and starting-remainder
            // entries. Instead of their own category icon, they get fixed titles and the shared
            // other.png icon.
            if (item.getCategoryName().equalsIgnoreCase("-1")) {
                transactionViewHolder.title.setText(R.string.init_amout);

                Glide.with(context)
                        .load(Uri.parse(String.format("file:///android_asset/categoryicon/%s", "other.png")))
                        .into(transactionViewHolder.icon);

            } else if (item.getCategoryName().equalsIgnoreCase("-2")) {
                transactionViewHolder.title.setText(R.string.init_remain_amout);

                Glide.with(context)
                        .load(Uri.parse(String.format("file:///android_asset/categoryicon/%s", "other.png")))
                        .into(transactionViewHolder.icon);
            } else {
                transactionViewHolder.title.setText(item.getCategoryName());

                // Normal rows load the icon file named by the record from the categoryicon assets
                // folder.
                Glide.with(context)
                        .load(Uri.parse(String.format("file:///android_asset/categoryicon/%s", item.getCategoryIcon())))
                        .into(transactionViewHolder.icon);
            }


            // Only expense records turn red; every other type, income included, shows green.
            if (item.getType() == RecordType.EXPENSSE.getValue()) {
                transactionViewHolder.amount.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                transactionViewHolder.amount.setTextColor(ContextCompat.getColor(context, R.color.green));
            }

            // The bottom divider appears only on the record flagged as closing its day's group.
            if (item.isEndByDay()) {
                transactionViewHolder.bottomView.setVisibility(View.VISIBLE);
            } else {
                transactionViewHolder.bottomView.setVisibility(View.GONE);
            }

            // Taps follow the same markers: "-1" rows get an empty listener, which also replaces
            // any listener left from the holder's previous binding. "-2" rows offer deletion, and
            // all other rows open the editor.
            if (item.getCategoryName().equalsIgnoreCase("-1")) {
                transactionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (item.getCategoryName().equalsIgnoreCase("-2")) {
                transactionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new MaterialDialog.Builder(context)
                                .title(R.string.confirm_delete)
                                .content(R.string.confirm_delete_content)
                                .positiveColorRes(R.color.red)
                                .positiveText(R.string.agree)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // The change event is posted only when the delete reports
                                        // success, so a failed delete leaves the list untouched.
                                        if (RecordDB.getInstance().delete(item)) {
                                            EventBus.getDefault().post(new EventAddTransaction());
                                        }
                                    }
                                })
                                .negativeText(R.string.cancel)
                                .show();
                    }
                });
            } else {
                transactionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the editor for this record id, passing the false flag through
                        // unchanged.
                        AddTransactionActivity.startWithRecord(context, item.getRecordID(), false);
                    }
                });
            }
        } else if (holder instanceof DateViewHolder) {
            // Day separators reuse the Record model. The date gives the heading, and the amount
            // holds the day's net total, red when below zero.
            final Record dayRecord = records.get(position - 4);
            DateViewHolder dateViewHolder = (DateViewHolder) holder;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dayRecord.getDate());
            // The day of month is padded to two digits (5 becomes 05), then followed by the
            // weekday name and the localized month and year.
            dateViewHolder.date.setText(CalendarUtils.padTwoDigits(String.valueOf(calendar.get(Calendar.DATE))));
            dateViewHolder.day.setText(CalendarUtils.getWeekdayName(calendar));
            dateViewHolder.time.setText(DateUtils.formatDate(calendar.getTime(), "MMMM yyyy", LanguageCommon.getInstance().getMyLocale()));
            dateViewHolder.totalAmount.setText(MoneyUtils.getInstance().formatMoney(dayRecord.getAmount()));

            if (dayRecord.getAmount() < 0) {
                dateViewHolder.totalAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                dateViewHolder.totalAmount.setTextColor(ContextCompat.getColor(context, R.color.green));
            }

        } else if (holder instanceof MonthViewHolder) {
            // A fresh Calendar is built on each bind and captured by both arrow listeners.
            // Repeated taps on the same bound row therefore keep stepping from the last month
            // shown.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);

            final MonthViewHolder monthViewHolder = (MonthViewHolder) holder;
            // The month header never shows its divider in this list.
            monthViewHolder.divider.setVisibility(View.GONE);
            setMonthTitle(calendar, monthViewHolder);

            monthViewHolder.previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calendar.add rolls the year, so stepping back from January lands on December
                    // of the previous year. dateListener must be set before the arrows are tapped,
                    // since it is called directly.
                    calendar.add(Calendar.MONTH, -1);
                    currentDate = calendar.getTime();
                    setMonthTitle(calendar, monthViewHolder);

                    dateListener.onDateSelected(currentDate);

                }
            });

            monthViewHolder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendar.add(Calendar.MONTH, 1);
                    currentDate = calendar.getTime();
                    setMonthTitle(calendar, monthViewHolder);

                    dateListener.onDateSelected(currentDate);
                }
            });
        } else if (holder instanceof ExpenseStatisticsViewHolder) {
            ExpenseStatisticsViewHolder statisticsViewHolder = (ExpenseStatisticsViewHolder) holder;

            // Visibility and arrow direction are reapplied from the adapter flag on every bind,
            // because a recycled holder keeps whatever state its last row left.
            if (expenseExpanded) {
                statisticsViewHolder.statisLayout.setVisibility(View.VISIBLE);
                statisticsViewHolder.arrow.setImageResource(R.drawable.ic_keyboard_arrow_up_grey_500_24dp);
            } else {
                statisticsViewHolder.arrow.setImageResource(R.drawable.ic_keyboard_arrow_down_grey_500_24dp);
                statisticsViewHolder.statisLayout.setVisibility(View.GONE);
            }


            statisticsViewHolder.statisToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the flag and notifying this fixed position makes RecyclerView
                    // rebind the row, which applies the new state. The captured position is always
                    // 2 for this panel.
                    expenseExpanded = !expenseExpanded;
                    notifyItemChanged(position);
                }
            });


            List<SliceValue> slices = new ArrayList<>();
            // Old detail views are cleared first. Without this, each rebind, including every
            // toggle, would append another copy of the category list.
            statisticsViewHolder.detailsLayout.removeAllViews();

            // Each category record adds one pie slice and one detail row, with its amount cast to
            // float as the slice size.
            for (Record record : expenseRecords) {
                SliceValue slice = new SliceValue();
                slice.setValue((float) record.getAmount());
                slice.setLabel(record.getCategoryName());
                slice.setColor(record.getType());

                slices.add(slice);

                DetailReportMoneyChartView detailReportMoneyChartView = new DetailReportMoneyChartView(context);
                detailReportMoneyChartView.init(record);

                statisticsViewHolder.detailsLayout.addView(detailReportMoneyChartView);
            }

            // The expense total is shown with a leading minus sign; the income panel uses a plus.
            statisticsViewHolder.totalExpense.setText("-" + MoneyUtils.getInstance().formatMoney(expense));

            PieChartData data = new PieChartData(slices);
            statisticsViewHolder.pieChart.setPieChartData(data);

            statisticsViewHolder.viewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type_View 0 selects expenses, while the income panel sends 1. The month
                    // travels as the Gson JSON of currentDate, and timeFilterr is fixed at 3 for
                    // both panels.
                    Intent intent = new Intent(context, DetailListMoneyOverviewActivity.class);
                    intent.putExtra("Type_View", 0);
                    intent.putExtra("Date_View", GsonHelper.createGson().toJson(currentDate));
                    intent.putExtra("CompartmentID", compartmentId);
                    intent.putExtra("timeFilterr", 3);
                    context.startActivity(intent);

                }
            });

        } else if (holder instanceof IncomeStatisticsViewHolder) {
            // Mirrors the expense panel but is driven by incomeExpanded, incomeRecords and income;
            // its captured position is always 3.
            IncomeStatisticsViewHolder statisticsViewHolder = (IncomeStatisticsViewHolder) holder;


            if (incomeExpanded) {
                statisticsViewHolder.statisLayout.setVisibility(View.VISIBLE);
                statisticsViewHolder.arrow.setImageResource(R.drawable.ic_keyboard_arrow_up_grey_500_24dp);
            } else {
                statisticsViewHolder.arrow.setImageResource(R.drawable.ic_keyboard_arrow_down_grey_500_24dp);
                statisticsViewHolder.statisLayout.setVisibility(View.GONE);
            }

            statisticsViewHolder.statisToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    incomeExpanded = !incomeExpanded;
                    notifyItemChanged(position);
                }
            });

            List<SliceValue> slices = new ArrayList<>();
            statisticsViewHolder.detailsLayout.removeAllViews();

            // The same clear-then-rebuild pattern as the expense panel keeps the detail list from
            // duplicating across rebinds.
            for (Record record : incomeRecords) {
                SliceValue slice = new SliceValue();
                slice.setValue((float) record.getAmount());
                slice.setLabel(record.getCategoryName());
                slice.setColor(record.getType());

                slices.add(slice);

                //add record details

                DetailReportMoneyChartView detailReportMoneyChartView = new DetailReportMoneyChartView(context);
                detailReportMoneyChartView.init(record);

                statisticsViewHolder.detailsLayout.addView(detailReportMoneyChartView);
            }

            statisticsViewHolder.totalIncome.setText("+" + MoneyUtils.getInstance().formatMoney(income));

            PieChartData data = new PieChartData(slices);
            statisticsViewHolder.pieChart.setPieChartData(data);

            statisticsViewHolder.viewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailListMoneyOverviewActivity.class);
                    intent.putExtra("Type_View", 1);
                    intent.putExtra("timeFilterr", 3);
                    intent.putExtra("Date_View", GsonHelper.createGson().toJson(currentDate));
                    intent.putExtra("CompartmentID", compartmentId);
                    context.startActivity(intent);
                }
            });

        }
    }

    /**
     * Shows the "this month" string when the calendar matches today's month and year. Otherwise it
     * shows the locale's full month name with its first letter upper-cased, combined with the year
     * through the month_title string.
     */
    private void setMonthTitle(Calendar calendar, MonthViewHolder monthViewHolder) {
        Calendar nowDate = Calendar.getInstance();
        if (calendar.get(Calendar.MONTH) == nowDate.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == nowDate.get(Calendar.YEAR)) {
            monthViewHolder.monthText.setText(context.getString(R.string.this_month));
        } else {
            String text = new SimpleDateFormat("MMMM", LanguageCommon.getInstance().getMyLocale()).format(calendar.getTime());

            try {
                // Some locales format month names in lower case, so the first character is
                // upper-cased before building the title.
                text = text.substring(0, 1).toUpperCase() + text.substring(1);
                // Combine it with a string resource
                monthViewHolder.monthText.setText(context.getString(R.string.month_title, "" + text, "" + calendar.get(Calendar.YEAR)));

            } catch (Exception e) {
                // If capitalising throws, the same title is built from the unmodified month name.
                monthViewHolder.monthText.setText(context.getString(R.string.month_title, "" + text, "" + calendar.get(Calendar.YEAR)));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Four header rows plus every record. For example, three records give seven rows, with
        // positions 4 to 6 mapping to list indices 0 to 2.
        return 4 + records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first four rows are fixed headers; records follow after them
        if (position == 0) {
            return TYPE_DAY_MONTH_YEAR;
        } else if (position == 1) {
            return TYPE_OVERVIEW;
        } else if (position == 2) {
            return TYPE_STATISTICS;
        } else if (position == 3) {
            return TYPE_INCOME_STATISTICS;
        } else {
            // A record typed TYPE_DATE renders as a day separator; other record types render as
            // transactions.
            return records.get(position - 4).getType();
        }
    }

    /**
     * The setters only store values; the caller must notify the adapter before rows show the new
     * data.
     */
    public void setIncome(double income) {
        this.income = income;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    /**
     * The list reference is kept as given, so later changes the caller makes to that list appear
     * on the next bind.
     */
    public void setRecords(List<Record> records) {
        this.records = records;
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    /**
     * Receives every month change made with the arrows, after currentDate has already been
     * updated.
     */
    public void setDateListener(MoneyOverviewFragment.OnDateChangeListener dateListener) {
        this.dateListener = dateListener;
    }

    public void setExpenseRecords(List<Record> expenseRecords) {
        this.expenseRecords = expenseRecords;
    }

    public void setIncomeRecords(List<Record> incomeRecords) {
        this.incomeRecords = incomeRecords;
    }

    /**
     * Holder for the summary row; its three amount views are filled on each bind.
     */
    public class OverviewViewHolder extends RecyclerView.ViewHolder {
        private final TextView startButton;
        private final TextView label;
        private final TextView loanAmount;
        private final TextView paidAmount;
        private final TextView remainAmount;
        private ConstraintLayout statisticsLayout;

        public OverviewViewHolder(View itemView) {
            super(itemView);
            startButton = (TextView) itemView.findViewById(R.id.btnStartApp);
            label = (TextView) itemView.findViewById(R.id.tvLabelOverview);
            loanAmount = (TextView) itemView.findViewById(R.id.tvLoanOverview);
            paidAmount = (TextView) itemView.findViewById(R.id.tvPaidOverView);
            remainAmount = (TextView) itemView.findViewById(R.id.tvRemainOverView);
            statisticsLayout = (ConstraintLayout) itemView.findViewById(R.id.viewStatistics);

            // Theme colours come from strings parsed by Color.parseColor, which throws
            // IllegalArgumentException for an unparsable colour.
            statisticsLayout.setBackgroundColor(Color.parseColor(App.currentTheme.getBackground_title()));
            label.setTextColor(Color.parseColor(App.currentTheme.getText_color_title()));
            startButton.setTextColor(Color.parseColor(App.currentTheme.getText_color_title()));
        }
    }

    /**
     * Views for a day separator row.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder {
        private final TextView date;
        private final TextView time;
        private final TextView day;
        private final TextView totalAmount;

        public DateViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.tvDate);
            day = (TextView) itemView.findViewById(R.id.tvDay);
            time = (TextView) itemView.findViewById(R.id.tvTime);
            totalAmount = (TextView) itemView.findViewById(R.id.tvTotalAmount);
        }
    }

    /**
     * Views for a transaction row; attachIcon and bottomView are shown or hidden on every bind.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView description;
        private final TextView amount;
        private final ImageView icon;
        private final ImageView attachIcon;
        private final View bottomView;

        public TransactionViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tvTitle);
            description = (TextView) itemView.findViewById(R.id.tvDes);
            amount = (TextView) itemView.findViewById(R.id.tvAmount);
            icon = (ImageView) itemView.findViewById(R.id.ivIcon);
            attachIcon = (ImageView) itemView.findViewById(R.id.ivTransAttach);
            bottomView = itemView.findViewById(R.id.viewBottom);
        }
    }

    /**
     * Month switcher views: the left arrow steps one month back and the right arrow one month
     * forward.
     */
    public class MonthViewHolder extends RecyclerView.ViewHolder {

        private final TextView monthText;
        private final ImageView nextButton;
        private final ImageView previousButton;
        private final View divider;

        public MonthViewHolder(View itemView) {
            super(itemView);
            monthText = (TextView) itemView.findViewById(R.id.tvTime);
            nextButton = (ImageView) itemView.findViewById(R.id.ivRight);
            previousButton = (ImageView) itemView.findViewById(R.id.ivLeft);
            divider = itemView.findViewById(R.id.imageView8);
        }
    }

    /**
     * Expense panel views. It looks up the same ids as the income panel except the total, which is
     * tvTotalExpense here and tvTotal there, so each panel needs its own layout.
     */
    public class ExpenseStatisticsViewHolder extends RecyclerView.ViewHolder {

        private final View statisLayout;

        private final View statisToggle;
        private final View viewAllButton;
        private final PieChartView pieChart;
        private final LinearLayout detailsLayout;

        private final TextView totalExpense;

        private final ImageView arrow;

        public ExpenseStatisticsViewHolder(View itemView) {
            super(itemView);

            statisLayout = itemView.findViewById(R.id.layoutStatis);
            statisToggle = itemView.findViewById(R.id.llStatis);
            pieChart = (PieChartView) itemView.findViewById(R.id.chart);
            detailsLayout = (LinearLayout) itemView.findViewById(R.id.llDetails);
            totalExpense = (TextView) itemView.findViewById(R.id.tvTotalExpense);
            arrow = (ImageView) itemView.findViewById(R.id.ivArrow);
            viewAllButton = itemView.findViewById(R.id.tvViewAll);
        }
    }

    /**
     * Income panel views, which open and close independently of the expense panel through
     * incomeExpanded.
     */
    public class IncomeStatisticsViewHolder extends RecyclerView.ViewHolder {

        private final View statisLayout;
        private final View statisToggle;
        private final View viewAllButton;
        private final PieChartView pieChart;
        private final LinearLayout detailsLayout;
        private final TextView totalIncome;
        private final ImageView arrow;

        public IncomeStatisticsViewHolder(View itemView) {
            super(itemView);

            statisLayout = itemView.findViewById(R.id.layoutStatis);
            statisToggle = itemView.findViewById(R.id.llStatis);
            pieChart = (PieChartView) itemView.findViewById(R.id.chart);
            detailsLayout = (LinearLayout) itemView.findViewById(R.id.llDetails);
            totalIncome = (TextView) itemView.findViewById(R.id.tvTotal);
            arrow = (ImageView) itemView.findViewById(R.id.ivArrow);
            viewAllButton = itemView.findViewById(R.id.tvViewAll);
        }
    }
}
