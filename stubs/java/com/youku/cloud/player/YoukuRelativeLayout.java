/*
 * Stand-in for the Youku cloud player SDK (a video renderer, not to be had here and not rebuilt):
 * only the members that QqxYoukuPlayerView and YKVideoPlayerActivity call.
 */
package com.youku.cloud.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class YoukuRelativeLayout extends RelativeLayout {
    public YoukuRelativeLayout(Context context) {
        super(context);
    }

    public YoukuRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YoukuRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
