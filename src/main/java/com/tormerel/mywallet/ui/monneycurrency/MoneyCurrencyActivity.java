/*
 * Hosts the currency picker: a toolbar with an up arrow and a ViewPager whose only page is a
 * MoneyCurrencyFragment titled with the main_currency string. The fragment does the picking, sets
 * the result and finishes this activity.
 */
package com.tormerel.mywallet.ui.monneycurrency;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MoneyCurrencyActivity extends BaseActivity{
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_currency);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.viewpagerCurrency);
        toolbar.setTitle(R.string.pick_currency);
        setSupportActionBar(toolbar);
        // Not null here, since the toolbar was just set as the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupViewPager(viewPager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up closes the screen without setting a result, so the caller sees RESULT_CANCELED
            // unless a pick already set RESULT_OK.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * addFragment keeps fragments and titles in step, so one position indexes both lists;
     * getPageTitle needs every page added through it.
     */
    class CurrencyPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        private CurrencyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    private void setupViewPager(ViewPager viewPager){
        CurrencyPagerAdapter adapter = new CurrencyPagerAdapter(getSupportFragmentManager());
        // One tab only; further addFragment calls would add pages in call order.
        adapter.addFragment(new MoneyCurrencyFragment(), getResources().getString(R.string.main_currency));
        viewPager.setAdapter(adapter);
    }
}
