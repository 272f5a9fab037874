/*
 * Maps each of a pager's three tabs to a fragment, with the titles and tab count taken from the
 * array passed to the constructor.
 */
package com.solmetec.apps.qqxbook.ui.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MineFragmentAdapter extends FragmentPagerAdapter {
    private static int pageCount = 3;
    private String[] titles;

    public MineFragmentAdapter(FragmentManager fm, String[] array_titles) {
        super(fm);
        pageCount = array_titles.length;
        titles = array_titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives MineDownFragment, 1 DowningAudioFragment and 2 SettingFragment, and any
        // other position returns null. The titles array must therefore hold at most three entries,
        // in this order.
        switch (position) {
            case 0: return MineDownFragment.newInstance();
            case 1: return DowningAudioFragment.newInstance();
            case 2: return SettingFragment.newInstance();
        }

        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
