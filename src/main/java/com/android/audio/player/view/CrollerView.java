/*
 * Draws a rotary dial from bitmaps and turns drags around its center into a progress value.
 * onMeasure decodes the bitmaps and enlarges the view by a margin of two dot sizes on each side.
 * It also fixes the center and the two radii that both draw and the touch math use. Angles are
 * degrees clockwise from the positive x axis, because screen y grows downward; the dial sweeps 300
 * degrees from 120 round to 420, leaving a gap at the bottom. A drag sets sweepOffset and progress
 * and reports progress to the listener, and setProgress maps a value back onto the sweep. recycle
 * frees the bitmaps, so the next measure decodes them again.
 */
package com.android.audio.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.audio.player.ResourceIds;

public class CrollerView extends View {

    private int centerX;
    private int centerY;
    private int viewWidth;
    private int viewHeight;
    private float radius;
    private float innerRadius;

    private boolean selected = true;
    private int max = 100;
    private int progress = 50;

    private Bitmap closeBitmap = null;
    private Bitmap openBitmap = null;
    private Bitmap positiveBitmap;
    private Bitmap negativeBitmap;
    private Bitmap plusBitmap;
    private Bitmap lessBitmap;
    private Bitmap knobBitmap;
    /**
     * Degrees from startAngle to the indicator, from 0 to sweepRange; draw lights dots at
     * 15-degree steps below it, so 150 lights nine.
     */
    private int sweepOffset = 0;
    private int sweepRange = 300;
    /**
     * Where the sweep begins: 120 degrees is lower left on screen, and the dots run clockwise from
     * there over the top.
     */
    private int startAngle = 120;

    private Rect boundsRect;
    private Rect knobRect;
    private CrollerListener listener = null;

    public CrollerView(Context context) {
        super(context);
    }

    public CrollerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CrollerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Bitmaps must exist before the next line reads closeBitmap's size; loadBitmaps decodes
        // only null fields, so repeated measures reuse the same bitmaps.
        loadBitmaps();
        // The knob area keeps the spec size, shifted by two dot widths and heights so it is
        // centered in the enlarged view; a 200-pixel spec with 10-pixel dots gives (20, 20, 220,
        // 220) inside a 240-pixel view.
        boundsRect = new Rect(closeBitmap.getWidth() * 2, closeBitmap.getHeight() * 2, viewWidth + closeBitmap.getWidth() * 2, viewHeight + closeBitmap.getHeight() * 2);

