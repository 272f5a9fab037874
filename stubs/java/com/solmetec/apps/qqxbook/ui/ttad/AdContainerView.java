/*
 * Stand-in for the ad slot of an ad SDK (ad services are not rebuilt): an empty view that shows
 * when showAd() is called; it loads no ad.
 */
package com.solmetec.apps.qqxbook.ui.ttad;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdContainerView extends FrameLayout {

    public AdContainerView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public void showAd() {
        setVisibility(View.VISIBLE);
    }
}
