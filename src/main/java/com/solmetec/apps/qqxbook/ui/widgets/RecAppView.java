/*
 * Shows up to eight recommended-app icons in two rows of four, taken in order from the shared list
 * RecAppConfig.items, and launches an item's link through AppLauncher when its icon is tapped.
 * After the view is inflated from XML, onFinishInflate adds the child layout and looks up the rows
 * and icons. It then calls refresh, which sets row visibility and loads icon images with
 * ImageLoader, and only then wires the click listeners. Row visibility depends on
 * RecAppConfig.enabled, AppPolicy.isEnabled() and the list size. The list is read again on every
 * refresh and every click, so callers can change it and call refresh to redraw.
 */
package com.solmetec.apps.qqxbook.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmetec.apps.qqxbook.App;
import com.solmetec.apps.qqxbook.R;

import h6.RecAppConfig;

import t6.AppPolicy;

import v6.AppLauncher;

import com.nostra13.universalimageloader.core.ImageLoader;

public class RecAppView extends LinearLayout {
    /**
     * Row containers; their visibility decides which icons refresh loads images into.
     */
    private LinearLayout firstRow;
    private LinearLayout secondRow;

    /**
     * Icons for list indices 0 to 3, in order.
     */
    private ImageView firstRowIcon1;
    private ImageView firstRowIcon2;
    private ImageView firstRowIcon3;
    private ImageView firstRowIcon4;

    /**
     * Icons for list indices 4 to 7; images are only loaded into them while the second row is
     * visible.
     */
    private ImageView secondRowIcon1;
    private ImageView secondRowIcon2;
    private ImageView secondRowIcon3;
    private ImageView secondRowIcon4;

