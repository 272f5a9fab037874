/*
 * Inflates the settings layout and gives a click listener only to its about row, which starts
 * AboutUsActivity.
 */
package com.solmetec.apps.qqxbook.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.apps.qqxbook.R;

/**
 * Settings: one row, 关于我们, which opens AboutUsActivity.
 */
public class SettingFragment extends Fragment {

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        v.findViewById(R.id.setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() provides the context for the explicit intent, so the click relies
                // on the fragment still being attached to its activity.
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            }
        });
        return v;
    }
}
