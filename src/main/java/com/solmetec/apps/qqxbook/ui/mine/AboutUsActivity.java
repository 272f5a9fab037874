/*
 * Shows a static about screen with a toolbar whose title is set to "关于我们" and whose back button
 * closes the activity.
 */
package com.solmetec.apps.qqxbook.ui.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solmetec.apps.qqxbook.R;

public class AboutUsActivity extends Activity {
    private TextView titleView;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView. Android rejects window feature requests after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);
        View toolbar = findViewById(R.id.toolbar);
        // The back button and title are looked up inside the toolbar view, not the whole layout.
        backButton = toolbar.findViewById(R.id.ib_back);
        titleView = toolbar.findViewById(R.id.tv_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setText("关于我们");
    }
}
