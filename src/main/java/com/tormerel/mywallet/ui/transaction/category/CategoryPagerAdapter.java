/*
 * Builds the category picker's pages from a mode fixed at construction. Mode -1 gives an expense
 * page followed by an income page, mode 1 gives a single income page, and mode 0 gives a single
 * expense page. Expense pages are fragments without arguments, which default to type 0, while
 * income pages get "Type" set to 1. Page titles follow the same mapping.
 */
package com.tormerel.mywallet.ui.transaction.category;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tormerel.mywallet.R;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private int type;

    public CategoryPagerAdapter(Context context, FragmentManager fm, int type) {
        super(fm);
        this.context = context;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        // In two-page mode, position 0 is expense and position 1 is income.
        if (type == -1) {
            if (position == 0) {
                return new CategoryListFragment();
            } else if (position == 1) {
                CategoryListFragment categoryListFragment = new CategoryListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("Type", 1);
                categoryListFragment.setArguments(bundle);
                return categoryListFragment;
            }
        } else {
            if (type == 1) {
                CategoryListFragment categoryListFragment = new CategoryListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("Type", 1);
                categoryListFragment.setArguments(bundle);
                return categoryListFragment;
            } else if (type == 0) {
                return new CategoryListFragment();
            }
        }
        // Any other mode or position falls back to an argument-less fragment, which shows
        // expenses.
        return new CategoryListFragment();
    }

    @Override
    public int getCount() {
        // Only mode -1 has two pages; every other value has one.
        return type == -1 ? 2 : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (type == -1) {
            switch (position) {
                case 0:
                    return context.getString(R.string.transaction_expense);
                case 1:
                    return context.getString(R.string.transaction_income);
                default:
                    return null;
            }
        } else {
            // In single-page mode, any type other than 0 gets the income title.
            return type == 0
                    ? context.getString(R.string.transaction_expense) : context.getString(R.string.transaction_income);
        }
    }


}
