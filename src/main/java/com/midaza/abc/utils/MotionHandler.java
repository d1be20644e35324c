/*
 * Turns a touch event stream into drag and fling callbacks along one chosen axis, and separately
 * animates a view's vertical scroll. handle must receive every event of a gesture in order: DOWN
 * records the start point, MOVE reports drags past the touch slop, UP reports either a fling or
 * the final positions, and UP or CANCEL releases the velocity tracker. smoothScroll posts a
 * runnable that reposts itself and moves the view frame by frame with deceleration until it
 * reaches the target.
 */
package com.midaza.abc.utils;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class MotionHandler {
    /**
     * Platform thresholds scaled for the device density; the fling limits are in pixels per
     * second.
     */
    private int mTouchSlop;
    private int mMinimumFlingVelocity;
    private int mMaximumFlingVelocity;

    /**
     * Set once a move in the current gesture passes the slop along the main axis; cleared on UP
     * and CANCEL.
     */
    private boolean mIsHandling;

    private OnMotionHandleListener mListener;
    private Orientation mOrientation = Orientation.HORIZONTAL;
    private VelocityTracker mVelocityTracker;
    /**
     * mInitPoint is the origin of the current drag and mLastPoint the last accepted position; the
     * same objects are handed to the listener on every move.
     */
    private PointF mInitPoint, mLastPoint;

    public MotionHandler(Context context, OnMotionHandleListener listener) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinimumFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mInitPoint = new PointF();
        mLastPoint = new PointF();
        mListener = listener;
    }

    /**
     * Returns whether the gesture is being treated as a drag, so a caller can decide to consume
     * the event; on UP it returns the state from before the reset.
     */
    public final boolean handle(MotionEvent motionEvent) {
        if (mVelocityTracker == null) {
            // Created lazily, released at UP or CANCEL and recreated on the next event, so each
            // gesture gets a fresh tracker.
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitPoint.x = mLastPoint.x = motionEvent.getX();
                mInitPoint.y = mLastPoint.y = motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = motionEvent.getX();
                float curY = motionEvent.getY();

                // dSlopDiff is the movement along the chosen axis and dNOSlopDiff the movement
                // across it.
                float dSlopDiff, dNOSlopDiff;
                if (mOrientation == Orientation.HORIZONTAL) {
                    dSlopDiff = curX - mLastPoint.x;
                    dNOSlopDiff = curY - mLastPoint.y;
                } else {
                    dSlopDiff = curY - mLastPoint.y;
                    dNOSlopDiff = curX - mLastPoint.x;
                }

                // Distances are measured from the last accepted point, not the previous event, so
                // small moves add up until they pass the slop. Example, horizontal with slop 8:
                // positions 5 px and then 10 px right of the last point, each with 2 px vertical
                // drift, are first ignored and then accepted with distance 10.
                float diff = Math.abs(dSlopDiff);
                if (diff > mTouchSlop && diff > Math.abs(dNOSlopDiff)) {
                    mIsHandling = true;

                    mLastPoint.x = curX;
                    mLastPoint.y = curY;
                    if (mListener != null) {
                        // A false return moves the drag origin to the current point, so later
                        // origin-to-last distances restart from here; true keeps the original
                        // start.
                        if (!mListener.onMotionMove(mInitPoint, mLastPoint, dSlopDiff)) {
                            mInitPoint.x = mLastPoint.x;
                            mInitPoint.y = mLastPoint.y;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsHandling = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Captured before the reset so onMotionUp and the return value still report
                // whether a drag happened.
                boolean handling = mIsHandling;
                mIsHandling = false;

                //判断手势
                if (mListener != null) {
                    // Velocity is read for the first pointer only.
                    int id = motionEvent.getPointerId(0);
                    // Units of 1000 give pixels per second, clamped to the maximum fling speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                    float velocityY = mVelocityTracker.getYVelocity(id);
                    float velocityX = mVelocityTracker.getXVelocity(id);

                    boolean flingHandled = false;
                    // A fling is offered when either axis passes the minimum, whatever the
                    // orientation; if the listener returns false the gesture falls through to
                    // onMotionUp.
                    if (Math.abs(velocityY) > mMinimumFlingVelocity
                            || Math.abs(velocityX) > mMinimumFlingVelocity) {
                        flingHandled = mListener.onFling(velocityX, velocityY);
                    }
                    if (!flingHandled) {
                        float initValue, lastValue;
                        if (mOrientation == Orientation.HORIZONTAL) {
                            initValue = mInitPoint.x;
                            lastValue = mLastPoint.x;
                        } else {
                            initValue = mInitPoint.y;
                            lastValue = mLastPoint.y;
                        }
                        mListener.onMotionUp(initValue, lastValue, handling);
                    }

                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                return handling;
            default:
                break;
        }

        return mIsHandling;
    }

    public void setOrientation(Orientation orientation) {
        mOrientation = orientation;
    }

    public static void smoothScroll(View target, int fromY, int toY, long duration,
                                    OnSmoothScrollFinishedListener listener) {
        // Durations of zero or less fall back to 200 ms, which also keeps the division in run from
        // using zero.
        if (duration<=0) {
            duration = 200;
        }
        SmoothScrollRunnable smoothScrollRunnable = new SmoothScrollRunnable(target, fromY, toY, duration, listener);
        // The runnable is not returned to the caller, so once posted it runs to its end.
        target.post(smoothScrollRunnable);
    }

    static class SmoothScrollRunnable implements Runnable {

        private final OnSmoothScrollFinishedListener mListener;
        private final Interpolator mInterpolator;
        private final int mScrollFromY;
        private final int mScrollToY;
        private final long mDuration;
        private final View target;

        /**
         * Set by stop(), which also removes any pending post of this runnable.
         */
        private boolean mIsFinished;

        /**
         * -1 marks that no frame has run; with mCurrentY also -1, the first run counts as finished
         * only when the target is -1.
         */
        private long mStartTime = -1;
        private int mCurrentY = -1;

        public SmoothScrollRunnable(View target, int fromY, int toY, long duration, OnSmoothScrollFinishedListener listener) {

            mInterpolator = new DecelerateInterpolator();
            mScrollFromY = fromY;
            mScrollToY = toY;
            mDuration = duration;
            mListener = listener;
            this.target = target;
        }

        @Override
        public void run() {

            /**
             * Only set mStartTime if this is the first time we're starting,
             * else actually calculate the Y delta
             */
            if (mStartTime == -1) {
                // The first frame only records the start time and reposts, so movement begins on
                // the second frame.
                mStartTime = System.currentTimeMillis();
            } else {

                /**
                 * Elapsed time is normalized to the range 0..1000 in long
                 */
                long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
                // Clamping to 0..1000 keeps a late frame from overshooting. Example: duration 200
                // ms with 100 ms elapsed gives 500, an interpolation input of 0.5.
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                // DecelerateInterpolator maps 0.5 to 1 - 0.5 * 0.5 = 0.75; scrolling from 0 to 100
                // gives deltaY = round(-100 * 0.75) = -75 and mCurrentY = 75. At 1000 the factor
                // is 1, so mCurrentY equals the target.
                final int deltaY = Math.round((mScrollFromY - mScrollToY)
                                * mInterpolator.getInterpolation(normalizedTime / 1000f));
                mCurrentY = mScrollFromY - deltaY;
                // scrollTo also sets the horizontal scroll position to 0.
                target.scrollTo(0, mCurrentY);
            }

            // If we're not at the target Y, keep going...
            if (mIsFinished || (mScrollToY == mCurrentY)) {
                // Reached once mCurrentY equals the target, which the clamp brings about when the
                // duration has elapsed; the listener is called and no further frame is posted.
                if (null != mListener) {
                    mListener.onSmoothScrollFinished();
                }
            } else {
                target.post(this);
            }
        }

        public void stop() {
            mIsFinished = true;
            target.removeCallbacks(this);
        }
    }


    public interface OnMotionHandleListener {

        /**
         * Receives the drag origin, the current point and the main-axis step since the previous
         * accepted point; returning false moves the origin to the current point.
         */
        boolean onMotionMove(PointF initPoint, PointF lastPoint, float distance);

        /**
         * Velocities are in pixels per second; returning true consumes the gesture and skips
         * onMotionUp.
         */
        boolean onFling(float velocityX, float velocityY);

        /**
         * Receives the main-axis coordinates of the origin and the last accepted point, and
         * whether a drag passed the slop.
         */
        void onMotionUp(float initValue, float lastValue, boolean isHandling);
    }

    public enum Orientation {

        /**
         * 垂直方向
         */
        VERTICAL,
        /**
         * 水平方向
         */
        HORIZONTAL
    }

    /**
     * Listener for the end of a smooth scroll.
     */
    public interface OnSmoothScrollFinishedListener {

        /**
         * Called when the smooth scroll has finished.
         */
        void onSmoothScrollFinished();
    }
}
