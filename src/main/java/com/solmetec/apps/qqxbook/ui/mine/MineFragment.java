/*
 * Builds the 我的 page as tabs over a ViewPager. MineFragmentAdapter supplies the pages and receives
 * the title array, and setupWithViewPager then creates one tab per adapter page, labelled with the
 * adapter's page titles.
 */
package com.solmetec.apps.qqxbook.ui.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.apps.qqxbook.R;

/**
 * The 我的 page: downloaded albums, downloads in progress and the settings.
 */
public class MineFragment extends Fragment {

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine, container, false);
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.mine_tabs);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.mine_view_pager);
        String[] titles = {"已下载", "下载中", "设置"};
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than in the activity.
        viewPager.setAdapter(new MineFragmentAdapter(getChildFragmentManager(), titles));
        tabLayout.setupWithViewPager(viewPager);
        return v;
    }
}
