/*
 * Renders a month's transactions in a RecyclerView. Position 0 is a loan/paid summary card, and
 * each later position maps to a record shifted back by one. Each record row's view type comes from
 * its type value: -2 gives a date header, any other value gives a transaction row, and -1 is
 * reserved for the summary. The caller supplies the records, the paid and loan totals and the
 * detail list through setters, and none of these setters refresh the list, so the caller must
 * notify the adapter afterwards. Clicks open the editor, a delete dialog or the detail list, and a
 * successful delete is announced on the EventBus.
 */
package com.tormerel.mywallet.ui.transaction.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.tormerel.mywallet.App;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.LanguageCommon;
import com.tormerel.mywallet.common.MoneyUtils;
import com.tormerel.mywallet.common.ViewCommon;
import com.tormerel.mywallet.db.RecordDB;
import com.tormerel.mywallet.db2.DateUtils;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.events.EventAddTransaction;
import com.tormerel.mywallet.helper.CalendarUtils;
import com.tormerel.mywallet.model.Record;
import com.tormerel.mywallet.model.RecordType;
import com.tormerel.mywallet.ui.transaction.AddTransactionActivity;
import com.tormerel.mywallet.ui.transaction.DetailListTransactionActivity;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TransactionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating rows, resolving colors, Glide loads, building dialogs and starting
     * activities.
     */
    private Context context;
    /**
     * Rows after the summary: records.get(i) is shown at position i + 1. It must be set before the
     * adapter is attached, because getItemCount reads its size.
     */
    private List<Record> records;
    /**
     * Total shown as paid on the summary card; it stays 0 until setPaidAmount is called.
     */
    private double paidAmount;
    /**
     * Total shown as loan on the summary card; it stays 0 until setLoanAmount is called.
     */
    private double loanAmount;
    /**
     * Serialized to JSON only when the summary card is clicked, so the value current at click time
     * is the one sent.
     */
    private List<Record> detailRecords;

    public TransactionListAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // -1 is the view type that getItemViewType returns for position 0, the summary card.
        if (viewType == -1) {
            View view = inflater.inflate(R.layout.item_transaction_overview, parent, false);
            return new OverviewViewHolder(view);
        }
        // -2 is the record type used for date header rows.
        if (viewType == -2) {
            View view = inflater.inflate(R.layout.item_list_transaction_date, parent, false);
            return new DateViewHolder(view);
        }

        // Every other record type, expense or income alike, uses the transaction row layout, so
        // transaction types must avoid -1 and -2.
        View view = inflater.inflate(R.layout.item_list_transaction, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 has no backing record and keeps record null; only the summary branch runs
        // there, and it reads the adapter fields instead.
        Record record = null;
        if (position > 0) {
            // Shifts by one for the summary: with 3 records, positions 1 to 3 read indices 0 to 2.
            record = records.get(position - 1);
        }

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.amountView.setText(MoneyUtils.getInstance().formatMoney(record.getAmount()));
            itemViewHolder.descView.setText(record.getNote());
            // Category name "-1" marks the starting-amount record, which gets a fixed title and
            // the generic other.png icon.
            if (record.getCategoryName().equalsIgnoreCase("-1")) {
                itemViewHolder.titleView.setText(R.string.init_amout);
                Glide.with(context).load(Uri.parse(String.format("file:///android_asset/categoryicon/%s", "other.png")))
                        .into(itemViewHolder.iconView);
            } else if (record.getCategoryName().equalsIgnoreCase("-2")) {
                // Category name "-2" marks the remaining-amount record, which also uses the
                // generic icon.
                itemViewHolder.titleView.setText(R.string.init_remain_amout);
                Glide.with(context).load(Uri.parse(String.format("file:///android_asset/categoryicon/%s", "other.png")))
                        .into(itemViewHolder.iconView);
            } else {
                // Normal records show their category name and the asset icon named by
                // getCategoryIcon.
                itemViewHolder.titleView.setText(record.getCategoryName());
                Glide.with(context).load(Uri.parse(String.format("file:///android_asset/categoryicon/%s", record.getCategoryIcon())))
                        .into(itemViewHolder.iconView);
            }

            // Holders are recycled, so visibility is set in both branches; the attachment icon
            // shows only when the extra data carries an image.
            if (record.getMoreData() != null && record.getMoreData().getImage() != null) {
                itemViewHolder.attachIconView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.attachIconView.setVisibility(View.GONE);
            }

            // Only records of the expense type are red; every other type, income included, is
            // green.
            if (record.getType() == RecordType.EXPENSSE.getValue()) {
                itemViewHolder.amountView.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                itemViewHolder.amountView.setTextColor(ContextCompat.getColor(context, R.color.green));
            }

            // Every branch sets a listener, even the empty one here, so a recycled holder never
            // keeps the click action of the record it showed before.
            if (record.getCategoryName().equalsIgnoreCase("-1")) {
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else if (record.getCategoryName().equalsIgnoreCase("-2")) {
                // Effectively final copy that the anonymous listener can capture.
                final Record finalRecord = record;
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog.Builder(context)
                                .title(R.string.confirm_delete)
                                .positiveColorRes(R.color.red)
                                .content(R.string.confirm_delete_content)
                                .positiveText(R.string.agree)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction action) {
                                        // The adapter does not remove the row itself; it only
                                        // posts EventAddTransaction after the database delete
                                        // reports success.
                                        if (RecordDB.getInstance().delete(finalRecord)) {
                                            EventBus.getDefault().post(new EventAddTransaction());
                                        }
                                    }
                                })
                                .negativeText(R.string.cancel)
                                .show();
                    }
                });
            } else {
                final Record finalRecord = record;
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the transaction editor for this record, identified by its record
                        // ID.
                        AddTransactionActivity.startWithRecord(context, finalRecord.getRecordID(), false);
                    }
                });
            }

        } else if (holder instanceof DateViewHolder) {
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            // The header record's date fills three views: the day of month through
            // CalendarUtils.padTwoDigits, the weekday name, and a "MMMM yyyy" month label in the
            // app's chosen locale.
            Calendar cal = Calendar.getInstance();
            cal.setTime(record.getDate());
            dateViewHolder.dateView.setText(CalendarUtils.padTwoDigits(String.valueOf(cal.get(Calendar.DATE))));
            dateViewHolder.dayView.setText(CalendarUtils.getWeekdayName(cal));
            dateViewHolder.timeView.setText(DateUtils.formatDate(cal.getTime(), "MMMM yyyy", LanguageCommon.getInstance().getMyLocale()));
            // The header record's own amount is the figure shown as this date's total; negatives
            // are red, while zero and above are green.
            dateViewHolder.totalAmountView.setText(MoneyUtils.getInstance().formatMoney(record.getAmount()));

            if (record.getAmount() < 0) {
                dateViewHolder.totalAmountView.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                dateViewHolder.totalAmountView.setTextColor(ContextCompat.getColor(context, R.color.green));
            }

        } else if (holder instanceof OverviewViewHolder) {
            OverviewViewHolder overviewViewHolder = (OverviewViewHolder) holder;
            overviewViewHolder.loanView.setText(MoneyUtils.getInstance().formatMoney(loanAmount));
            overviewViewHolder.paidView.setText(MoneyUtils.getInstance().formatMoney(paidAmount));
            // The remaining balance is loan minus paid. Loan 500 and paid 200 give 300 in green;
            // paid 700 gives -200 in red; exactly 0 counts as green.
            double remainAmount = loanAmount - paidAmount;
            if (remainAmount >= 0) {
                overviewViewHolder.remainView.setTextColor(ContextCompat.getColor(context, R.color.green));
                overviewViewHolder.remainView.setText(MoneyUtils.getInstance().formatMoney(remainAmount));
            } else {
                overviewViewHolder.remainView.setTextColor(ContextCompat.getColor(context, R.color.red));
                overviewViewHolder.remainView.setText(MoneyUtils.getInstance().formatMoney(remainAmount));
            }

            //Change color theme
            if (App.currentTheme != null) {
                // The icon is tinted only when a theme is loaded; Color.parseColor throws
                // IllegalArgumentException if the theme's string is not a valid color.
                ViewCommon.changeColorIcon(overviewViewHolder.iconView,
                    Color.parseColor(App.currentTheme.getBackground_color()));
            }

            overviewViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail list travels as a JSON string under "ListRecord", built with the
                    // project's Gson setup when the card is clicked.
                    Intent intent = new Intent(context, DetailListTransactionActivity.class);
                    intent.putExtra("ListRecord", GsonHelper.createGson().toJson(detailRecords));
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the summary card.
        if (position == 0) {
            return -1;
        } else {
            // Record rows use the record's own type, which onCreateViewHolder maps to a date
            // header for -2 or to a transaction row for anything else.
            return records.get(position - 1).getType();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the summary card; records must be non-null by the time this is called.
        return records.size() + 1;
    }

    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setLoanAmount(double loanAmount) {
        this.loanAmount = loanAmount;
    }

    public void setDetailRecords(List<Record> detailRecords) {
        this.detailRecords = detailRecords;
    }

    /**
     * Caches the transaction row's views, which are looked up once per inflated row and reused on
     * every bind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView, amountView, descView;
        private final ImageView iconView, attachIconView;

        public ItemViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            descView = (TextView) view.findViewById(R.id.tvDes);
            amountView = (TextView) view.findViewById(R.id.tvAmount);
            iconView = (ImageView) view.findViewById(R.id.ivIcon);
            attachIconView = (ImageView) view.findViewById(R.id.ivTransAttach);
        }
    }

    /**
     * Caches the date header's day, weekday, month label and total views.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder {
        private final TextView dateView, dayView, timeView, totalAmountView;

        public DateViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.tvDate);
            dayView = (TextView) view.findViewById(R.id.tvDay);
            timeView = (TextView) view.findViewById(R.id.tvTime);
            totalAmountView = (TextView) view.findViewById(R.id.tvTotalAmount);
        }
    }

    /**
     * rootView is the whole card, so a tap anywhere on it opens the detail list.
     */
    public class OverviewViewHolder extends RecyclerView.ViewHolder {
        private final TextView loanView, paidView, remainView;
        private final ImageView iconView;
        private final View rootView;

        public OverviewViewHolder(View view) {
            super(view);
            rootView = view;
            loanView = (TextView) view.findViewById(R.id.tvLoanOverview);
            paidView = (TextView) view.findViewById(R.id.tvPaidOverView);
            remainView = (TextView) view.findViewById(R.id.tvRemainOverView);
            iconView= (ImageView) view.findViewById(R.id.imageView13);
        }
    }
}