        this.viewWidth = viewWidth + 4 * closeBitmap.getWidth();
        this.viewHeight = viewHeight + 4 * closeBitmap.getHeight();

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // The dot ring runs one dot width in from the enlarged edge, and innerRadius halves
        // boundsRect's integer half-width; with the numbers above, radius is 110 and innerRadius
        // 50.
        radius = (float) (viewWidth / 2 - closeBitmap.getWidth());
        innerRadius = boundsRect.width() / 2 * 0.5F;

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * knobRect is the knob's full source rectangle, which draw scales into boundsRect.
     */
    private void loadBitmaps() {
        if (knobBitmap == null) {
            knobBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.icon_equalizer_croller_knob_selected);
            knobRect = new Rect(0, 0, knobBitmap.getWidth(), knobBitmap.getHeight());
        }
        if (closeBitmap == null) {
            closeBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.icon_equalizer_out_close);
        }
        if (openBitmap == null) {
            openBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.icon_equalizer_out_open);
        }
        if (positiveBitmap == null) {
            positiveBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.icon_equalizer_croller_positive);
        }
        if (negativeBitmap == null) {
            negativeBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.icon_equalizer_croller_negative);
        }
        if (lessBitmap == null) {
            lessBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.less);
        }
        if (plusBitmap == null) {
            plusBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.plus);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        try {
            canvas.drawBitmap(knobBitmap, knobRect, boundsRect, null);

            // Nineteen unlit dots on the outer ring at 135 through 405 degrees, 15 apart.
            for (int i = 1; i < 20; i++) {
                canvas.drawBitmap(closeBitmap, angleToX(radius, startAngle + i * 15) - closeBitmap.getWidth() / 2, angleToY(radius, startAngle + i * 15) - closeBitmap.getHeight() / 2, null);
            }
            // Lit dots are drawn over the unlit ones from 135 degrees up to just short of the
            // indicator; when not selected, the unlit image is drawn again instead.
            for (int i = 1; i < sweepOffset / 15; i++) {
                canvas.drawBitmap(selected ? openBitmap : closeBitmap, angleToX(radius, startAngle + i * 15) - closeBitmap.getWidth() / 2, angleToY(radius, startAngle + i * 15) - closeBitmap.getHeight() / 2, null);
            }
            // The minus icon sits at the start angle 120 and the plus icon at 60, the two ends of
            // the gap below the dial.
            canvas.drawBitmap(lessBitmap, angleToX(radius, startAngle) - lessBitmap.getWidth() / 2, angleToY(radius, startAngle) - lessBitmap.getHeight() / 2, null);
            canvas.drawBitmap(plusBitmap, angleToX(radius, startAngle / 2) - lessBitmap.getWidth() / 2, angleToY(radius, startAngle / 2) - lessBitmap.getHeight() / 2, null);
            // The indicator moves on the inner ring at the current angle, its image chosen by the
            // selected state.
            if (selected) {
                canvas.drawBitmap(positiveBitmap, angleToX(innerRadius, sweepOffset + startAngle) - positiveBitmap.getWidth() / 2, angleToY(innerRadius, sweepOffset + startAngle) - positiveBitmap.getHeight() / 2, null);
            } else {
                canvas.drawBitmap(negativeBitmap, angleToX(innerRadius, sweepOffset + startAngle) - negativeBitmap.getWidth() / 2, angleToY(innerRadius, sweepOffset + startAngle) - negativeBitmap.getHeight() / 2, null);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a polar point around the center to a pixel x, truncating toward zero; angleToY uses
     * sine, so with y downward angles grow clockwise.
     */
    private int angleToX(float radius, int angle) {
        return (int) (centerX + radius * Math.cos(angle * Math.PI / 180));
    }

    private int angleToY(float radius, int angle) {
        return (int) (centerY + radius * Math.sin(angle * Math.PI / 180));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (listener != null) {
                    listener.onStartTrackingTouch(progress);
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (listener != null) {
                    listener.onStopTrackingTouch(progress);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                float y = event.getY();
                // touchAngle returns 0 to 359; angles up to 60 get 360 added so the sweep from 120
                // to 420 stays continuous past 0. A touch at 30 degrees becomes 390, giving
                // sweepOffset 270 and progress 90; straight up, 270, gives 150 and 50.
                int angle = touchAngle(centerX, centerY, x, y);
                if (angle <= 60) {
                    angle += 360;
                }
                // Touches in the gap at the bottom of the dial are ignored
                if (angle > 60 && angle < 120) {
                    // Returning false leaves sweepOffset, progress and the listener untouched for
                    // this event.
                    return false;
                }
                sweepOffset = angle - startAngle;
                // Progress is the percentage of sweepRange covered, scaled by 100 and not by max.
                progress = (int) (sweepOffset * 1.0f * 100 / sweepRange);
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

    // Angle in degrees of the touch point around the reference point
    private int touchAngle(float xref, float yref, float xx, float yy) {
        // y3 is always zero and x3 equals xref, so slope1 is zero whenever xref is non-zero and
        // the formula below reduces to atan(|dy/dx|), an angle of 0 to 90 degrees from the
        // horizontal.
        double y3 = yref - yref;
        double x3 = 2 * xref - xref;
        double slope1 = y3 / x3;
        double y2 = yy - yref;
        double x2 = xx - xref;
        double slope2 = y2 / x2;
        double angle = Math.atan(Math.abs(slope1 - slope2) / (slope1 * slope2 + 1)) / Math.PI * 180;
        // Each quadrant turns that 0 to 90 result into a full clockwise angle with y downward: a
        // touch 10 right and 10 above the center gives 45, then 315. Points on an axis get fixed
        // values.
        if (((xx > xref) && (yy < yref))) {
            angle = 360 - angle;
        } else if (((xx > xref) && (yy > yref))) {
            // angle is already correct in this quadrant
        } else if (((xx < xref) && (yy > yref))) {
            angle = 180 - angle;
        } else if (((xx < xref) && (yy < yref))) {
            angle = angle + 180;
        } else if (xx == xref && yy < yref) {
            angle = 270;
        } else if (xx == xref && yy > yref) {
            angle = 90;
        } else if (xx < xref) {
            angle = 180;
        } else {
            angle = 0;
        }
        return (int) angle;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Maps a value back onto the sweep: progress 50 of max 100 gives 150 degrees, the same
        // offset a drag straight up produces.
        sweepOffset = (int) (1.0f * progress / max * sweepRange);
        invalidate();
    }

    public void setIsSelectedStatus(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public void setListener(CrollerListener listener) {
        this.listener = listener;
    }

    /**
     * Recycles and nulls each bitmap that is still live and drops the listener; the null fields
     * make the next onMeasure decode fresh bitmaps.
     */
    public void recycle() {
        if (knobBitmap != null && !knobBitmap.isRecycled()) {
            knobBitmap.recycle();
            knobBitmap = null;
        }
        if (closeBitmap != null && !closeBitmap.isRecycled()) {
            closeBitmap.recycle();
            closeBitmap = null;
        }
        if (openBitmap != null && !openBitmap.isRecycled()) {
            openBitmap.recycle();
            openBitmap = null;
        }
        if (negativeBitmap != null && !negativeBitmap.isRecycled()) {
            negativeBitmap.recycle();
            negativeBitmap = null;
        }
        if (positiveBitmap != null && !positiveBitmap.isRecycled()) {
            positiveBitmap.recycle();
            positiveBitmap = null;
        }
        if (lessBitmap != null && !lessBitmap.isRecycled()) {
            lessBitmap.recycle();
            lessBitmap = null;
        }
        if (plusBitmap != null && !plusBitmap.isRecycled()) {
            plusBitmap.recycle();
            plusBitmap = null;
        }
        setListener(null);
    }
}