    /**
     * This is the only constructor, the one used for XML inflation, so the children don't exist
     * yet here; they are created and looked up in onFinishInflate.
     */
    public RecAppView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Each icon launches the link of the item at its fixed position, if there is one. The item is
     * read at click time, so the click follows the list as it is then.
     */
    private void bindClickListeners() {
        firstRowIcon1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RecAppConfig.items.get(0) != null) {
                    AppLauncher.launch(RecAppConfig.items.get(0).link);
                }
            }
        });
        firstRowIcon2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RecAppConfig.items.get(1) != null) {
                    AppLauncher.launch(RecAppConfig.items.get(1).link);
                }
            }
        });
        firstRowIcon3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RecAppConfig.items.get(2) != null) {
                    AppLauncher.launch(RecAppConfig.items.get(2).link);
                }
            }
        });
        firstRowIcon4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RecAppConfig.items.get(3) != null) {
                    AppLauncher.launch(RecAppConfig.items.get(3).link);
                }
            }
        });

        secondRowIcon1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RecAppConfig.items.get(4) != null) {
                    AppLauncher.launch(RecAppConfig.items.get(4).link);
                }
            }
        });
        secondRowIcon2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indices above 4 need a size check because the list may hold only five to seven
                // entries. For example, with six entries this check passes for index 5 but the
                // next two fail, so the last two icons do nothing when tapped.
                if (RecAppConfig.items.size() > 5 && RecAppConfig.items.get(5) != null) {
                    AppLauncher.launch(RecAppConfig.items.get(5).link);
                }
            }
        });
        secondRowIcon3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RecAppConfig.items.size() > 6 && RecAppConfig.items.get(6) != null) {
                    AppLauncher.launch(RecAppConfig.items.get(6).link);
                }
            }
        });
        secondRowIcon4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RecAppConfig.items.size() > 7 && RecAppConfig.items.get(7) != null) {
                    AppLauncher.launch(RecAppConfig.items.get(7).link);
                }
            }
        });

    }

    /**
     * Hides both rows when the feature is off. Otherwise it shows the first row, sets the second
     * row's visibility and loads icons only into rows that are visible.
     */
    public void refresh() {
        // Returns before touching any image, so icons loaded by an earlier refresh stay on the
        // hidden views.
        if (!RecAppConfig.enabled) {
            secondRow.setVisibility(GONE);
            firstRow.setVisibility(GONE);
            return;
        }
        firstRow.setVisibility(VISIBLE);
	
	// The second row is only shown when allowed and there are more than four apps
	if (AppPolicy.isEnabled() && RecAppConfig.items.size() > 4) {
            secondRow.setVisibility(VISIBLE);
        } else {
            secondRow.setVisibility(GONE);
        }
        // The first row was made visible just above, so this branch runs on every refresh that
        // passes the enabled check.
        if (firstRow.getVisibility() == VISIBLE) {
            if (RecAppConfig.items.get(0) != null) {
                ImageLoader.getInstance().displayImage(RecAppConfig.items.get(0).iconUrl, firstRowIcon1, App.getDisplayOptions());
            }
            if (RecAppConfig.items.get(1) != null) {
                ImageLoader.getInstance().displayImage(RecAppConfig.items.get(1).iconUrl, firstRowIcon2, App.getDisplayOptions());
            }
            if (RecAppConfig.items.get(2) != null) {
                ImageLoader.getInstance().displayImage(RecAppConfig.items.get(2).iconUrl, firstRowIcon3, App.getDisplayOptions());
            }
            if (RecAppConfig.items.get(3) != null) {
                ImageLoader.getInstance().displayImage(RecAppConfig.items.get(3).iconUrl, firstRowIcon4, App.getDisplayOptions());
            }
        }

        // The second row is visible only with more than four entries, and shows those of indices
        // 4 to 7 that there are.
        if (secondRow.getVisibility() == VISIBLE) {
            // Index 4 is reachable without a size check because the second row is only visible
            // when there are more than four entries.
            if (RecAppConfig.items.get(4) != null) {
                ImageLoader.getInstance().displayImage(RecAppConfig.items.get(4).iconUrl, secondRowIcon1, App.getDisplayOptions());
            }
            // Worked example: with six entries and the policy on, indices 4 and 5 get images,
            // while the third and fourth icons of this row keep whatever they showed before.
            if (RecAppConfig.items.size() > 5 && RecAppConfig.items.get(5) != null) {
                ImageLoader.getInstance().displayImage(RecAppConfig.items.get(5).iconUrl, secondRowIcon2, App.getDisplayOptions());
            }
            if (RecAppConfig.items.size() > 6 && RecAppConfig.items.get(6) != null) {
                ImageLoader.getInstance().displayImage(RecAppConfig.items.get(6).iconUrl, secondRowIcon3, App.getDisplayOptions());
            }
            if (RecAppConfig.items.size() > 7 && RecAppConfig.items.get(7) != null) {
                ImageLoader.getInstance().displayImage(RecAppConfig.items.get(7).iconUrl, secondRowIcon4, App.getDisplayOptions());
            }
        }

    }

    /**
     * Called after this view is inflated from XML; it builds the children, gives them their first
     * contents and makes them clickable.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with this view as the root adds the layout's views as children of this
        // LinearLayout, so the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.component_recapp_view, this);

        firstRow = findViewById(R.id.first_row);
        secondRow = findViewById(R.id.second_row);
	
	// Same rule that refresh applies, so the second row is in the right state even before the
	// first refresh.
	if(AppPolicy.isEnabled() && RecAppConfig.items.size() > 4){
            secondRow.setVisibility(VISIBLE);
        } else {
            secondRow.setVisibility(GONE);
        }

        // Icons are looked up inside their own row, so both row fields must be assigned first.
        firstRowIcon1 = firstRow.findViewById(R.id.rec_app_icon);
        firstRowIcon2 = firstRow.findViewById(R.id.rec_app_icon2);
        firstRowIcon3 = firstRow.findViewById(R.id.rec_app_icon3);
        firstRowIcon4 = firstRow.findViewById(R.id.rec_app_icon4);

        secondRowIcon1 = secondRow.findViewById(R.id.rec_app_icon5);
        secondRowIcon2 = secondRow.findViewById(R.id.rec_app_icon6);
        secondRowIcon3 = secondRow.findViewById(R.id.rec_app_icon7);
        secondRowIcon4 = secondRow.findViewById(R.id.rec_app_icon8);

        // Must run after every icon field is assigned, since refresh writes images into them;
        // listeners are bound afterwards and read the list only when an icon is tapped.
        refresh();
        bindClickListeners();
    }
}
