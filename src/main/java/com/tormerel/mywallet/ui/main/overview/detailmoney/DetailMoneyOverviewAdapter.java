/*
 * Drives a RecyclerView list whose first two rows are a compartment filter and a time-range
 * filter, followed by one row per entry in records, each laid out according to that record's type.
 * The owning fragment hands in records, compartments, totals and dates through setters. When the
 * user changes either filter, the adapter updates its own selection state (selectedCompartments,
 * timeMode, startDate, endDate) and passes it to fragment.refreshRecords so the fragment can
 * reload. Each apply* helper follows one pattern: derive a start and end date from a Calendar,
 * store them, then request that refresh.
 */
package com.tormerel.mywallet.ui.main.overview.detailmoney;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.LanguageCommon;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.events.EventAddTransaction;
import com.tormerel.mywallet.helper.CalendarUtils;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;
import com.tormerel.mywallet.ui.daterange.DateRangePickerFragment;
import com.tormerel.mywallet.ui.main.transactions.MoneyOverviewFragment;
import com.tormerel.mywallet.ui.transaction.AddTransactionActivity;
import com.tormerel.mywallet.ui.transaction.DetailListTransactionActivity;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetailMoneyOverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Range code used by the time row and the pickers: 0 all time, 1 this week, 2 last week, 3
     * month, 4 year, 5 custom range.
     */
    private int timeMode;
    /**
     * Bounds of the current range; they are kept between picks, so mode 0 sends whatever range was
     * last stored.
     */
    private Date startDate;
    private Date endDate;
    /**
     * These constants must differ from every type a record can return from getType, or a record
     * row would be inflated with the picker layouts.
     */
    private static final int VIEW_TYPE_COMPARTMENT = -9;
    private static final int VIEW_TYPE_TIME = -10;
    /**
     * A record whose type equals -1 is shown as the loan/paid overview row rather than as a
     * transaction.
     */
    private static final int VIEW_TYPE_RECORD_TITLE = -1;
    /**
     * A record whose type equals -2 is shown as a day header whose amount is that record's amount.
     */
    private static final int VIEW_TYPE_DATE = -2;
    private FragmentManager fragmentManager;
    /**
     * Only used when the overview row is tapped, where it is serialized and passed to the detail
     * list screen.
     */
    private List<Record> detailRecords;
    private Context context;
    /**
     * Data rows; list position p maps to records.get(p - 2) because the two filter rows come
     * first.
     */
    private List<Record> records;
    private List<Compartment> compartments;
    /**
     * Current compartment filter; it holds the same elements as compartments when everything is
     * selected.
     */
    private List<Compartment> selectedCompartments;
    private DetailListMoneyOverviewActivityFragment fragment;
    private double loanTotal;
    private double paidTotal;
    /**
     * Indices last ticked in the compartment dialog; null until the first pick, so the dialog then
     * opens with nothing pre-ticked.
     */
    private Integer[] selectedIndices;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public DetailMoneyOverviewAdapter(Context context) {

        this.context = context;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    /**
     * The selection is copied into a new list instead of reusing compartments, because the picker
     * callback clears selectedCompartments; sharing the list would wipe compartments too.
     */
    public void setCompartments(List<Compartment> compartments) {
        this.compartments = compartments;
        selectedCompartments = new ArrayList<>();
        selectedCompartments.addAll(compartments);
    }

    public void setSelectedCompartments(List<Compartment> selectedCompartments) {
        this.selectedCompartments = selectedCompartments;
    }

    public void setFragment(DetailListMoneyOverviewActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView;
        if (viewType == VIEW_TYPE_RECORD_TITLE) {
            itemView = inflater.inflate(R.layout.item_transaction_overview, parent, false);
            return new OverviewViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_DATE) {
            itemView = inflater.inflate(R.layout.item_list_transaction_date, parent, false);
            return new DateViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_COMPARTMENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_pick_compartment, parent, false);
            return new CompartmentViewHolder(view);
        } else if (viewType == VIEW_TYPE_TIME) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_transaction_date, parent, false);
            return new TimeViewHolder(view);
        }
        itemView = inflater.inflate(R.layout.item_list_transaction, parent, false);
        return new TransactionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TransactionViewHolder) {
            // The offset of 2 skips the compartment and time rows.
            final Record record = records.get(position - 2);
            TransactionViewHolder transHolder = (TransactionViewHolder) holder;
            transHolder.amount.setText(MoneyUtils.getInstance().formatMoney(record.getAmount()));
            transHolder.description.setText(record.getNote());
            // A category name of "-1" marks an initial-amount entry and "-2" an initial-remaining
            // entry; both get a fixed title and the generic "other.png" icon instead of the
            // record's own.
            if (record.getCategoryName().equalsIgnoreCase("-1")) {
                transHolder.title.setText(R.string.init_amout);
                Glide.with(context).load(Uri.parse(String.format("file:///android_asset/categoryicon/%s", "other.png")))
                        .into(transHolder.icon);
            } else if (record.getCategoryName().equalsIgnoreCase("-2")) {
                transHolder.title.setText(R.string.init_remain_amout);
                Glide.with(context).load(Uri.parse(String.format("file:///android_asset/categoryicon/%s", "other.png")))
                        .into(transHolder.icon);
            } else {
                transHolder.title.setText(record.getCategoryName());
                Glide.with(context).load(Uri.parse(String.format("file:///android_asset/categoryicon/%s", record.getCategoryIcon())))
                        .into(transHolder.icon);
            }
            // The paperclip icon is shown only when the record has extra data carrying an image.
            if (record.getMoreData() != null && record.getMoreData().getImage() != null) {
                transHolder.attachIcon.setVisibility(View.VISIBLE);
            } else {
                transHolder.attachIcon.setVisibility(View.GONE);
            }
            // Expense amounts are drawn red; every other type is drawn green.
            if (record.getType() == RecordType.EXPENSSE.getValue()) {
                transHolder.amount.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.red));
            } else {
                transHolder.amount.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.green));
            }
            // The divider under the row is shown only on the record flagged as the last one of its
            // day.
            if (record.isEndByDay()) {
                transHolder.bottomView.setVisibility(View.VISIBLE);
            } else {
                transHolder.bottomView.setVisibility(View.GONE);
            }

            // Initial-amount rows get an empty click listener, which replaces whatever listener a
            // recycled holder still carried.
            if (record.getCategoryName().equalsIgnoreCase("-1")) {
                transHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else if (record.getCategoryName().equalsIgnoreCase("-2")) {
                // Initial-remaining rows can only be deleted; the change event is posted only if
                // the database reports that the delete succeeded, so listeners reload after a real
                // removal.
                transHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog.Builder(context).title(R.string.confirm_delete).content(R.string.confirm_delete_content)
                                .positiveColorRes(R.color.red).positiveText(R.string.agree).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                if (RecordDB.getInstance().delete(record))
                                    EventBus.getDefault().post(new EventAddTransaction());
                            }
                        }).negativeText(R.string.cancel).show();
                    }
                });
            } else {
                transHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the edit screen for this record by its ID.
                        AddTransactionActivity.startWithRecord(context, record.getRecordID(), false);
                    }
                });
            }

        } else if (holder instanceof DateViewHolder) {

            // Day header rows are still records; their date supplies the day number, weekday and
            // "month year" label, and their amount is shown as the day total.
            final Record record = records.get(position - 2);

            DateViewHolder dateHolder = (DateViewHolder) holder;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(record.getDate());

            // padTwoDigits turns a day such as 5 into "05".
            dateHolder.dateText.setText(CalendarUtils.padTwoDigits(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))));
            dateHolder.dayText.setText(CalendarUtils.getWeekdayName(calendar));
            dateHolder.timeText.setText(DateUtils.formatDate(calendar.getTime(), "MMMM yyyy", LanguageCommon.getInstance().getMyLocale()));
            dateHolder.totalAmountText.setText(MoneyUtils.getInstance().formatMoney(record.getAmount()));
            // A negative day total is drawn red; zero or above is drawn green.
            if (record.getAmount() < 0) {
                dateHolder.totalAmountText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.red));
            } else {
                dateHolder.totalAmountText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.green));
            }

        } else if (holder instanceof OverviewViewHolder) {

            // The overview row ignores its record's contents and shows the adapter-wide loanTotal
            // and paidTotal.
            OverviewViewHolder overHolder = (OverviewViewHolder) holder;
            overHolder.loanText.setText(MoneyUtils.getInstance().formatMoney(loanTotal));
            overHolder.paidText.setText(MoneyUtils.getInstance().formatMoney(paidTotal));
            // Remaining is loan minus paid, e.g. 500 lent and 200 paid gives 300 in green, while
            // 200 lent and 500 paid gives -300 in red.
            double remainTotal = loanTotal - paidTotal;
            if(remainTotal >= 0){
                overHolder.remainText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.green));
                overHolder.remainText.setText(MoneyUtils.getInstance().formatMoney(remainTotal));
            }else{
                overHolder.remainText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.red));
                overHolder.remainText.setText(MoneyUtils.getInstance().formatMoney(remainTotal));
            }
            overHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailListTransactionActivity.class);
                    // The detail records travel to the next screen as a JSON string under the
                    // "ListRecord" extra.
                    intent.putExtra("ListRecord", GsonHelper.createGson().toJson(detailRecords));
                    context.startActivity(intent);
                }
            });

        } else if (holder instanceof CompartmentViewHolder) {
            CompartmentViewHolder compartmentViewHolder = (CompartmentViewHolder) holder;
            // Only the list sizes are compared, so any selection as large as the full list counts
            // as all.
            if (selectedCompartments.size() != compartments.size()) {
                // Builds a "; "-joined label, e.g. selected A and B gives "A; B; ", trimmed to "A;
                // B".
                String filter = new String();
                for (int i = 0; i < selectedCompartments.size(); i++) {
                    filter += selectedCompartments.get(i).getName() + "; ";
                }
                if (filter.endsWith("; ")) {
                    filter = filter.substring(0, filter.length() - 2);
                }
                compartmentViewHolder.title.setText(filter);
            } else if (compartments.size() == 1) {
                compartmentViewHolder.title.setText(compartments.get(0).getName());
            } else {
                compartmentViewHolder.title.setText(R.string.all_part);
            }
            compartmentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dialog items follow the order of compartments, so each returned index can be
                    // used directly in compartments.get.
                    List<String> compartmentName = new ArrayList<>();
                    for (Compartment c : compartments) {
                        compartmentName.add(c.getName());
                    }
                    new MaterialDialog.Builder(context)
                            .title(R.string.title_pick_compartment)
                            .items(compartmentName)
                            .itemsCallbackMultiChoice(selectedIndices, new MaterialDialog.ListCallbackMultiChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                    selectedIndices = which;
                                    // The list is cleared and refilled in place, not replaced.
                                    selectedCompartments.clear();
                                    // no selection or all selected means every compartment
                                    if (which.length == compartments.size()
                                            || which.length == 0) {
                                        selectedCompartments.addAll(compartments);
                                    } else {
                                        for (int i = 0; i < which.length; i++) {
                                            selectedCompartments.add(compartments.get(which[i]));
                                        }
                                    }
                                    // The current time range is kept; only the compartment filter
                                    // changes.
                                    fragment.refreshRecords(selectedCompartments, timeMode, startDate, endDate);
                                    return true;
                                }
                            })
                            .positiveText(R.string.choose)
                            .show();
                }
            });
        } else if (holder instanceof TimeViewHolder) {
            TimeViewHolder timeViewHolder = (TimeViewHolder) holder;
            // Modes 0 to 2 show a fixed label with no arrows; modes 3 and 4 show arrows that step
            // the range; mode 5 shows the custom bounds.
            switch (timeMode) {
                case 0: // all time
                    timeViewHolder.timeText.setText(R.string.all_time);
                    timeViewHolder.leftIcon.setVisibility(View.GONE);
                    timeViewHolder.rightIcon.setVisibility(View.GONE);
                    break;
                case 1: // this week
                    timeViewHolder.timeText.setText(R.string.this_week);
                    timeViewHolder.leftIcon.setVisibility(View.GONE);
                    timeViewHolder.rightIcon.setVisibility(View.GONE);
                    break;
                case 2: // last week
                    timeViewHolder.timeText.setText(R.string.last_week_2);
                    timeViewHolder.leftIcon.setVisibility(View.GONE);
                    timeViewHolder.rightIcon.setVisibility(View.GONE);
                    break;
                case 3: // month
                    // Without a stored start date the month label falls back to "this month".
                    if (startDate == null) {
                        timeViewHolder.timeText.setText(R.string.this_month);
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(startDate);
                        bindMonthTitle(calendar, timeViewHolder);
                    }
                    timeViewHolder.leftIcon.setVisibility(View.VISIBLE);
                    timeViewHolder.rightIcon.setVisibility(View.VISIBLE);
                    timeViewHolder.leftIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Steps from the stored start date, which applyMonth always puts on
                            // day 1, so one month back always lands on a valid day 1 of the
                            // previous month.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(startDate);
                            calendar.add(Calendar.MONTH, -1);
                            applyMonth(calendar);
                        }
                    });
                    timeViewHolder.rightIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(startDate);
                            calendar.add(Calendar.MONTH, 1);
                            applyMonth(calendar);
                        }
                    });
                    break;
                case 4: // year
                    if (startDate == null) {
                        timeViewHolder.timeText.setText(R.string.this_year);
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(startDate);
                        bindYearTitle(calendar, timeViewHolder);
                    }
                    timeViewHolder.leftIcon.setVisibility(View.VISIBLE);
                    timeViewHolder.rightIcon.setVisibility(View.VISIBLE);
                    timeViewHolder.leftIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Steps a whole year from the stored start, then applyYear widens it
                            // to that year's first and last day.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(startDate);
                            calendar.add(Calendar.YEAR, -1);
                            applyYear(calendar);
                        }
                    });
                    timeViewHolder.rightIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(startDate);
                            calendar.add(Calendar.YEAR, 1);
                            applyYear(calendar);
                        }
                    });
                    break;
                case 5: // custom range
                    timeViewHolder.leftIcon.setVisibility(View.GONE);
                    timeViewHolder.rightIcon.setVisibility(View.GONE);
                    // Custom range label, e.g. start and end formatted by DateUtils and joined
                    // with " -> ".
                    timeViewHolder.timeText.setText(DateUtils.formatDate(startDate) + " -> " + DateUtils.formatDate(endDate));
                    break;
            }

            timeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.title_pick_time)
                            .items(R.array.items_pick_time_report)
                            .itemsCallbackSingleChoice(timeMode, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // The mode is stored before any apply* call because those
                                    // helpers send timeMode to refreshRecords.
                                    timeMode = which;
                                    if (timeMode == 1) {
                                        Calendar calendar = Calendar.getInstance();
                                        applyThisWeek(calendar);
                                    } else if (timeMode == 2) {
                                        Calendar calendar = Calendar.getInstance();
                                        applyLastWeek(calendar);
                                    } else if (timeMode == 3) {
                                        Calendar calendar = Calendar.getInstance();
                                        applyMonth(calendar);
                                    } else if (timeMode == 4) {
                                        Calendar calendar = Calendar.getInstance();
                                        applyYear(calendar);
                                    } else if (timeMode == 0) {
                                        // All time keeps the last stored dates and sends mode 0,
                                        // so the fragment must ignore the dates for that mode.
                                        fragment.refreshRecords(selectedCompartments, 0, startDate, endDate);
                                    } else if (timeMode == 5) {
                                        // For a custom range, timeMode is already 5 but the dates
                                        // change only once the picker reports a range; it needs
                                        // fragmentManager to have been set.
                                        DateRangePickerFragment.newInstance(new DateRangePickerFragment.DateRangeListener() {
                                            @Override
                                            public void onRangeSelected(int startDay,
                                                                            int startMonth,
                                                                            int startYear,
                                                                            int endDay,
                                                                            int endMonth,
                                                                            int endYear) {
                                                // The picker's months are passed to toDate as they
                                                // come, and toDate treats them as 1-based.
                                                startDate = toDate(startYear, startMonth, startDay, "yyyy-MM-dd");
                                                endDate = toDate(endYear, endMonth, endDay, "yyyy-MM-dd");
                                                fragment.refreshRecords(selectedCompartments, timeMode, startDate, endDate);
                                            }
                                        }, true).show(fragmentManager, "dateRangePickerFragment");
                                    }
                                    return true;
                                }
                            }).positiveText(R.string.choose).show();
                }
            });
        }

    }

    /**
     * Only stores the mode; unlike applyTimeMode it computes no range and triggers no refresh.
     */
    public void setTimeMode(int timeMode) {
        this.timeMode = timeMode;
    }

    /**
     * Sets the mode and immediately computes its range from today, then requests a refresh.
     */
    public void applyTimeMode(int timeMode) {
        this.timeMode = timeMode;
        // a custom range falls back to the current month
        if (timeMode == 5) {
            timeMode = 3;
            this.timeMode = timeMode;
        }

        // Any failure while computing the range or refreshing is caught and only printed, so the
        // caller never sees it.
        try {
            if (timeMode == 3) {
                Calendar calendar = Calendar.getInstance();
                applyMonth(calendar);
            } else if (timeMode == 4) {
                Calendar calendar = Calendar.getInstance();
                applyYear(calendar);
            } else if (timeMode == 2) {
                Calendar calendar = Calendar.getInstance();
                applyLastWeek(calendar);
            } else if (timeMode == 1) {
                Calendar calendar = Calendar.getInstance();
                applyThisWeek(calendar);
            } else if (timeMode == 0) {
                fragment.refreshRecords(selectedCompartments, 0, startDate, endDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Date from a 1-based month, e.g. month 3 becomes Calendar.MONTH 2; the hour, minute
     * and second come from the current time.
     */
    private Date toDate(int year, int month, int day, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, (month - 1));
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    private void bindMonthTitle(Calendar calendar, TimeViewHolder timeViewHolder) {
        Calendar today = Calendar.getInstance();
        // Both month and year must match today's; comparing the month alone would also label the
        // same month of another year as "this month".
        if ((calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)) &&
                (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR))) {
            timeViewHolder.timeText.setText(context.getString(R.string.this_month));
        } else {
            // Month name in the app's chosen locale, with its first letter upper-cased, e.g.
            // "march" becomes "March", then combined with the year through the month_title string.
            String month = new SimpleDateFormat("MMMM", LanguageCommon.getInstance().getMyLocale())
                    .format(calendar.getTime());

            try {
                String firstLetter = month.substring(0, 1).toUpperCase();
                String restLetters = month.substring(1);
                String title = firstLetter + restLetters;
                timeViewHolder.timeText.setText(context.getString(R.string.month_title, "" + title,
                        "" + calendar.get(Calendar.YEAR)));
            } catch (Exception e) {
                timeViewHolder.timeText.setText(context.getString(R.string.month_title, "" + month,
                        "" + calendar.get(Calendar.YEAR)));
            }
        }
    }

    private void bindYearTitle(Calendar calendar, TimeViewHolder timeViewHolder) {
        Calendar today = Calendar.getInstance();
        // The current year shows the "this year" label; any other year shows its number, e.g.
        // "2019".
        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            timeViewHolder.timeText.setText(R.string.this_year);
        } else {
            timeViewHolder.timeText.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        }
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setLoanTotal(double loanTotal) {
        this.loanTotal = loanTotal;
    }

    public void setPaidTotal(double paidTotal) {
        this.paidTotal = paidTotal;
    }

    public void setDetailRecords(List<Record> detailRecords) {
        this.detailRecords = detailRecords;
    }

    /**
     * Moves back seven days first, then applies the same Monday-to-Sunday steps as applyThisWeek.
     */
    private void applyLastWeek(final Calendar calendar) {
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        // Moves to Monday within the calendar's current week; which week that is depends on the
        // calendar's first-day-of-week setting.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        MoneyOverviewFragment.setStartOfDay(calendar);
        startDate = calendar.getTime();
        // Six days after Monday is Sunday, so the range spans seven days from Monday's start to
        // Sunday's end.
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        MoneyOverviewFragment.setEndOfDay(calendar);
        endDate = calendar.getTime();
        fragment.refreshRecords(selectedCompartments, timeMode, startDate, endDate);
    }

    private void applyThisWeek(final Calendar calendar) {
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        MoneyOverviewFragment.setStartOfDay(calendar);
        startDate = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        MoneyOverviewFragment.setEndOfDay(calendar);
        endDate = calendar.getTime();
        fragment.refreshRecords(selectedCompartments, timeMode, startDate, endDate);
    }

    /**
     * Sets day 1 as the start and the month's last day as the end, e.g. 1 to 30 for a 30-day month
     * or 1 to 29 for February in a leap year; only the day changes, so both dates keep the
     * calendar's time of day.
     */
    private void applyMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        startDate = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        endDate = calendar.getTime();
        fragment.refreshRecords(selectedCompartments, timeMode, startDate, endDate);
    }

    /**
     * Same pattern by day of year: day 1 to day 365, or 366 in a leap year, keeping the calendar's
     * time of day.
     */
    private void applyYear(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMinimum(Calendar.DAY_OF_YEAR));
        startDate = calendar.getTime();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        endDate = calendar.getTime();
        fragment.refreshRecords(selectedCompartments, timeMode, startDate, endDate);
    }

    @Override
    public int getItemViewType(int position) {
        // the first two rows are the compartment picker and the time picker
        if (position == 0)
            return VIEW_TYPE_COMPARTMENT;
        else if (position == 1)
            return VIEW_TYPE_TIME;
        // Every data row's view type is its record's type, which onCreateViewHolder matches
        // against the constants.
        return records.get(position - 2).getType();
    }

    @Override
    public int getItemCount() {
        // The two filter rows are always present, so an empty records list still shows both
        // filters; records must be set before the list lays out.
        return records.size() + 2;
    }

    /**
     * Requests a reload with the current filters unchanged.
     */
    public void refresh() {
        fragment.refreshRecords(selectedCompartments, timeMode, startDate, endDate);
    }

    /**
     * Row showing loan, paid and remaining totals; tapping anywhere on it opens the detail list.
     */
    public class OverviewViewHolder extends RecyclerView.ViewHolder {
        private final TextView loanText;
        private final TextView paidText;
        private final TextView remainText;
        private final View root;

        public OverviewViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            loanText = (TextView) itemView.findViewById(R.id.tvLoanOverview);
            paidText = (TextView) itemView.findViewById(R.id.tvPaidOverView);
            remainText = (TextView) itemView.findViewById(R.id.tvRemainOverView);
        }
    }

    /**
     * Row for a single transaction: icon, category title, note, amount and the optional attachment
     * and end-of-day markers.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        private final View bottomView;
        private final TextView title;
        private final TextView description;
        private final TextView amount;
        private final ImageView icon;
        private final ImageView attachIcon;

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
     * Day header row showing the day number, weekday, month-year label and that day's total.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder {
        private final TextView dateText;
        private final TextView dayText;
        private final TextView timeText;
        private final TextView totalAmountText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            dayText = (TextView) itemView.findViewById(R.id.tvDay);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            totalAmountText = (TextView) itemView.findViewById(R.id.tvTotalAmount);
        }
    }

    /**
     * First list row, showing the current compartment filter.
     */
    public class CompartmentViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;

        public CompartmentViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Second list row, showing the current time range, with arrows used only in month and year
     * modes.
     */
    public class TimeViewHolder extends RecyclerView.ViewHolder {
        private final TextView timeText;
        private final ImageView rightIcon;
        private final ImageView leftIcon;

        TimeViewHolder(View itemView) {
            super(itemView);
            rightIcon = (ImageView) itemView.findViewById(R.id.ivRight);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            leftIcon = (ImageView) itemView.findViewById(R.id.ivLeft);
        }
    }
}
