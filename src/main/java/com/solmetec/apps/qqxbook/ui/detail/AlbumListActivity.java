/*
 * Screen that shows the name of the Category from the "category" extra in its toolbar and hosts an
 * AlbumListFragment for that category's nCid; the back button finishes it.
 */
package com.solmetec.apps.qqxbook.ui.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solmetec.apps.qqxbook.R;
import com.solmetec.apps.qqxbook.model.Category;
import com.solmetec.apps.qqxbook.ui.main.AlbumListFragment;

/**
 * The album grid of the Category given as the "category" extra.
 */
public class AlbumListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window's features are fixed once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_album_list);
        Category category = (Category) getIntent().getSerializableExtra("category");
        View toolbar = findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.tv_title)).setText(category.strName);
        toolbar.findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second grid.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.album_list_container, AlbumListFragment.newInstance(category.nCid)).commit();
        }
    }
}
