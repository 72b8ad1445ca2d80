/*
 * Shows one compartment's transactions as a strip of month tabs, with one pager page per month.
 * start() puts the compartment id and the selected date, as Gson JSON, into intent extras.
 * onCreate reads them back, loads the compartment to set the title, builds nine month tabs around
 * the selected date and gives them to TransactionPagerAdapter. It then asks for a banner ad unless
 * a cached purchase flag or the rewarding state rules that out. Tab labels from getMonthTitle are
 * relative to today's real month, not to the selected one.
 */
package com.tormerel.mywallet.ui.transaction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tormerel.mywallet.App;
import com.tormerel.mywallet.R;
import com.tormerel.mywallet.common.CacheBase;
import com.tormerel.mywallet.common.IMac;
import com.tormerel.mywallet.db.CompartmentDB;
import com.tormerel.mywallet.db2.GsonHelper;
import com.tormerel.mywallet.model.Compartment;
import com.tormerel.mywallet.model.ItemTabTransaction;
import com.tormerel.mywallet.ui.BaseActivity;
import com.tormerel.mywallet.ui.transaction.adapter.TransactionPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ListTransactionActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Compartment compartment;
    private String compartmentId;
    private String dateSelected;
    private TextView titleView;
    private TransactionPagerAdapter pagerAdapter;
    private AdView adView;

    /**
     * The date goes through the same GsonHelper Gson that buildTabItems later uses to parse it
     * back, so both sides agree on the JSON date form.
     */
    public static void start(Context context, String compartmentId, Date dateSelected) {
        Intent intent = new Intent(context, ListTransactionActivity.class);
        intent.putExtra("CompartmentID", compartmentId);
        intent.putExtra("dateSelected", GsonHelper.createGson().toJson(dateSelected));
        context.startActivity(intent);
    }

    /**
     * Ads are requested only when both cached purchase flags are false and IMac.isRewarding() is
     * false. Any exception is printed and swallowed, so an ad failure never stops the screen from
     * opening.
     */
    private void loadAds() {
        try {
            boolean isBilled = CacheBase.getInstance().getBoolean("ISREMOVEAD", false);
            if (!isBilled) {
                isBilled = CacheBase.getInstance().getBoolean("IsBilling1", false);
            }
            if ((!isBilled) && (!IMac.isRewarding())) {
                adView = (AdView) findViewById(R.id.adView);
                if (adView != null) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("24622CD4AFCBD0377AD9E75088EEB751")
                            .addTestDevice("D619CA0329AE25D654BF12A0B8F5975D").build();

                    adView.loadAd(adRequest);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The banner becomes visible only once an ad has actually arrived;
                            // until then it keeps the visibility set in the layout.
                            adView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_transaction);

        RelativeLayout appBarLayout = ((RelativeLayout) findViewById(R.id.appBarLayout2));
        // Color.parseColor throws IllegalArgumentException if the theme's colour string is
        // malformed, and nothing here catches it.
        appBarLayout.setBackgroundColor(Color.parseColor(getThemeCurrent().getBackground_color()));

        titleView = (TextView) findViewById(R.id.tvName);

        compartmentId = this.getIntent().getStringExtra("CompartmentID");
        dateSelected = this.getIntent().getStringExtra("dateSelected");
        // Single quotes are doubled so the id can sit inside the SQL string literal.
        // String.valueOf turns a missing extra into the text "null", so the query then matches
        // nothing instead of throwing.
        List<Compartment> sourceList = CompartmentDB.getInstance().getAll("SELECT * FROM Compartment WHERE CompartmentID = '" + String.valueOf(compartmentId).replace("'", "''") + "'");
        if (sourceList != null && sourceList.size() > 0) {
            compartment = sourceList.get(0);
        }

        findViewById(R.id.imageView10).setOnClickListener(v -> ListTransactionActivity.this.finish());

        // With no matching row, compartment stays null and the title keeps the layout's text.
        if (compartment != null) {
            titleView.setText(compartment.getName());
        }

        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(v -> {
            Intent intent = new Intent(ListTransactionActivity.this, AddTransactionActivity.class);
            intent.putExtra("CompartmentID", compartmentId);
            startActivity(intent);
        });
        // The button is hidden straight after getting its listener, so the listener only matters
        // if something later makes it visible again.
        floatingActionButton.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabsTrans);
        tabLayout.setBackgroundColor(Color.parseColor(getThemeCurrent().getBackground_color()));

        try {
            // The shared App.currentTheme is filled only when it is still null, so a theme already
            // stored there is kept.
            if (App.currentTheme == null) {
                App.currentTheme = getThemeCurrent();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        pagerAdapter = new TransactionPagerAdapter(this.getSupportFragmentManager(), this.compartmentId);
        // setupWithViewPager is called before the pager has an adapter; TabLayout picks up the tab
        // titles when setupPager sets the adapter.
        tabLayout.setupWithViewPager(viewPager);
        setupPager();

        loadAds();
    }

    private void setupPager() {
        this.pagerAdapter.setItems(this.buildTabItems());
        viewPager.setAdapter(pagerAdapter);
        // buildTabItems returns nine months in ascending order, ending with the selected month and
        // then the month after it. Index count - 2 is therefore the selected month. For example,
        // with March 2024 selected the tabs run Aug 2023 … Mar 2024, Apr 2024, and the pager opens
        // on Mar 2024 at index 7.
        viewPager.setCurrentItem(pagerAdapter.getCount() - 2);
    }

    /**
     * Starts two months after the selected date, or after today if there is none. Each pass steps
     * back one month before adding, so passes 0 to 8 yield selected+1 down to selected-7.
     * Inserting each at index 0 reverses them into ascending order.
     */
    private List<ItemTabTransaction> buildTabItems() {
        List<ItemTabTransaction> items = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        try {
            if (this.dateSelected != null) {
                Date date = GsonHelper.createGson().fromJson(this.dateSelected, Date.class);
                calendar.setTime(date);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        calendar.add(Calendar.MONTH, 2);
        for (int i = 0; i < 9; i++) {
            calendar.add(Calendar.MONTH, -1);
            // Only the month and year fields are read afterwards; the day is pinned to 1 so every
            // step starts from the same day of the month.
            calendar.set(Calendar.DATE, 1);
            if (i == 4) {
                items.add(0, new ItemTabTransaction(getMonthTitle(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)));
            } else {
                items.add(0, new ItemTabTransaction(getMonthTitle(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)));
            }
        }
        return items;
    }

    /**
     * The current, next and previous month get fixed strings. All other months use "MM/yyyy".
     * Months are 0-based, and the next and previous month are counted across the year's end, so
     * in December 2024 January 2025 is the next month.
     */
    public String getMonthTitle(int month, int year) {
        Calendar now = Calendar.getInstance();
        int currentMonth = now.get(Calendar.MONTH);
        int currentYear = now.get(Calendar.YEAR);
        // Counts whole months between the two dates. For example, with today in March 2024 (month
        // 2), February 2024 gives 0*12 + 1 - 2 = -1, which selects last_month.
        int monthsAway = (year - currentYear) * 12 + month - currentMonth;
        if (currentMonth == month && currentYear == year) {
            return getString(R.string.this_month);
        } else if (monthsAway == 1)
            return getString(R.string.future_month);
        else if (monthsAway == -1) {
            return getString(R.string.last_month);
        } else {
            // The format uses the device's default locale, not the app's language setting.
            SimpleDateFormat format = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            // The day is set to 1 before the month. Otherwise, on the 31st, setting a 30-day month
            // would roll the lenient Calendar over into the next month.
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
            return format.format(calendar.getTime());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen, and the event is still passed to super.
        if (item.getItemId() == android.R.id.home) this.finish();
        return super.onOptionsItemSelected(item);
    }
}
