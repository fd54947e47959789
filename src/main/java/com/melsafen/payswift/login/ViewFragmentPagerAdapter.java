/*
 * Serves pages straight from the caller's list, which it keeps by reference, so later changes to
 * that list show up in getCount and getItem.
 */
package com.melsafen.payswift.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages through the given fragments in list order.
 */
public class ViewFragmentPagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> pagesList;

    public ViewFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> pagesList) {
        super(fm);
        this.pagesList = pagesList;
    }

    @Override
    public Fragment getItem(int position) {
        // Hands back the stored fragment instance itself, not a newly built one.
        return pagesList.get(position);
    }

    @Override
    public int getCount() {
        return pagesList.size();
    }
}
