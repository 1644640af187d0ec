/*
 * Feeds a fixed list of fragments to a pager through the support FragmentPagerAdapter, which
 * requests each page by position and keeps the fragments it creates in the FragmentManager. A null
 * list counts as zero pages, and each element is cast to Fragment when it is requested.
 */
package com.taltedex.calculation.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taltedex.calculation.R;

import java.util.List;

public class MyPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List fragments;

    public MyPagerAdapter(FragmentManager fm, Context context, List fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets the house_result_tax title and every other position gets
        // house_result_principal.
        if (position == 0) {
            return context.getString(R.string.house_result_tax);
        } else {
            return context.getString(R.string.house_result_principal);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }
}
