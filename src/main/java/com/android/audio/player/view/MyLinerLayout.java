/*
 * Lays out children as a LinearLayout but swaps the parent's height constraint for an upper limit
 * of 300 dp, so its height follows the content up to that cap while the width spec passes through
 * unchanged.
 */
package com.android.audio.player.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.audio.player.util.DensityUtils;

public class MyLinerLayout extends LinearLayout{
    public MyLinerLayout(Context context) {
        super(context);
    }

    public MyLinerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) DensityUtils.dipToPx(getContext(), 300), MeasureSpec.AT_MOST));
    }
}
