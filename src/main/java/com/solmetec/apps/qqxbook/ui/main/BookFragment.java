/*
 * Hosts the book tabs: a TabLayout bound to a ViewPager, whose five pages come from
 * BookFragmentAdapter, each with a title and a number from two parallel arrays. onCreateView only
 * inflates the layout. The views are looked up in onActivityCreated, once getView() returns the
 * inflated layout.
 */
package com.solmetec.apps.qqxbook.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.apps.qqxbook.R;

public class BookFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public static BookFragment newInstance() {
        BookFragment fragment = new BookFragment();
        return  fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tabLayout = (TabLayout) (getView().findViewById(R.id.id_tab_layout));
        viewPager = (ViewPager) getView().findViewById(R.id.id_view_pager);
        String[] dummyFragmentsTitles = {"精选", "单田芳", "刘兰芳", "田连元", "分类"};
        // Titles and numbers are matched by index, so both arrays must keep the same length and
        // order. The adapter makes the first entry the featured page and the fifth the category
        // page.
        int[] categories = {100, 101, 102, 103, 1};
        // The child fragment manager ties the tab fragments to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new BookFragmentAdapter(getChildFragmentManager(), dummyFragmentsTitles, categories));
        viewPager.setCurrentItem(0);
        // The tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return  inflater.inflate(R.layout.fragment_book, container, false);
    }

    // 当窗体被附加到Context时调用.Context是您的Activity的引用
    @Override
    public void onAttach( Context  context )
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }
}
