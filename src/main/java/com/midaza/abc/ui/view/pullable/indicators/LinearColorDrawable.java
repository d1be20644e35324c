/*
 * Draws a pull indicator as bands of colour. The pull scale is cut into steps of mUnit, and each
 * step moves one place through mColors. The previous colour fills the background while the current
 * colour grows as a centred bar. onPull sets the scale directly. onStateChange starts a 16 ms
 * updater that, while RUNNING, sweeps the scale from 2 down to 0.5 again and again, and in RESET
 * shrinks it towards 0.
 */
package com.midaza.abc.ui.view.pullable.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.midaza.abc.ui.view.pullable.Indicator;
import com.midaza.abc.ui.view.pullable.PullableListView;
import com.midaza.abc.ui.view.pullable.State;
import com.midaza.abc.utils.DimensionUtils;

public class LinearColorDrawable extends Drawable implements Indicator {
    /**
     * Optional drawable painted first, stretched to this drawable's bounds, under the colour bars.
     */
    private Drawable mOriginalDrawable;
    private Paint mPaint;
    /**
     * Width of one colour step in scale units; draw divides mScale by it to get the step count.
     */
    private float mUnit = 0.5f;
    private int[] mColors = new int[]{
            0xff0033CC,
            0xff1919B3,
            0xff330099
    };

    /**
     * Written by onPull and by the updater, read by draw.
     */
    private float mScale;

    public LinearColorDrawable(Drawable originalDrawable) {
        mOriginalDrawable = originalDrawable;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Throws on null or empty input because draw indexes the array directly.
     */
    public void setColors(int[] colors) {
        if (colors == null || colors.length == 0) {
            throw new IllegalArgumentException("colors can be empty");
        }
        mColors = colors;
        // Keeps the colour index inside a shorter array.
        mLastColorIndex %= colors.length;
    }

    @Override
    public void onAttach(PullableListView pullableListView) {

    }

    @Override
    public IndicatorSet getIndicatorSet() {
        return IndicatorSet.Any;
    }

    @Override
    public View getView(Context context) {

        // Once this drawable is a view's background, that view is its callback and is returned
        // again, so repeated calls reuse one host.
        Drawable.Callback callback = getCallback();
        if (!(callback instanceof View)) {
            View v = new View(context);
            // A new host fills the width and is 40 dp high; setting this as its background makes
            // the view the callback.
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.getPixelFromDp(40)));
            v.setBackgroundDrawable(this);
            callback = v;
        }
        return (View) callback;
    }

    private State mState = State.RESET;

    @Override
    public void onStateChange(State state) {
        mState = state;
        // Only one updater loop runs at a time.
        unscheduleSelf(mUpdater);
        switch (state){
            case RUNNING:
                scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16);
                break;
            case RESET:
                // Caps the starting point of the shrink at 1.5; scales at or below 1 shrink from
                // where they are.
                if(mScale>1){
                    mScale = 1.5f;
                }
                scheduleSelf(mUpdater, SystemClock.uptimeMillis() + 16);
            break;
        }
        invalidateSelf();
    }

    @Override
    public void onPull(float scale) {
        mScale = scale;
        invalidateSelf();
    }

    @Override
    public float maxPullScale() {
        return 0f;
    }


    /**
     * Step count from the previous draw; starting at -1 makes the first draw advance the colour
     * index to 0.
     */
    private int mLastLv = -1;
    private int mLastColorIndex = -1;


    @Override
    public void draw(Canvas canvas) {

        if(mOriginalDrawable!=null){
            mOriginalDrawable.setBounds(getBounds());
            mOriginalDrawable.draw(canvas);
        }


        int lv = (int) (mScale / mUnit);
        // The index moves by one per draw however many steps were crossed, and wraps at both ends
        // of mColors.
        if(lv>mLastLv){
            mLastColorIndex ++;
            if(mLastColorIndex > mColors.length-1){
                mLastColorIndex = 0;
            }
        }else if(lv<mLastLv){
            mLastColorIndex --;
            if(mLastColorIndex<0){
                mLastColorIndex = mColors.length-1;
            }
        }

        // Past the first step, the colour before the current one fills the canvas, so the bar
        // seems to grow over the last colour.
        if(lv>0){
            int temp = mLastColorIndex-1;
            if(temp<0){
                temp = mColors.length-1;
            }
            canvas.drawColor(mColors[temp]);
        }


        mPaint.setColor(mColors[mLastColorIndex]);

        // Fraction of the way through the current step, from the scale cut to hundredths. Example:
        // scale 0.73 gives 73 % 50 = 23, then 0.23, then 0.46; the interpolator squares it to
        // about 0.21.
        float radio = (int) (mScale * 100) % (mUnit*100) / 100 / mUnit;
        radio = mInterpolator.getInterpolation(radio);

        // The bar is centred horizontally and spans the full height; at the start of a step its
        // width is 0 and nothing is drawn.
        float width = canvas.getWidth() * radio;
        if(width>0){
            canvas.drawRect(canvas.getWidth() / 2 - width / 2, 0, width / 2 + canvas.getWidth() / 2, canvas.getHeight(), mPaint);
        }
        mLastLv = lv;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }


    Interpolator mInterpolator = new AccelerateInterpolator(1);

    /**
     * Runs every 16 ms in RUNNING or RESET. RUNNING lowers the scale by 0.02 per tick and jumps
     * back to 2 at 0.5, cycling through steps 4 down to 1. RESET lowers it by 0.04 and clamps at
     * 0.
     */
    private Runnable mUpdater = new Runnable() {

        @Override
        public void run() {
            if (mState == State.RUNNING || mState == State.RESET) {
                if (mState == State.RUNNING)
                    mScale -= 0.02f;
                else
                    mScale -= 0.04f;
                if (mScale <= 0.5) {
                    if (mState == State.RUNNING)
                        mScale = 2;
                    else
                        if (mScale < 0)
                            mScale = 0;
                }
                if (mScale >= 0)
                    scheduleSelf(this, SystemClock.uptimeMillis() + 16);
            }
            invalidateSelf();
        }
    };
}
