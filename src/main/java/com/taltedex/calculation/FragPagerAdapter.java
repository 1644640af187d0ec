/*
 * Feeds a ViewPager with fragments from a list the caller owns; the adapter keeps a reference to
 * that list, not a copy, so later changes to it show up here.
 */
package com.taltedex.calculation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Taking the position modulo the list size makes a position past the end wrap around to
        // the start.
        return fragments.get(position % fragments.size());
    }

    @Override
    public long getItemId(int position) {
        return fragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild its pages whenever the data set changes.
        return POSITION_NONE;
    }

    protected FragPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

}
