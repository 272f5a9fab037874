/*
 * Keeps the image at a fixed ratio only when the parent pins exactly one dimension. The other
 * dimension is derived and passed on as an EXACTLY spec, and otherwise both specs pass through
 * unchanged.
 */
package com.solmetec.apps.qqxbook.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义控件，显示视频。让宽度与高度呈5:3
 */
public class ImageViewVideo extends ImageView {
    public ImageViewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            // Padding is subtracted first, so the ratio applies to the content area.
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

            float ratio = 1.6666666f; // 刚好是200除以120　　  -- 1.66

            float newWidth, newHeight;
            if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                // 只需要按照指定的宽度来确定高度

                newWidth = width;
                newHeight = newWidth / ratio;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (newHeight + 0.5f), MeasureSpec.EXACTLY);

            } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                // 只需要按照指定的高度来确定宽度

                newHeight = height;
                // Adding 0.5 before the cast rounds to nearest: a 120 px height gives about
                // 199.99999, which becomes 200 rather than 199.
                newWidth = newHeight * ratio;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (newWidth + 0.5f), MeasureSpec.EXACTLY);
            }

        }
        // Runs in every case, so ImageView still does its own measuring with the possibly replaced
        // spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
