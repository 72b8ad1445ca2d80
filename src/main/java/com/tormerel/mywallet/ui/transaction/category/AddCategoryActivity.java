/*
 * Hosts the category picker: a toolbar with up navigation above a ViewPager of category lists. The
 * "Pick_Type" extra decides whether the pager shows both expense and income tabs or just one of
 * them. The activity stays registered on the EventBus from onCreate to onDestroy, so an
 * EventReloadCategory can switch to the tab that matches the event's type.
 */
package com.tormerel.mywallet.ui.transaction.category;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.tormerel.mywallet.R;
import com.tormerel.mywallet.events.EventReloadCategory;
import com.tormerel.mywallet.ui.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddCategoryActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private int pickType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tabCategory);
        viewPager = (ViewPager) findViewById(R.id.viewPagerCategory);

        // Pick_Type 1 limits the picker to income and 0 limits it to expense; any other value,
        // including a missing extra, keeps both tabs by passing -1.
        pickType = getIntent().getIntExtra("Pick_Type", -1);
        if (pickType == 1) {
            pagerAdapter = new CategoryPagerAdapter(this, getSupportFragmentManager(), pickType);
        } else if (pickType == 0) {
            pagerAdapter = new CategoryPagerAdapter(this, getSupportFragmentManager(), pickType);
        } else {
            pagerAdapter = new CategoryPagerAdapter(this, getSupportFragmentManager(), -1);
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        try {
            // A "Type" extra of 1 preselects the second tab; without that extra the first tab
            // shows.
            int type = getIntent().getIntExtra("Type", 0);
            if (type == 1) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventReloadCategory event) {
        // Tabs are switched only in two-tab mode, because a single-tab picker has no other tab to
        // switch to.
        if (pagerAdapter.getCount() > 1) {
            if (event.getType() == 1) {
                viewPager.setCurrentItem(1);
            }

            if (event.getType() == 0) {
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
