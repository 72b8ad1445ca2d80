/*
 * Supplies a fixed set of intro pages. Each page is a new IntroImageFragment that is given its
 * index before it is shown.
 */
package com.tormerel.mywallet.ui.intro;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class IntroPagerAdapter extends FragmentPagerAdapter {
    /**
     * IntroImageFragment loads pay_intro_(position + 1), so three pages use drawables pay_intro_1
     * to pay_intro_3.
     */
    private static int PAGE_COUNT = 3;

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are zero-based, from "Page 0" to "Page 2".
        return "Page " + position;
    }

    @Override
    public Fragment getItem(int position) {
        IntroImageFragment fragment = new IntroImageFragment();
        fragment.setPosition(position);
        return fragment;
    }
}
