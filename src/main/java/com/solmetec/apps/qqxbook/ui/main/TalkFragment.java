/*
 * Hosts a pager of five tabs whose pages come from BookFragmentAdapter, wired in onActivityCreated
 * once the layout from onCreateView exists.
 */
package com.solmetec.apps.qqxbook.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.apps.qqxbook.R;

public class TalkFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public static TalkFragment newInstance() {
        TalkFragment fragment = new TalkFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        viewPager = (ViewPager) getView().findViewById(R.id.book_view_pager);
        String[] titles = new String[]{"精选", "郭德纲", "德云社", "小品大全", "分类"};
        // titles and the id array run in parallel, five entries each: tab i gets title i and id i,
        // so "精选" pairs with 200 and "分类" with 2. Any entry added or removed must change both
        // arrays.
        viewPager.setAdapter(new BookFragmentAdapter(getChildFragmentManager(), titles, new int[]{200, 201, 202, 203, 2}));
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.talk_fragment, container, false);
    }
}
