/*
 * Image view that stays square by measuring with the width spec in both dimensions.
 */
package com.solmetec.apps.qqxbook.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义控件，显示正方形图片
 */
public class ImageViewSquare extends ImageView {
    public ImageViewSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice means any height the layout requested is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);  // 让宽度与高度一样
    }
}
