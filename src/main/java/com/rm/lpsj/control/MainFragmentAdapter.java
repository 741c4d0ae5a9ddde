package com.rm.lpsj.control;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager from a list of fragments, with optional titles (title i labels page i).
 * A state adapter, so a new adapter on the same FragmentManager shows the new fragments.
 */
public class MainFragmentAdapter extends FragmentStatePagerAdapter {
    private List<? extends Fragment> fragments;
    private String[] titles;

    public MainFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        this(fm, fragments, null);
    }

    public MainFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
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
        if (titles == null || position >= titles.length) {
            return null;
        }
        return titles[position];
    }
}
