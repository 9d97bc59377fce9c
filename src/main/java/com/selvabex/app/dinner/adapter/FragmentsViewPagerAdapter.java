/*
 * Serves fragments from a caller-owned list to a FragmentPagerAdapter, taking each page's title
 * from its fragment.
 */
package com.selvabex.app.dinner.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selvabex.app.dinner.fragment.BaseFragment;

import java.util.List;

/**
 * Pages over a list of BaseFragment; each page's title is its fragment's getTitle().
 */
public class FragmentsViewPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments;

    public FragmentsViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        // The list is stored as given, not copied, so later changes to it change the count.
        // Positions must lie inside it.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
