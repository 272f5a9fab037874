/*
 * Supplies the fragment for each tab of a pager from parallel title and number arrays, choosing
 * the fragment type by position.
 */
package com.solmetec.apps.qqxbook.ui.main;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class BookFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Static, so each construction overwrites the count that every instance returns.
     */
    private static int pageCount = 5;
    private String[] titles;
    private int[]    cids;

    public BookFragmentAdapter(FragmentManager fm, String[] arrayTitles, int[] arrayCids) {
        super(fm);
        pageCount = arrayTitles.length;
        titles    = arrayTitles;
        cids      = arrayCids;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gets the featured list, 4 and above the category grid, and 1 to 3 a paged
        // album list. With {100, 101, 102, 103, 1}, position 4 builds a CategoryFragment with 1.
        if (position == 0) {
            return RecAlbumListFragment.newInstance(cids[position]);
        } else if (position >= 4) {
            return CategoryFragment.newInstance(cids[position]);
        } else {
            return AlbumListFragment.newInstance(cids[position]);
        }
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
