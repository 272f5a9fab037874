/*
 * Hosts the opera tabs the way BookFragment hosts the book tabs, reusing BookFragmentAdapter with
 * its own titles and numbers, but it wires up the views inside onCreateView.
 */
package com.solmetec.apps.qqxbook.ui.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.apps.qqxbook.R;

public class OperaFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public static OperaFragment newInstance() {
        OperaFragment fragment = new OperaFragment();
        return  fragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View v = inflater.inflate(R.layout.fragment_opera, container, false);
        tabLayout = (TabLayout) v.findViewById(R.id.opera_tabs);
        viewPager = (ViewPager) v.findViewById(R.id.opera_view_pager);
        String[] dummyFragmentsTitles = {"精选", "豫剧", "京剧", "评剧", "分类"};
        // By the adapter's position rules, 300 goes to the featured list, 301 to 303 to paged
        // album lists, and 3 to the category grid.
        int[] categories = {300, 301, 302, 303, 3};
        viewPager.setAdapter(new BookFragmentAdapter(getChildFragmentManager(), dummyFragmentsTitles, categories));
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);
        return  v;
    }

}
