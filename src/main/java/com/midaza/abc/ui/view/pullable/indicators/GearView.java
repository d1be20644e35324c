/*
 * Draws a toothed gear that turns with pull progress and spins continuously while the list is
 * running. onPull stores the pull scale and redraws. onStateChange records the state, cancels any
 * pending spin step, and posts mRunningRunnable when the state is RUNNING. onDraw takes the
 * rotation from mRotateDegrees in RUNNING and from the pull scale in any other state.
 */
package com.midaza.abc.ui.view.pullable.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.midaza.abc.ui.view.pullable.Indicator;
import com.midaza.abc.ui.view.pullable.PullableListView;
import com.midaza.abc.ui.view.pullable.State;
import com.midaza.abc.utils.DimensionUtils;

public class GearView extends View implements Indicator
{
    State  mState;
    float  mRotateDegrees;
    float  mScale;
    Paint  mPaint;
    Paint  mToothPaint;
    Paint  mInnerPaint;
    private float mGearRadius;
    private float mToothHeight;

    public GearView(Context context)
    {
        super(context);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DimensionUtils.getPixelFromDp(5));
        mPaint.setColor(Color.BLUE);

        mToothPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mToothPaint.setStyle(Paint.Style.FILL);
        mToothPaint.setColor(Color.BLUE);

        mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerPaint.setColor(Color.argb(0x44, 0, 0, 0xFF));

        mGearRadius = DimensionUtils.getPixelFromDp(15);
        mToothHeight = DimensionUtils.getPixelFromDp(8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The square side is the gear diameter plus one tooth on each side, rounded: a 15 dp
        // radius and 8 dp teeth give 46 dp, so the teeth reach the view edges.
        int spec = MeasureSpec.makeMeasureSpec((int) (mGearRadius * 2 + mToothHeight * 2 + 0.5),
                MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();
        // Outside RUNNING the angle is 180 degrees per unit of scale: scale 1 turns half a circle,
        // and the maximum pull scale of 2 turns a full circle.
        if(mState == State.RUNNING)
            canvas.rotate(mRotateDegrees, canvas.getWidth() / 2, canvas.getHeight() / 2);
        else
            canvas.rotate(360 * mScale / 2, canvas.getWidth() / 2, canvas.getHeight() / 2);

        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, mGearRadius, mPaint);

        final int toothAngle = 30;
        // Thirteen passes with twelve 30-degree rotations between them cover 360 degrees, so the
        // last tooth lands on the first. Each tooth runs 8 dp down from the top edge to meet the
        // gear circle and is 0.8 tooth heights wide. The rotations accumulate on the canvas until
        // restore.
        for(int i=0; i<=12;i++) {
            if(i!=0) {
                canvas.rotate(toothAngle, canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
            canvas.drawRect(
                    canvas.getWidth() / 2 - mToothHeight/2.5f,
                    0,
                    canvas.getWidth() / 2 + mToothHeight/2.5f,
                    mToothHeight, mToothPaint);
        }

        // Lays a translucent fill over the ring's interior after the teeth are drawn, followed by
        // a solid hub one third of the gear radius.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, mGearRadius, mInnerPaint);

        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, mGearRadius / 3.0f,
                mToothPaint);

        canvas.restore();
    }

    @Override
    public void onAttach(PullableListView pullableListView)
    {

    }

    @Override
    public IndicatorSet getIndicatorSet()
    {
        return IndicatorSet.Above;
    }

    @Override
    public View getView(Context context)
    {
        return this;
    }

    @Override
    public void onStateChange(State state)
    {
        removeCallbacks(mRunningRunnable);

        mState = state;
        switch (state)
        {
            case RUNNING:
                post(mRunningRunnable);
                break;
        }
    }

    @Override
    public void onPull(float scale)
    {
        mScale = scale;
        invalidate();
    }

    @Override
    public float maxPullScale()
    {
        return 2;
    }

    Runnable mRunningRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(mState == State.RUNNING)
            {
                // Turns counterclockwise 10 degrees per step and reposts with no delay, so the
                // speed depends on how often the message queue runs it. The loop ends once the
                // state leaves RUNNING, and the angle is kept for the next run.
                mRotateDegrees -= 10;
                invalidate();
                post(this);
            }
        }
    };
}
