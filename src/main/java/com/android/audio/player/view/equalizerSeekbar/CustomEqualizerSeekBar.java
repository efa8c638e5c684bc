/*
 * Draws a vertical seek bar from five bitmaps and maps vertical drags to a progress from 0 at the
 * bottom to max at the top. The constructor reads the drawable ids from styled attributes, falling
 * back to defaults, and decodes them. The first draw computes barOffset, half the bar image's
 * height, and trackHeight, the height left for the bar to travel. The rectangle helpers and the
 * touch math depend on both values, so getBackgroundRect has to run before the other two helpers.
 * Drags report through onProgressChanged and setProgress through onValueSelected.
 */
package com.android.audio.player.view.equalizerSeekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.audio.player.ResourceIds;

public class CustomEqualizerSeekBar extends View {

    private int viewWidth;
    private int viewHeight;

    private Bitmap backgroundBitmap = null;
    private Bitmap selectedBarBitmap = null;
    private Bitmap unselectedBarBitmap = null;
    private Bitmap selectedProgressBitmap = null;
    private Bitmap unselectedProgressBitmap = null;

    private Rect backgroundRect = null;
    private Rect progressRect = null;
    private Rect barRect = null;

    /**
     * Both stay zero until the first draw sets them in getBackgroundRect.
     */
    private int trackHeight = 0;
    private int barOffset = 0;

    private int max = 100;
    private int progress = 50;
    private BandSeekBarListener listener = null;

    private boolean checked = false;

    private int backgroundResId;
    private int selectedBarResId;
    private int unselectedBarResId;
    private int selectedProgressResId;
    private int unselectedProgressResId;

    public CustomEqualizerSeekBar(Context context) {
        this(context, null);
    }


