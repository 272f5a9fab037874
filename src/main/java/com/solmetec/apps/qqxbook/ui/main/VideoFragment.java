/*
 * Shows five video tabs, a ViewPager filled by VideoFragmentAdapter with a TabLayout bound to it;
 * the layout is inflated in onCreateView and wired in onActivityCreated, when getView() returns
 * it.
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

public class VideoFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;


    public static VideoFragment newInstance() {
        VideoFragment fragment = new VideoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager = (ViewPager) getView().findViewById(R.id.video_view_pager);
        tabLayout = (TabLayout) getView().findViewById(R.id.video_tabs);
        String[] titles = new String[]{"相声", "小品", "二人转", "梨园春", "二人台"};
        // The adapter takes its page count from this titles array, but its getItem uses a fixed
        // table of five ids, so titles must keep five entries or fewer.
        viewPager.setAdapter(new VideoFragmentAdapter(getChildFragmentManager(), titles));
        viewPager.setCurrentItem(0);
        // Called after the adapter is set, so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
