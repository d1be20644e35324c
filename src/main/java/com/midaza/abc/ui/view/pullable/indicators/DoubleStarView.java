/*
 * Draws a pull-to-refresh indicator: two concentric orbits with a star on each, and while the list
 * is running, a growing fan of colored chords between the two stars. The host list reports pull
 * progress through onPull and state through onStateChange. Each state change clears the chords and
 * cancels the animation loop. Entering RUNNING starts mRunningRunnable, which advances both star
 * angles every 30 ms and invalidates. onDraw then reads the angles, the state and the stored pull
 * scale, appends or removes one chord per frame, and paints everything.
 */
package com.midaza.abc.ui.view.pullable.indicators;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.midaza.abc.ui.view.pullable.Indicator;
import com.midaza.abc.ui.view.pullable.PullableListView;
import com.midaza.abc.ui.view.pullable.State;

import java.util.ArrayList;
import java.util.List;

public class DoubleStarView extends View implements Indicator
{

    /**
     * Star positions in whole degrees. They only grow, since no code here resets them, and getX
     * and getY accept any angle through cos and sin.
     */
    private int mAngleInner;
    private int mAngleOutter;
    /**
     * Distance in pixels each star moves along its orbit per animation tick; mRunningRunnable
     * turns this into a whole-degree step.
     */
    static final float SPEED_INNER  = 12;
    static final float SPEED_OUTTER = 10;
    private State      mState;
    private float      mScale;
    private Paint mPaintBackground;
    private Paint mPaintOrbit;
    private Paint mPaintLine;

    int[] mColors = {
            Color.argb(0xFF, 0xFE, 0xBE, 0xBE),
            Color.argb(0xFF, 0xFB, 0xFD, 0xBF),
            Color.argb(0xFF, 0xBF, 0xFC, 0xC7),
            Color.argb(0xFF, 0xC3, 0xF7, 0xF8),
            Color.argb(0xFF, 0xC3, 0xC1, 0xFB),
            Color.argb(0xFF, 0xFC, 0xBF, 0xF5),
            Color.argb(0xFF, 0xFB, 0xC1, 0xCC),
    };
    /**
     * Starts at -1 so that the first chord, added when the list is empty, advances it to 0.
     */
    int mColorIndex = -1;
    /**
     * Sizes here are raw pixels, not dp; the defaults give a 120 px outer orbit and a 92 px inner
     * orbit. The outer view reads the fields directly, and each setter returns this so calls can
     * be chained.
     */
    public static class Config {
        private int radiusOutterOrbit = 120;
        private int radiusInnerOrbit  = 92;
        private int radiusCenterStar  = 8;
        private int radiusOutterStar  = 3;
        private int radiusInnerStar   = 3;
        private int colorBackground   = Color.argb(0x11, 0, 0, 0);
        private int colorCenterStart = Color.YELLOW;

        private int colorOutterStar   = Color.BLUE;
        private int colorInnerStar    = Color.RED;

        public Config setRadiusOutterOrbit(int radiusOutterOrbit)
        {
            this.radiusOutterOrbit = radiusOutterOrbit;
            return this;
        }

        public Config setRadiusInnerOrbit(int radiusInnerOrbit)
        {
            this.radiusInnerOrbit = radiusInnerOrbit;
            return this;
        }

        public Config setRadiusCenterStar(int radiusCenterStar)
        {
            this.radiusCenterStar = radiusCenterStar;
            return this;
        }

        public Config setRadiusOutterStar(int radiusOutterStar)
        {
            this.radiusOutterStar = radiusOutterStar;
            return this;
        }

        public Config setRadiusInnerStar(int radiusInnerStar)
        {
            this.radiusInnerStar = radiusInnerStar;
            return this;
        }

        public Config setColorBackground(int colorBackground)
        {
            this.colorBackground = colorBackground;
            return this;
        }

        public Config setColorCenterStart(int colorCenterStart)
        {
            this.colorCenterStart = colorCenterStart;
            return this;
        }

        public Config setColorOutterStar(int colorOutterStar)
        {
            this.colorOutterStar = colorOutterStar;
            return this;
        }

        public Config setColorInnerStar(int colorInnerStar)
        {
            this.colorInnerStar = colorInnerStar;
            return this;
        }
    }

    private Config mConfig = new Config();

    public DoubleStarView(Context context)
    {
        super(context);
        init();
    }

    void init()
    {
        mPaintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBackground.setColor(mConfig.colorBackground);

        mPaintOrbit = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintOrbit.setStyle(Paint.Style.STROKE);
        mPaintOrbit.setColor(Color.WHITE);
        mPaintOrbit.setStrokeWidth(3);

        mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLine.setColor(Color.WHITE);

        mPaintStar = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Ignores the parent's measure specs and always takes a square equal to the outer orbit
        // diameter plus a 10 px margin on each side: (120 + 10) * 2 = 260 px with the defaults.
        int size = (mConfig.radiusOutterOrbit + 10) * 2;
        setMeasuredDimension(size, size);
    }

    /**
     * Converts degrees to radians and returns the x of the point at that angle on a circle around
     * cx. Because the canvas y axis points down, growing angles move clockwise, starting from the
     * right-hand side.
     */
    float getX(float cx, float radius, int angle)
    {
        return (float) (cx + radius * Math.cos(angle * Math.PI / 180.));
    }

