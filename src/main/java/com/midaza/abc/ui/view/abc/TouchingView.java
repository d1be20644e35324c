/*
 * Draws translucent blue rings that spread out and then recede around a touch point. onTouching
 * stores the latest event and invalidates the view. onDraw first advances the current Ripple by
 * one frame. On ACTION_DOWN it then starts a new ripple or restarts the current one, and it calls
 * invalidate again while a Ripple exists, which keeps the animation running.
 */
package com.midaza.abc.ui.view.abc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.midaza.abc.utils.DimensionUtils;

public class TouchingView extends View {

    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    MotionEvent mEvent;
    Ripple mRipple;

    public TouchingView(Context context) {
        super(context);
    }

    public void onTouching(MotionEvent event) {
        mEvent = event;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRipple != null) {
            boolean succ = mRipple.go(canvas);
            if (succ == false) {
                // A finished ripple is dropped so the check at the end of onDraw stops asking for
                // more frames.
                mRipple = null;
            }
        }
        if (mEvent != null) {
            switch (mEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mRipple == null) {
                        mRipple = new Ripple(mEvent.getX(), mEvent.getY());
                    } else {
                        mRipple.reset(mEvent.getX(), mEvent.getY());
                    }
                    break;
            }
        }
        if (mRipple != null) {
            invalidate();
        }
    }

    class Ripple {

        float x, y;
        int radius = 10;
        /**
         * After the growth loop this holds the first step value not above 1, for example -20 for
         * radius 130, and the shrink phase starts from it.
         */
        int last;
        Paint paint;

        public Ripple(float x, float y) {
            this.x = x;
            this.y = y;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            // Alpha 34 of 255, so nested circles stack into a darker centre.
            paint.setColor(Color.argb(34, 0, 0, 255));
        }

        void reset(float x, float y) {
            this.x = x;
            this.y = y;
            // Restarts growth from radius 10; last is overwritten on the next growth frame.
            this.radius = 10;
        }

        /**
         * @return 还可以继续下去
         */
        boolean go(Canvas canvas) {
            // Growth phase: while the radius is under half the screen height, it draws the outer
            // circle plus inner circles 50 px smaller each time, then grows by 20 per frame;
            // radius 130 draws circles of 130, 80 and 30.
            if (radius < DimensionUtils.getScreenHeight() / 2) {
                canvas.drawCircle(x, y, radius, paint);
                last = radius;
                while ((last -= 50) > 1) {
                    canvas.drawCircle(x, y, last, paint);
                }
                radius += 20;
                return true;
            } else if (last < DimensionUtils.getScreenHeight() / 2) {//回缩
                // Shrink phase: the innermost circle starts at last+30 and moves out 20 px per
                // frame, emptying the disc from the centre until last reaches half the screen
                // height and go returns false.
                for (int temp = last + 30; temp < DimensionUtils.getScreenHeight() / 2; temp += 50) {
                    canvas.drawCircle(x, y, temp, paint);
                }
                last += 20;
                return true;
            }
            return false;
        }
    }
}