    public CustomEqualizerSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CustomEqualizerSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each of the five drawables can be set in XML; unset ones fall back to the default
        // drawables, and the array is recycled before decoding starts.
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.CustomEqualizerSeekBar, defStyleAttr, 0);
        backgroundResId = attributes.getResourceId(ResourceIds.StyleableIds.CustomEqualizerSeekBar_equalizer_background, ResourceIds.DrawableIds.default_equalizer_seekbar_background);
        selectedBarResId = attributes.getResourceId(ResourceIds.StyleableIds.CustomEqualizerSeekBar_equalizer_selected_bar, ResourceIds.DrawableIds.default_equalizer_seekbar_selected_bar);
        unselectedBarResId = attributes.getResourceId(ResourceIds.StyleableIds.CustomEqualizerSeekBar_equalizer_unselected_bar, ResourceIds.DrawableIds.default_equalizer_seekbar_unselected_bar);
        selectedProgressResId = attributes.getResourceId(ResourceIds.StyleableIds.CustomEqualizerSeekBar_equalizer_selected_progress, ResourceIds.DrawableIds.default_equalizer_seekbar_selected_progress);
        unselectedProgressResId = attributes.getResourceId(ResourceIds.StyleableIds.CustomEqualizerSeekBar_equalizer_unselected_progress, ResourceIds.DrawableIds.default_equalizer_seekbar_unselected_progress);
        attributes.recycle();
        loadBitmaps();
    }

    private void loadBitmaps() {
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
        }
        if (selectedBarBitmap == null) {
            selectedBarBitmap = BitmapFactory.decodeResource(getResources(), selectedBarResId);
        }
        if (unselectedBarBitmap == null) {
            unselectedBarBitmap = BitmapFactory.decodeResource(getResources(), unselectedBarResId);
        }
        if (selectedProgressBitmap == null) {
            selectedProgressBitmap = BitmapFactory.decodeResource(getResources(), selectedProgressResId);
        }
        if (unselectedProgressBitmap == null) {
            unselectedProgressBitmap = BitmapFactory.decodeResource(getResources(), unselectedProgressResId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the spec sizes exactly as given, with no minimum taken from the bitmaps.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Order matters: getBackgroundRect sets barOffset and trackHeight, which the progress and
        // bar rectangles read.
        canvas.drawBitmap(backgroundBitmap, null, getBackgroundRect(), null);
        // The whole fill image, sized by the selected variant, is stretched into the area from the
        // bar's middle down to the bottom.
        canvas.drawBitmap(checked ? selectedProgressBitmap : unselectedProgressBitmap, new Rect(0, 0, selectedProgressBitmap.getWidth(), selectedProgressBitmap.getHeight()), getProgressRect(), null);
        canvas.drawBitmap(checked ? selectedBarBitmap : unselectedBarBitmap, null, getBarRect(), null);
    }

    /**
     * Built once, so the centering and track values keep the size from the first draw; a
     * 400-pixel-tall view with a 40-pixel bar image gives barOffset 20 and trackHeight 360.
     */
    private Rect getBackgroundRect() {
        if (backgroundRect == null) {
            barOffset = selectedBarBitmap.getHeight() / 2;
            trackHeight = viewHeight - barOffset * 2;
            backgroundRect = new Rect((viewWidth - backgroundBitmap.getWidth()) / 2, 0, (viewWidth + backgroundBitmap.getWidth()) / 2, viewHeight);
        }
        return backgroundRect;
    }

    private Rect getProgressRect() {
        if (progressRect == null) {
            // The fill's top sits at the bar's center: progress 50 of 100 gives 180 plus 20, so
            // 200.
            progressRect = new Rect((viewWidth - selectedProgressBitmap.getWidth()) / 2, (int) ((1.0f - progress * 1.0f / max) * trackHeight + barOffset), (viewWidth + selectedProgressBitmap.getWidth()) / 2, viewHeight);
        } else {
            // Later draws move only the top, using integer math that gives the same 200 in the
            // example; left, right and bottom keep their first values.
            progressRect.top = trackHeight - trackHeight * progress / max + barOffset;
        }
        return progressRect;
    }

    private Rect getBarRect() {
        if (barRect == null) {
            // The bar is barOffset*2 tall, its top at the unfilled share of the track: progress 50
            // of 100 with trackHeight 360 spans 180 to 220, moving to 0 to 40 at max and 360 to
            // 400 at zero.
            barRect = new Rect((viewWidth - selectedBarBitmap.getWidth()) / 2, (int) ((1.0f - progress * 1.0f / max) * trackHeight), (viewWidth + selectedBarBitmap.getWidth()) / 2, (int) ((1.0f - progress * 1.0f / max) * trackHeight + barOffset * 2));
        } else {
            barRect.top = (int) ((1.0f - progress * 1.0f / max) * trackHeight);
            barRect.bottom = (int) ((1.0f - progress * 1.0f / max) * trackHeight + barOffset * 2);
        }
        return barRect;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, asks the parent not to intercept the rest of the gesture, so a scrolling
        // container does not take over a vertical drag.
        if (getParent() != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (listener != null) {
                    listener.onStartTrackingTouch();
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (listener != null) {
                    // Release and cancel both report the final progress.
                    listener.onStopTrackingTouch(progress);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // The touch y is shifted by barOffset, clamped to the track and inverted so the
                // top gives max: touching at 110 with barOffset 20 and trackHeight 360 gives
                // 270/360 of 100, progress 75.
                int y = ((int) event.getY()) - barOffset;
                if (y < 0) {
                    y = 0;
                } else if (y > trackHeight) {
                    y = trackHeight;
                }
                progress = (int) (1.0f * (trackHeight - y) / trackHeight * max);
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
            }
            break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnCustomEqualizerSeekBarListener(BandSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Switches the bar and fill between their selected and unselected images.
     */
    public void setCheckedState(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    /**
     * The new max is used on the next draw; the current progress is not rescaled.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Programmatic changes report through onValueSelected rather than onProgressChanged, so
        // listeners can tell them apart from drags.
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onValueSelected(progress);
        }
    }

    /**
     * Recycles and nulls the bar and fill images, leaving backgroundBitmap as is; this class
     * decodes them only in its constructor.
     */
    public void recycle() {
        if (selectedBarBitmap != null && !selectedBarBitmap.isRecycled()) {
            selectedBarBitmap.recycle();
            selectedBarBitmap = null;
        }
        if (unselectedBarBitmap != null && !unselectedBarBitmap.isRecycled()) {
            unselectedBarBitmap.recycle();
            unselectedBarBitmap = null;
        }
        if (selectedProgressBitmap != null && !selectedProgressBitmap.isRecycled()) {
            selectedProgressBitmap.recycle();
            selectedProgressBitmap = null;
        }
        if (unselectedProgressBitmap != null && !unselectedProgressBitmap.isRecycled()) {
            unselectedProgressBitmap.recycle();
            unselectedProgressBitmap = null;
        }
    }
}
