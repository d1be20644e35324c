/*
 * Draws a face whose mouth follows the pull scale. Below 1 the mouth is an upward arch that
 * flattens into a line, and from 1 to 1.7 it bends into a smile. onPull stores the scale, fades
 * the outline and redraws. onStateChange switches modes: in RUNNING it fixes the scale at 2 and
 * redraws every 100 ms, so the eyes pulse as coloured dots. In RESET nothing is drawn.
 */
package com.midaza.abc.ui.view.pullable.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.midaza.abc.ui.view.pullable.Indicator;
import com.midaza.abc.ui.view.pullable.PullableListView;
import com.midaza.abc.ui.view.pullable.State;
import com.midaza.abc.utils.DimensionUtils;

public class SmilingFace extends View implements Indicator {

    private float mScale;
    private Paint mPaint;
    private Paint mEyePaint;
    private RectF mSmileRectF;
    /**
     * The outline paint is a 1.5 px stroke shared by the circle, the line eyes and the mouth; the
     * eye paint fills.
     */
    public SmilingFace(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1.5f);
        mPaint.setColor(Color.argb(255, 0, 0x33, 0xcc));

        mEyePaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Keeps the given size only when both dimensions are exact; otherwise the face is a 50 dp
        // square.
        if (!(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)) {
            w = h = DimensionUtils.getPixelFromDp(50);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mState == State.RESET)
            return;
        // 画框
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2 - 5, mPaint);
        // Integer division runs before the multiplication. Example: width 150 gives eyeY 54,
        // eyeLen 27, eyeX1 37 and eyeX2 84.
        float eyeY = canvas.getWidth() / 2 / 4 * 3;
        float eyeLen = canvas.getWidth() / 4 / 4 * 3;
        float eyeX1 = canvas.getWidth() / 4;
        float eyeX2 = canvas.getWidth() / 4 * 3 - eyeLen;
        // 画表情
        if (mState == State.RUNNING)
        {
            runningEyeZoom(canvas, eyeY, eyeLen, eyeX1, eyeX2);
        }
        else
        {
            canvas.drawLine(eyeX1, eyeY, eyeX1 + eyeLen, eyeY, mPaint);
            canvas.drawLine(eyeX2, eyeY, eyeX2 + eyeLen, eyeY, mPaint);
        }
        // The mouth's left and right edges come from the width at the first draw and are reused
        // afterwards.
        if (mSmileRectF == null)
        {
            mSmileRectF = new RectF();
            mSmileRectF.left = canvas.getWidth() / 3;
            mSmileRectF.right = canvas.getWidth() - mSmileRectF.left;
        }
        // Mouth centre line at about 5.5/8 of the height, with height/8 truncated first; d is the
        // mouth's largest half-height.
        float line = canvas.getHeight() / 8 * 5.5f;
        int d = canvas.getWidth() / 8;
        // Below 1 the arc sweeps 180 to 360 degrees, the upper half of the box, with half-height d
        // times (1 - scale); it reaches zero at 1.
        if (mScale < 1.0f)
        {
            mSmileRectF.top = line - d * (1.0f - mScale);
            mSmileRectF.bottom = line + d * (1.0f - mScale);
            canvas.drawArc(mSmileRectF, 0 + 180f, 180f, false, mPaint);
        }
        else
        {
            // From 1 up the lower half is drawn and deepens up to 1.7. Example: d 18 and scale 1.5
            // give a box 9 px above and below the line; RUNNING's 2 is held at 1.7.
            float scale = mScale;
            if (scale > 1.7f)
                scale = 1.7f;
            mSmileRectF.top = line + d * (1.0f - scale);
            mSmileRectF.bottom = line - d * (1.0f - scale);
            canvas.drawArc(mSmileRectF, 0f, 180f, false, mPaint);
        }
    }

    private int[] mEyeColors = new int[]{Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.GRAY, Color.WHITE};
    private int mEyeColorIndex;
    private float mEyeRadius;
    void runningEyeZoom(Canvas canvas, float eyeY, float eyeLen, float eyeX1, float eyeX2)
    {
        // The radius grows 1 px per draw and drops back to an eighth of the eye length once it
        // passes half.
        mEyeRadius += 1;
        if (mEyeRadius > eyeLen / 2)
            mEyeRadius = eyeLen / 8;
        // The left eye keeps the colour set on the previous frame; the colour then advances for
        // the right eye.
        canvas.drawCircle(eyeLen / 2 + eyeX1, eyeY, mEyeRadius, mEyePaint);
        mEyePaint.setColor(getEyeColor());
        canvas.drawCircle(eyeLen / 2 + eyeX2, eyeY, mEyeRadius, mEyePaint);
    }
    /**
     * Draws both eyes at full size, advancing the colour for each one.
     */
    void runningEyeFlash(Canvas canvas, float eyeY, float eyeLen, float eyeX1, float eyeX2)
    {
        mEyePaint.setColor(getEyeColor());
        canvas.drawCircle(eyeLen / 2 + eyeX1, eyeY, eyeLen / 2, mEyePaint);
        mEyePaint.setColor(getEyeColor());
        canvas.drawCircle(eyeLen / 2 + eyeX2, eyeY, eyeLen / 2, mEyePaint);
    }
    /**
     * Advances before returning, so the first call gives the second entry, then wraps after the
     * last.
     */
    int getEyeColor()
    {
        mEyeColorIndex ++;
        if (mEyeColorIndex > mEyeColors.length - 1)
            mEyeColorIndex = 0;
        return mEyeColors[mEyeColorIndex];
    }

    @Override
    public void onAttach(PullableListView pullableListView) {

    }

    @Override
    public IndicatorSet getIndicatorSet() {
        return IndicatorSet.Above;
    }

    @Override
    public View getView(Context context) {
        return this;
    }

    private State mState;

    @Override
    public void onStateChange(State state) {
        mState = state;
        // Any earlier redraw loop is cancelled before the new state decides whether to start one.
        removeCallbacks(mRunningRunnable);
        if (state == State.RUNNING)
        {
            mScale = 2;
            post(mRunningRunnable);
        }
    }

    @Override
    public void onPull(float scale) {
        mScale = scale;
        // Outline alpha follows the scale up to 1; for example 0.4 gives 102. Above 1 it keeps its
        // last value.
        if (scale <= 1f)
        {
            mPaint.setAlpha((int) (scale * 255));
        }
        invalidate();
    }

    @Override
    public float maxPullScale() {
        return 0;
    }


    /**
     * Reposts itself every 100 ms until onStateChange removes it; each redraw steps the eye
     * animation.
     */
    Runnable mRunningRunnable = new Runnable(){

        @Override
        public void run() {
            invalidate();
            postDelayed(this, 100);
        }
    };
}
