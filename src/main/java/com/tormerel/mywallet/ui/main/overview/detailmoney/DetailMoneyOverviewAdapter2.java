/*
 * Shows a wallet overview as one RecyclerView list: a total-balance header, one row per
 * compartment, a compartment picker, a period switcher, a loan/paid/remaining card, and
 * collapsible expense and income pie-chart cards. The owning fragment pushes data in through the
 * setters. The adapter asks the fragment for new data by calling refreshRecords with the selected
 * compartments, a period code and a start and end date whenever the user changes compartments or
 * period. Apart from the expand toggles, the adapter never calls notify methods itself. Selected
 * compartments, the period code and the date range are shared state read by the bind code, the
 * dialogs and the apply helpers. setCompartments must run before rows are bound, because positions
 * and the picker depend on the list.
 */
package com.tormerel.mywallet.ui.main.overview.detailmoney;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.common.LanguageCommon;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.ui.daterange.DateRangePickerFragment;
import com.tormerel.mywallet.ui.main.transactions.MoneyOverviewFragment;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.views.DetailReportMoneyChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * Row layout for n compartments: position 0 is the total header, 1..n are compartment rows, then
 * picker, period switcher, loan card, expense card and income card, so getItemCount is n + 6.
 */
public class DetailMoneyOverviewAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Stored from the constructor; no shown method reads it.
     */
    private String title;
    private List<Compartment> compartments;
    /**
     * Shown twice: as the loan figure on the loan card and as the total on the income card.
     */
    private double loanAmount;
    /**
     * Shown as the paid figure on the loan card and as the total on the expense card.
     */
    private double paidAmount;
    private List<Record> expenseRecords;
    private List<Record> incomeRecords;
    /**
     * Balance shown in the header row at position 0, red when negative.
     */
    private double totalRemain;
    private FragmentManager fragmentManager;
    /**
     * Range bounds sent to refreshRecords; null until a period helper or the range picker sets
     * them, and left unchanged when switching to all time.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Expanded flags for the two chart cards; reset by the record setters and flipped by tapping a
     * card header.
     */
    private boolean incomeExpanded = true;
    private boolean expenseExpanded = true;
    private DetailMoneyOverviewActivityFragment fragment;
    /**
     * Compartments currently used for filtering; starts as a copy of all compartments and is
     * cleared and refilled in place by the picker dialog.
     */
    private List<Compartment> selectedCompartments;
    /**
     * Indexes last chosen in the picker dialog, passed back so the dialog reopens with them
     * ticked; null before the first choice.
     */
    private Integer[] selectedIndexes;
    /**
     * Period code: 0 all time, 1 this week, 2 last week, 3 a month, 4 a year, 5 a custom range.
     * Drives both the switcher label and the refresh calls.
     */
    private int timeType = 0;

    public DetailMoneyOverviewAdapter2(Context context, String title, DetailMoneyOverviewActivityFragment fragment) {
        this.context = context;
        this.title = title;
        this.fragment = fragment;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setTotalRemain(double amount) {
        this.totalRemain = amount;
    }

    /**
     * Copies the list into selectedCompartments so that every compartment is selected after each
     * new list, discarding any earlier pick.
     */
    public void setCompartments(List<Compartment> compartments) {
        this.compartments = compartments;
        selectedCompartments = new ArrayList<>();
        selectedCompartments.addAll(compartments);

    }

    /**
     * Applies a period code as if it were chosen, computing the range from today and asking the
     * fragment for records. Codes 1 to 4 go through the apply helpers, which pass timeType on to
     * refreshRecords.
     */
    public void setTimeType(int timeType) {
        this.timeType = timeType;
        if (timeType == 3) {
            applyMonth(Calendar.getInstance());
        } else if (timeType == 4) {
            applyYear(Calendar.getInstance());
        } else if (timeType == 2) {
            applyLastWeek(Calendar.getInstance());
        } else if (timeType == 1) {
            applyThisWeek(Calendar.getInstance());
        } else if (timeType == 0) {
            fragment.refreshRecords(selectedCompartments, -1, startDate, endDate);
        } else if (timeType == 5) {
            this.timeType = 0;
            fragment.refreshRecords(selectedCompartments, -1, startDate, endDate);
        }
    }

    public void setLoanAmount(double amount) {
        this.loanAmount = amount;
    }

    public void setPaidAmount(double amount) {
        this.paidAmount = amount;
    }

    /**
     * An empty list collapses its card and a non-empty one expands it, so a period with no
     * expenses opens folded.
     */
    public void setExpenseRecords(List<Record> expenseRecords) {
        this.expenseRecords = expenseRecords;
        if (expenseRecords.size() == 0) {
            expenseExpanded = false;
        } else {
            expenseExpanded = true;
        }
    }

    /**
     * Same rule as the expense setter: an empty income list collapses the income card.
     */
    public void setIncomeRecords(List<Record> incomeRecords) {
        this.incomeRecords = incomeRecords;
        if (incomeRecords.size() == 0) {
            incomeExpanded = false;
        } else {
            incomeExpanded = true;
        }
    }

    /**
     * Picks a layout and holder by the negative codes from getItemViewType. Any code not listed,
     * including 0 and positive values, gets a plain transaction row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -2) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_transaction_date, parent, false);
            return new DateSwitcherViewHolder(contentView);
        } else if (viewType == -3) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_transaction_overview_detail, parent, false);
            return new LoanOverviewViewHolder(contentView);
        } else if (viewType == -4) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_overview_statistics_more, parent, false);
            return new ExpenseStatisticsViewHolder(contentView);
        } else if (viewType == -6) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_overview_statistics_incoming_more, parent, false);
            return new IncomeStatisticsViewHolder(contentView);
        } else if (viewType == -1) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_list_transaction_date, parent, false);
            return new TransactionDateViewHolder(contentView);
        } else if (viewType == -7) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_list_compartment_title, parent, false);
            return new CompartmentTotalViewHolder(contentView);
        } else if (viewType == -8) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_list_compartment, parent, false);
            return new CompartmentViewHolder(contentView);
        } else if (viewType == -9) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_pick_compartment, parent, false);
            return new PickCompartmentViewHolder(contentView);
        } else {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_list_transaction, parent, false);
            return new TransactionViewHolder(contentView);
        }
    }

    /**
     * Binds each holder by its runtime class rather than by position. Click listeners are set
     * again on every bind, so they always act on the current fields.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LoanOverviewViewHolder) {
            final LoanOverviewViewHolder loanOverviewViewHolder = (LoanOverviewViewHolder) holder;
            loanOverviewViewHolder.loanText.setText(MoneyUtils.getInstance().formatMoney(loanAmount));
            loanOverviewViewHolder.paidText.setText(MoneyUtils.getInstance().formatMoney(paidAmount));
            // Remaining is loan minus paid, for example 500 loaned and 650 paid gives -150, which
            // is shown in red; zero counts as non-negative and is green.
            double remainAmount = loanAmount - paidAmount;
            loanOverviewViewHolder.remainText.setText(MoneyUtils.getInstance().formatMoney(remainAmount));
            if (remainAmount < 0) {
                loanOverviewViewHolder.remainText.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                loanOverviewViewHolder.remainText.setTextColor(ContextCompat.getColor(context, R.color.green));
            }

            loanOverviewViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (holder instanceof ExpenseStatisticsViewHolder) {
            final ExpenseStatisticsViewHolder statisticsViewHolder = (ExpenseStatisticsViewHolder) holder;
            // Opens the full list screen with Type_View 0 for the expense list; the income card
            // sends 1.
            statisticsViewHolder.viewAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailListMoneyOverviewActivity.class);
                    intent.putExtra("Type_View", 0);
                    context.startActivity(intent);
                }
            });
            if (expenseExpanded) {
                statisticsViewHolder.statisticsContainer.setVisibility(View.VISIBLE);
                statisticsViewHolder.arrowIcon.setImageResource(R.drawable.ic_keyboard_arrow_up_grey_500_24dp);
            } else {
                statisticsViewHolder.arrowIcon.setImageResource(R.drawable.ic_keyboard_arrow_down_grey_500_24dp);
                statisticsViewHolder.statisticsContainer.setVisibility(View.GONE);
            }
            statisticsViewHolder.statisticsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag and rebinds only this card, which then shows or hides the
                    // container and swaps the arrow through the branch above.
                    expenseExpanded = !expenseExpanded;
                    DetailMoneyOverviewAdapter2.this.notifyItemChanged(position);
                }
            });

            // One pie slice and one detail row per record, in list order. The record's amount is
            // cast to float and its type value is used as the slice colour.
            List<SliceValue> pieChartData = new ArrayList<>();
            // Old detail rows are removed first, since a recycled or rebound holder would
            // otherwise keep the previous rows and show duplicates.
            statisticsViewHolder.detailsLayout.removeAllViews();
            for (int i = 0; i < expenseRecords.size(); i++) {
                Record r = expenseRecords.get(i);
                SliceValue sliceValue = new SliceValue();
                sliceValue.setValue((float) r.getAmount());
                sliceValue.setLabel(r.getCategoryName());
                sliceValue.setColor(r.getType());
                pieChartData.add(sliceValue);
                DetailReportMoneyChartView chartView = new DetailReportMoneyChartView(context);
                chartView.init(r);
                statisticsViewHolder.detailsLayout.addView(chartView);
            }
            statisticsViewHolder.totalExpenseText.setText(MoneyUtils.getInstance().formatMoney(paidAmount));
            PieChartData data = new PieChartData(pieChartData);
            statisticsViewHolder.pieChart.setPieChartData(data);
        } else if (holder instanceof IncomeStatisticsViewHolder) {
            IncomeStatisticsViewHolder statisticsViewHolder = (IncomeStatisticsViewHolder) holder;
            statisticsViewHolder.viewAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailListMoneyOverviewActivity.class);
                    intent.putExtra("Type_View", 1);
                    context.startActivity(intent);
                }
            });
            if (incomeExpanded) {
                statisticsViewHolder.statisticsContainer.setVisibility(View.VISIBLE);
                statisticsViewHolder.arrowIcon.setImageResource(R.drawable.ic_keyboard_arrow_up_grey_500_24dp);
            } else {
                statisticsViewHolder.arrowIcon.setImageResource(R.drawable.ic_keyboard_arrow_down_grey_500_24dp);
                statisticsViewHolder.statisticsContainer.setVisibility(View.GONE);
            }
            statisticsViewHolder.statisticsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    incomeExpanded = !incomeExpanded;
                    DetailMoneyOverviewAdapter2.this.notifyItemChanged(position);
                }
            });

            // Same build as the expense card, over incomeRecords.
            List<SliceValue> pieChartData = new ArrayList<>();
            statisticsViewHolder.detailsLayout.removeAllViews();
            for (int i = 0; i < incomeRecords.size(); i++) {
                Record r = incomeRecords.get(i);
                SliceValue sliceValue = new SliceValue();
                sliceValue.setValue((float) r.getAmount());
                sliceValue.setLabel(r.getCategoryName());
                sliceValue.setColor(r.getType());
                pieChartData.add(sliceValue);
                DetailReportMoneyChartView chartView = new DetailReportMoneyChartView(context);
                chartView.init(r);
                statisticsViewHolder.detailsLayout.addView(chartView);
            }
            statisticsViewHolder.totalText.setText(MoneyUtils.getInstance().formatMoney(loanAmount));
            PieChartData data = new PieChartData(pieChartData);
            statisticsViewHolder.pieChart.setPieChartData(data);
        } else if (holder instanceof CompartmentViewHolder) {
            CompartmentViewHolder compartmentViewHolder = (CompartmentViewHolder) holder;
            // Compartment rows start at position 1, so position p shows compartments[p - 1].
            Compartment compartment = compartments.get(position - 1);
            compartmentViewHolder.nameText.setText(compartment.getName());
            compartmentViewHolder.remainText.setText(MoneyUtils.getInstance().formatMoney(compartment.getRemainAmout()));
            if (compartment.getRemainAmout() < 0.0) {
                compartmentViewHolder.remainText.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                compartmentViewHolder.remainText.setTextColor(ContextCompat.getColor(context, R.color.green));
            }

            // The bottom view shows only on the last compartment row: with 3 compartments,
            // position 3 equals the size.
            if (compartments.size() == position)
                compartmentViewHolder.bottomView.setVisibility(View.VISIBLE);
            else
                compartmentViewHolder.bottomView.setVisibility(View.GONE);

        } else if (holder instanceof CompartmentTotalViewHolder) {
            final CompartmentTotalViewHolder compartmentTotalViewHolder = (CompartmentTotalViewHolder) holder;
            compartmentTotalViewHolder.totalRemainText.setText(MoneyUtils.getInstance().formatMoney(totalRemain));
            if (totalRemain < 0) {
                compartmentTotalViewHolder.totalRemainText.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                compartmentTotalViewHolder.totalRemainText.setTextColor(ContextCompat.getColor(context, R.color.green));
            }

        } else if (holder instanceof PickCompartmentViewHolder) {
            final PickCompartmentViewHolder pickCompartmentViewHolder = (PickCompartmentViewHolder) holder;
            // When only some compartments are selected, the label joins their names with "; " and
            // the trailing separator is removed, giving "A; B" rather than "A; B; ". A full
            // selection shows the all-parts string instead.
            if (selectedCompartments.size() != compartments.size()) {
                String title = new String();
                for (int i = 0; i < selectedCompartments.size(); i++) {
                    title += selectedCompartments.get(i).getName() + "; ";
                }
                if (title.endsWith("; ")) {
                    title = title.substring(0, title.length() - 2);
                }
                pickCompartmentViewHolder.titleText.setText(title);
            } else {
                pickCompartmentViewHolder.titleText.setText(R.string.all_part);
            }


            pickCompartmentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog always lists every compartment, so dialog index i matches
                    // compartments[i], which the selection callback relies on.
                    List<String> allCompartments = new ArrayList<>();
                    for (Compartment compartment : compartments) {
                        allCompartments.add(compartment.getName());
                    }
                    new MaterialDialog.Builder(context)
                            .title(R.string.title_pick_compartment)
                            .items(allCompartments)
                            .itemsCallbackMultiChoice(selectedIndexes, new MaterialDialog.ListCallbackMultiChoice() {


                                @Override
                                public boolean onSelection(MaterialDialog dialog, Integer[] indexes, CharSequence[] text) {
                                    selectedIndexes = indexes;
                                    selectedCompartments.clear();
                                    // Picking none is treated like picking all, so the filter is
                                    // never empty. For example, ticking indexes 0 and 2 of four
                                    // keeps just those two.
                                    if (indexes.length == compartments.size() || indexes.length == 0) {
                                        selectedCompartments.addAll(compartments);
                                    } else {
                                        for (int i = 0; i < indexes.length; i++) {
                                            selectedCompartments.add(compartments.get(indexes[i]));
                                        }

                                    }
                                    // The list is mutated in place and then sent with the current
                                    // period and range, so the fragment reloads with the new
                                    // filter. Returning true lets the dialog accept the choice.
                                    fragment.refreshRecords(selectedCompartments, timeType, startDate, endDate);
                                    return true;
                                }
                            }).positiveText(R.string.choose).show();


                }
            });

        } else if (holder instanceof DateSwitcherViewHolder) {
            final DateSwitcherViewHolder dateSwitcherViewHolder = (DateSwitcherViewHolder) holder;
            switch (timeType) {
                case 3:
                    // A month or year label uses the stored start date when there is one; before
                    // any range is set it shows the generic current-period string.
                    if (startDate == null) {
                        dateSwitcherViewHolder.timeText.setText(R.string.this_month);
                    } else {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(startDate);
                        updateMonthTitle(cal, dateSwitcherViewHolder);
                    }
                    dateSwitcherViewHolder.leftArrow.setVisibility(View.VISIBLE);
                    dateSwitcherViewHolder.rightArrow.setVisibility(View.VISIBLE);
                    dateSwitcherViewHolder.leftArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Arrows step from the current startDate by one month back or forward
                            // and then recompute the whole month range. startDate is set by the
                            // time these arrows show, because code 3 is applied through
                            // applyMonth.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(startDate);
                            calendar.add(Calendar.MONTH, -1);
                            applyMonth(calendar);
                        }
                    });
                    dateSwitcherViewHolder.rightArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(startDate);
                            calendar.add(Calendar.MONTH, 1);
                            applyMonth(calendar);
                        }
                    });
                    break;
                // The week periods have fixed labels and hide the arrows, so they cannot be
                // stepped.
                case 2:
                    dateSwitcherViewHolder.timeText.setText(R.string.last_week_2);
                    dateSwitcherViewHolder.leftArrow.setVisibility(View.GONE);
                    dateSwitcherViewHolder.rightArrow.setVisibility(View.GONE);
                    break;
                case 1:
                    dateSwitcherViewHolder.timeText.setText(R.string.this_week);
                    dateSwitcherViewHolder.leftArrow.setVisibility(View.GONE);
                    dateSwitcherViewHolder.rightArrow.setVisibility(View.GONE);
                    break;
                case 4:
                    if (startDate == null) {
                        dateSwitcherViewHolder.timeText.setText(R.string.this_year);
                    } else {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(startDate);
                        updateYearTitle(cal, dateSwitcherViewHolder);
                    }
                    dateSwitcherViewHolder.leftArrow.setVisibility(View.VISIBLE);
                    dateSwitcherViewHolder.rightArrow.setVisibility(View.VISIBLE);
                    dateSwitcherViewHolder.leftArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same stepping as the month arrows, one calendar year at a time.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(startDate);
                            calendar.add(Calendar.YEAR, -1);
                            applyYear(calendar);
                        }
                    });
                    dateSwitcherViewHolder.rightArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(startDate);
                            calendar.add(Calendar.YEAR, 1);
                            applyYear(calendar);
                        }
                    });
                    break;
                case 0:
                    dateSwitcherViewHolder.timeText.setText(R.string.all_time);
                    dateSwitcherViewHolder.leftArrow.setVisibility(View.GONE);
                    dateSwitcherViewHolder.rightArrow.setVisibility(View.GONE);
                    break;
                // A custom range is labelled with both formatted dates joined by an arrow and has
                // no stepping.
                case 5:
                    dateSwitcherViewHolder.leftArrow.setVisibility(View.GONE);
                    dateSwitcherViewHolder.rightArrow.setVisibility(View.GONE);
                    String startDateStr = DateUtils.formatDate(startDate);
                    String endDateStr = DateUtils.formatDate(endDate);
                    dateSwitcherViewHolder.timeText.setText(startDateStr + " -> " + endDateStr);
                    break;
            }
            dateSwitcherViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The single-choice dialog opens with the current code preselected. Its item
                    // order must match the period codes, because the chosen index becomes timeType
                    // directly.
                    new MaterialDialog.Builder(context).title(R.string.title_pick_time)
                            .items(R.array.items_pick_time_report)
                            .itemsCallbackSingleChoice(timeType, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    timeType = which;
                                    // The chosen index is also saved to CacheBase under
                                    // SAVE_DISPLAY_MONEY_INDEX before anything is recalculated.
                                    CacheBase.getInstance().putInt("SAVE_DISPLAY_MONEY_INDEX", which);
                                    if (timeType == 1) {
                                        Calendar cal = Calendar.getInstance();
                                        applyThisWeek(cal);
                                    } else if (timeType == 2) {
                                        Calendar cal = Calendar.getInstance();
                                        applyLastWeek(cal);
                                    } else if (timeType == 3) {
                                        Calendar cal = Calendar.getInstance();
                                        applyMonth(cal);
                                    } else if (timeType == 4) {
                                        Calendar cal = Calendar.getInstance();
                                        applyYear(cal);
                                    } else if (timeType == 0) {
                                        fragment.refreshRecords(selectedCompartments, -1, startDate, endDate);
                                    } else if (timeType == 5) {
                                        DateRangePickerFragment.newInstance(new DateRangePickerFragment.DateRangeListener() {
                                            @Override
                                            public void onRangeSelected(int dayOfMonthStart, int monthOfYearStart, int yearStart,
                                                          int dayOfMonthEnd, int monthOfYearEnd, int yearEnd) {
                                                // Both dates come from makeDate, so they keep the
                                                // current time of day rather than start or end of
                                                // day.
                                                startDate = makeDate(yearStart, monthOfYearStart, dayOfMonthStart, "yyyy-MM-dd");
                                                endDate = makeDate(yearEnd, monthOfYearEnd, dayOfMonthEnd, "yyyy-MM-dd");
                                                fragment.refreshRecords(selectedCompartments, timeType, startDate, endDate);
                                            }
                                        }, true).show(fragmentManager
                                                , "dateRangePickerFragment");
                                    }
                                    return true;
                                }
                            })
                            .positiveText(R.string.choose)
                            .show();

                }
            });
        }
    }

    /**
     * Builds a Date from today's Calendar with year, month and day replaced; the month is taken as
     * 1-based and shifted for Calendar's 0-based months, so 3 becomes MARCH. The time of day stays
     * as now, and the format argument is not read.
     */
    private Date makeDate(int year, int month, int day, String format) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        return cal.getTime();
    }

    /**
     * Steps back one week, moves to that week's Monday, then goes 6 days on to the Sunday. Both
     * ends pass through the MoneyOverviewFragment day helpers. Which Monday is picked follows the
     * Calendar's week settings for the default locale.
     */
    private void applyLastWeek(Calendar cal) {
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        MoneyOverviewFragment.setStartOfDay(cal);
        startDate = cal.getTime();
        cal.add(Calendar.DAY_OF_YEAR, 6);
        MoneyOverviewFragment.setEndOfDay(cal);
        endDate = cal.getTime();
        fragment.refreshRecords(selectedCompartments, timeType, startDate, endDate);
    }

    /**
     * Same as applyLastWeek without the one-week step back: from Monday of the current week to 6
     * days later.
     */
    private void applyThisWeek(Calendar cal) {
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        MoneyOverviewFragment.setStartOfDay(cal);
        startDate = cal.getTime();
        cal.add(Calendar.DAY_OF_YEAR, 6);
        MoneyOverviewFragment.setEndOfDay(cal);
        endDate = cal.getTime();
        fragment.refreshRecords(selectedCompartments, timeType, startDate, endDate);
    }


    /**
     * Moves to day 1 and then to the last day of the calendar's month; a 30-day month gives day 1
     * to day 30. Both dates keep the calendar's time of day, and the range is sent with the
     * current timeType.
     */
    private void applyMonth(Calendar cal) {
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        startDate = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        endDate = cal.getTime();
        fragment.refreshRecords(selectedCompartments, timeType, startDate, endDate);
    }

    /**
     * Moves to the first and then the last day of the calendar's year, day 1 to 365 or 366,
     * keeping the time of day.
     */
    private void applyYear(Calendar cal) {
        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMinimum(Calendar.DAY_OF_YEAR));
        startDate = cal.getTime();
        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
        endDate = cal.getTime();
        fragment.refreshRecords(selectedCompartments, timeType, startDate, endDate);
    }

    /**
     * The current month shows the this-month string; any other month shows the localized full
     * month name with its first letter capitalised, inserted into month_title with the year.
     */
    private void updateMonthTitle(Calendar cal, DateSwitcherViewHolder viewHolder) {
        Calendar now = Calendar.getInstance();
        if ((cal.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                cal.get(Calendar.YEAR) == now.get(Calendar.YEAR))) {
            viewHolder.timeText.setText(context.getString(R.string.this_month));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("MMMM", LanguageCommon.getInstance().getMyLocale());
            String month = format.format(cal.getTime());
            // If capitalising fails, for instance on an empty month name where substring throws,
            // the raw name is used instead.
            try {
                String capitalizedMonth = month.substring(0, 1).toUpperCase() + month.substring(1);
                viewHolder.timeText.setText(context.getString(R.string.month_title, "" + capitalizedMonth, "" + cal.get(Calendar.YEAR)));
            } catch (Exception e) {
                viewHolder.timeText.setText(context.getString(R.string.month_title, "" + month, "" + cal.get(Calendar.YEAR)));
            }
        }
    }

    /**
     * The current year shows the this-year string; other years show the bare year number.
     */
    private void updateYearTitle(Calendar cal, DateSwitcherViewHolder viewHolder) {
        Calendar now = Calendar.getInstance();
        if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            viewHolder.timeText.setText(R.string.this_year);
        } else {
            viewHolder.timeText.setText(String.valueOf(cal.get(Calendar.YEAR)));
        }
    }

    @Override
    public int getItemCount() {
        // Six fixed rows plus one per compartment; with no compartment list set, only the six
        // fixed rows are counted.
        return 6 + (compartments == null ? 0 : compartments.size());
    }

    /**
     * Maps positions to the layout codes used by onCreateViewHolder. It reads compartments.size(),
     * so compartments must be set before the list asks for types.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return -7;
        } else if (position - 1 < compartments.size()) {
            return -8;
        } else if (position == compartments.size() + 1) {
            return -9; //layout pick compartment
        } else if (position == compartments.size() + 2) {
            return -2; //layout date
        } else if (position == compartments.size() + 3) {
            return -3; //layout loan overview
        } else if (position == compartments.size() + 4) {
            return -4;
        } else if (position == compartments.size() + 5) {
            return -6;
        }
        // With n compartments the highest position is n + 5, which returns -6 above.
        return -2;
    }

    /**
     * Views of one compartment row: name, remaining amount and the divider shown only under the
     * last row.
     */
    public class CompartmentViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;
        private final TextView remainText;
        private final View bottomView;

        CompartmentViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tvName);
            remainText = (TextView) view.findViewById(R.id.tvRemain);
            bottomView = view.findViewById(R.id.viewBottom);
        }
    }

    /**
     * Holder for the default layout from onCreateViewHolder; onBindViewHolder has no branch that
     * fills it.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView descText;
        private final TextView amountText;
        private final ImageView iconView;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            descText = (TextView) itemView.findViewById(R.id.tvDes);
            amountText = (TextView) itemView.findViewById(R.id.tvAmount);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        }
    }

    /**
     * Holder created for type -1; onBindViewHolder has no branch that fills it.
     */
    public class TransactionDateViewHolder extends RecyclerView.ViewHolder {
        private final TextView dateText;
        private final TextView dayText;
        private final TextView timeText;
        private final TextView totalAmountText;

        public TransactionDateViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            dayText = (TextView) itemView.findViewById(R.id.tvDay);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            totalAmountText = (TextView) itemView.findViewById(R.id.tvTotalAmount);
        }
    }

    /**
     * Views of the period switcher: the label and the two stepping arrows, whose visibility
     * depends on the period code.
     */
    public class DateSwitcherViewHolder extends RecyclerView.ViewHolder {

        private final ImageView rightArrow;
        private final TextView timeText;
        private final ImageView leftArrow;

        DateSwitcherViewHolder(View view) {
            super(view);
            rightArrow = (ImageView) view.findViewById(R.id.ivRight);
            timeText = (TextView) view.findViewById(R.id.tvTime);
            leftArrow = (ImageView) view.findViewById(R.id.ivLeft);
        }
    }

    public class CompartmentTotalViewHolder extends RecyclerView.ViewHolder {

        private final TextView totalRemainText;

        public CompartmentTotalViewHolder(View view) {
            super(view);
            totalRemainText = (TextView) view.findViewById(R.id.tvTotalRemain);
        }
    }

    public class PickCompartmentViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleText;

        public PickCompartmentViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tvTitle);
        }
    }

    public class LoanOverviewViewHolder extends RecyclerView.ViewHolder {

        private final TextView loanText;
        private final TextView paidText;
        private final TextView remainText;

        public LoanOverviewViewHolder(View view) {
            super(view);
            loanText = (TextView) view.findViewById(R.id.tvLoanOverview);
            paidText = (TextView) view.findViewById(R.id.tvPaidOverView);
            remainText = (TextView) view.findViewById(R.id.tvRemainOverView);
        }
    }

    /**
     * Views of the expense card: the header that toggles it, the collapsible container, the pie
     * chart, the detail rows, the total and the link to the full list.
     */
    public class ExpenseStatisticsViewHolder extends RecyclerView.ViewHolder {

        private final PieChartView pieChart;
        private final TextView totalExpenseText;
        private final LinearLayout detailsLayout;
        private final View statisticsLayout;
        private final ImageView arrowIcon;
        private final View statisticsContainer;
        private final TextView viewAllText;

        public ExpenseStatisticsViewHolder(View view) {
            super(view);
            statisticsLayout = view.findViewById(R.id.layoutStatis);
            statisticsContainer = view.findViewById(R.id.llStatis);
            pieChart = (PieChartView) view.findViewById(R.id.chart);
            detailsLayout = (LinearLayout) view.findViewById(R.id.llDetails);
            totalExpenseText = (TextView) view.findViewById(R.id.tvTotalExpense);
            arrowIcon = (ImageView) view.findViewById(R.id.ivArrow);
            viewAllText = (TextView) view.findViewById(R.id.tvViewAll);
        }
    }

    /**
     * Same structure as the expense card, with its total read from tvTotal instead of
     * tvTotalExpense.
     */
    public class IncomeStatisticsViewHolder extends RecyclerView.ViewHolder {

        private final PieChartView pieChart;
        private final LinearLayout detailsLayout;
        private final TextView totalText;
        private final View statisticsLayout;
        private final ImageView arrowIcon;
        private final View statisticsContainer;
        private final TextView viewAllText;

        public IncomeStatisticsViewHolder(View view) {
            super(view);
            statisticsLayout = view.findViewById(R.id.layoutStatis);
            statisticsContainer = view.findViewById(R.id.llStatis);
            pieChart = (PieChartView) view.findViewById(R.id.chart);
            detailsLayout = (LinearLayout) view.findViewById(R.id.llDetails);
            totalText = (TextView) view.findViewById(R.id.tvTotal);
            arrowIcon = (ImageView) view.findViewById(R.id.ivArrow);
            viewAllText = (TextView) view.findViewById(R.id.tvViewAll);
        }
    }

    /**
     * Asks the fragment for records again with the current compartments, period code and dates,
     * without recomputing the range. Unlike setTimeType(0), this sends 0 rather than -1 for all
     * time.
     */
    public void reload() {
        fragment.refreshRecords(selectedCompartments, timeType, startDate, endDate);
    }
}
