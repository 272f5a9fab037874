/*
 * Supplies one VideoListFragment per tab, picking its id by tab index from a fixed table, with the
 * tab count and titles taken from the array given to the constructor.
 */
package com.solmetec.apps.qqxbook.ui.main;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solmetec.apps.qqxbook.video.VideoListFragment;

public class VideoFragmentAdapter extends FragmentPagerAdapter {
    private static int pageCount = 5;
    private String[] titles;

    public VideoFragmentAdapter(FragmentManager fm, String[] array_titles) {
        super(fm);
        pageCount = array_titles.length;
        titles = array_titles;
    }

    @Override
    public Fragment getItem(int i) {
        // The tab index selects the id at that index, e.g. tab 0 gets 402 and tab 1 gets 401; an
        // index of five or more throws ArrayIndexOutOfBoundsException.
        int[] ids = new int[]{402, 401, 403, 404, 405};
        return VideoListFragment.newInstance(ids[i]);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