    float getY(float cy, float radius, int angle)
    {
        return (float) (cy + radius * Math.sin(angle * Math.PI / 180.));
    }

    private Paint mPaintStar;
    private boolean mAdding = true;

    private List<Line> mLines = new ArrayList<>();

    /**
     * One chord from the inner star to the outer star at the frame it was added, in absolute
     * canvas coordinates. It keeps its own color because mPaintLine is recolored for each line
     * when drawing.
     */
    class Line
    {
        PointF start;
        PointF stop;
        int    color;

        public Line(float x1, float y1, float x2, float y2, int color)
        {
            start = new PointF(x1, y1);
            stop = new PointF(x2, y2);
            this.color = color;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        float cx = canvas.getWidth() / 2;
        float cy = canvas.getHeight() / 2;

        float scale = 1;

        // The drawing shrinks only while pulling, with the pull scale clamped to 0.2..1. A scale
        // of 0.5 draws the background and orbits at half size, and pulls past 1 stay at full size.
        if (mState == State.PULL_TO_RUN)
        {
            scale = mScale;
            if(scale < 0.2)
                scale = .2f;
            else if(scale > 1)
                scale = 1;
        }

        // background
        canvas.drawCircle(cx, cy, canvas.getWidth() / 2 * scale, mPaintBackground);

        // inner orbit
        canvas.drawCircle(cx, cy, mConfig.radiusInnerOrbit * scale, mPaintOrbit);

        // outter orbit
        canvas.drawCircle(cx, cy, mConfig.radiusOutterOrbit * scale, mPaintOrbit);

        // The center star appears only at full size: in any state other than PULL_TO_RUN, or once
        // the pull reaches 1.
        if(scale >= 1)
        {
            // center star
            mPaintStar.setColor(mConfig.colorCenterStart);
            canvas.drawCircle(cx, cy, mConfig.radiusCenterStar, mPaintStar);
        }

        if (mState == State.RUNNING)
        {
            if (mAdding)
            {
                float innerX = getX(cx, mConfig.radiusInnerOrbit, mAngleInner);
                float innerY = getY(cy, mConfig.radiusInnerOrbit, mAngleInner);

                float outterX = getX(cx, mConfig.radiusOutterOrbit, mAngleOutter);
                float outterY = getY(cy, mConfig.radiusOutterOrbit, mAngleOutter);

                // Switches color every 20 chords, at sizes 0, 20, 40 and so on, cycling through
                // the seven colors. One pass of growth therefore paints bands 20 chords wide.
                if(mLines.size() % 20 == 0)
                {
                    mColorIndex++;
                    if(mColorIndex > mColors.length - 1)
                        mColorIndex = 0;
                }
                mPaintLine.setColor(mColors[mColorIndex]);

                mLines.add(new Line(innerX, innerY, outterX, outterY, mPaintLine.getColor()));

                // Growth stops once the list passes 500 chords, that is at 501. From the next
                // frame, one chord per frame is removed from the newest end until the list is
                // empty, and then growth starts again.
                if (mLines.size() > 500)
                    mAdding = false;
            }
            else
            {
                if (mLines.size() > 0)
                    mLines.remove(mLines.size() - 1);
                else
                    mAdding = true;
            }

            for(Line line : mLines)
            {
                mPaintLine.setColor(line.color);
                canvas.drawLine(line.start.x, line.start.y, line.stop.x, line.stop.y, mPaintLine);
            }
            if(mLines.size() > 0)
            {
                // The stars are drawn at the ends of the newest remaining chord. They follow the
                // fan while it grows and walk back along it while it is erased.
                Line l = mLines.get(mLines.size() - 1);
                mPaintStar.setColor(mConfig.colorInnerStar);
                canvas.drawCircle(l.start.x, l.start.y, mConfig.radiusInnerStar, mPaintStar);

                mPaintStar.setColor(mConfig.colorOutterStar);
                canvas.drawCircle(l.stop.x, l.stop.y, mConfig.radiusOutterStar, mPaintStar);
            }
        }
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
        // Cancels any pending tick before the new state takes effect. At most one animation loop
        // is queued, and leaving RUNNING stops it.
        removeCallbacks(mRunningRunnable);
        mLines.clear();
        mState = state;
        if (mState == State.RUNNING)
        {
            post(mRunningRunnable);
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
        return 1.5f;
    }

    private Runnable mRunningRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // advance each star by a fixed arc length along its orbit
            float arcLenInner = (float) (mAngleInner * Math.PI * mConfig.radiusInnerOrbit / 180);
            // Converting the angle to arc length, adding the speed and converting back equals
            // adding speed*180/(pi*r) degrees, then truncating. Inner: 12 / (92*pi/180) ≈ 7.47, so
            // 0 becomes 7. Outer: 10 / (120*pi/180) ≈ 4.77, so 0 becomes 4.
            mAngleInner = (int) ((arcLenInner + SPEED_INNER) / (mConfig.radiusInnerOrbit * Math.PI
                    / 180));

            float arcLenOutter = (float) (mAngleOutter * Math.PI * mConfig.radiusOutterOrbit / 180);
            mAngleOutter = (int) ((arcLenOutter + SPEED_OUTTER) / (mConfig.radiusOutterOrbit * Math
                    .PI / 180));

            invalidate();
            postDelayed(this, 30);
        }
    };
}
