package com.midaza.abc.ui.view.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.midaza.abc.ui.view.utils.ViewUtils;

/**
 * a list view implements some functions:
 * add a indicator when pulling,
 * change state when pulling.
 * add empty view,no external ui.
 */
public class PullableListView extends FrameLayout {
    static String TAG = "PullableListView";
    interface OnSmoothScrollFinishedListener {
        void onSmoothScrollFinished();
    }

    /**
     * Finger travel is divided by this: a 120 px drag moves the content 60 px.
     */
    float FRICTION = 2.0f;
    private Interpolator mScrollAnimationInterpolator;
    private ListView mListView;

    /**
     * pre position {@link MotionEvent} when {@link #onTouchEvent(MotionEvent)} is called
     */
    private float mLastMotionY;
    private float mInitMotionY;
    private float mLastMotionX;

    /**
     * minimum distance a touch has to move before it is treated as a drag
     */
    private int mTouchSlop;
    private FrameLayout mHeaderWrapper;
    private FrameLayout mIndicatorWrapper;
    private FrameLayout mEmptyLayout;


    private Indicator mIndicator;
    private Indicator.IndicatorSet mIndicatorSet;
    private int mIndicatorHeight;


    private State mState = State.RESET;

    private boolean mIsBeingDragged;
    private SmoothScrollRunnable mSmoothScrollRunnable;

    public PullableListView(Context context) {
        super(context);
        init(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();

        mEmptyLayout = new FrameLayout(context);
        //empty layout is added first so that it stays below the other views
        addView(mEmptyLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
            .MATCH_PARENT);
        //initialize list view with a header wrapper
        mListView = new ListView(context);
        mHeaderWrapper = new FrameLayout(context);
        // The header is not selectable and sits at adapter position 0. While running in Weld mode
        // it holds the indicator.
        mListView.addHeaderView(mHeaderWrapper, null, false);
        // The empty layout is added first, so the list is drawn over it.
        addView(mListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The indicator is wrapped in a FrameLayout that inherits the indicator's size and margins.
     * Without layout params, a minimum size of 100x50 px is applied.
     */
    void initIndicatorWrapper(View indicatorView) {
        mIndicatorWrapper = new FrameLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams oldParams = indicatorView.getLayoutParams();
        if (oldParams != null) {
            params.width = oldParams.width;
            params.height = oldParams.height;
            if (oldParams instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) oldParams;
                params.leftMargin = m.leftMargin;
                params.topMargin = m.topMargin;
                params.rightMargin = m.rightMargin;
                params.bottomMargin = m.bottomMargin;
            }
        } else {
            indicatorView.setMinimumWidth(100);
            indicatorView.setMinimumHeight(50);
        }
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mIndicatorWrapper.addView(indicatorView, params);

        // Measured here, before any layout, so mIndicatorHeight is known when the first pull
        // arrives.
        ViewUtils.measureView(mIndicatorWrapper);
        mIndicatorHeight = mIndicatorWrapper.getMeasuredHeight();


        FrameLayout.LayoutParams wrapperParmas = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Requires mIndicatorSet to be set beforehand, which setIndicator does. For Any, the
        // wrapper is created but never added.
        switch (mIndicatorSet) {
            case Weld:
            case Above:
                // A negative top margin of one indicator height keeps the indicator just above the
                // visible area. Scrolling the wrapper to negative y then brings it down into view.
                wrapperParmas.topMargin = -mIndicatorHeight;
                addView(mIndicatorWrapper, wrapperParmas);
                break;
            case Any:
                break;
        }
    }

    /**
     * Always false without an indicator, and true for a missing or empty adapter. Otherwise
     * position 0 or 1 must be first visible, because position 0 is the header wrapper, and the
     * first child must not sit above the list's top.
     */
    boolean isReadyForPull() {
        boolean result = false;
        if (mIndicator != null) {
            Adapter adapter = mListView.getAdapter();
            if (adapter == null || adapter.isEmpty()) {
                result = true;
            } else {
                if (mListView.getFirstVisiblePosition() <= 1) {
                    View firstView = mListView.getChildAt(0);
                    if (firstView != null && firstView.getTop() >= mListView.getTop()) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * smooth move to the position,
     * it will call {@link #moveTo(int)} method during the whole process
     * <ol>
     * <li>do not automatically call this method,only call it when really necessary</li>
     * </ol>
     *
     * @param moveTo     the position need to move to
     * @param onFinished if not null,will immediate called upon the smooth move finish
     */
    void smoothMoveTo(int moveTo, OnSmoothScrollFinishedListener onFinished) {
        // For Any nothing moves, so onFinished is never called.
        if (mIndicatorSet != Indicator.IndicatorSet.Any) {
            int moveFrom = mIndicatorWrapper.getScrollY();
            smoothMoveTo(moveFrom, moveTo, onFinished);
        }
    }

    /**
     * smooth move to the position,from param moveFrom
     * it will call {@link #moveTo(int)} method during the process
     * <ol>
     * <li>do not automatically call this method,only call it when really necessary</li>
     * </ol>
     *
     * @param moveFrom   the start position for smooth move
     * @param moveTo     the position need to move to
     * @param onFinished if not null,will immediate called upon the smooth move finish
     */
    void smoothMoveTo(int moveFrom, int moveTo, OnSmoothScrollFinishedListener onFinished) {
        if (mIndicatorSet != Indicator.IndicatorSet.Any) {
            // Only one animation drives moveTo at a time. A stopped animation never calls its
            // listener.
            if (mSmoothScrollRunnable != null) {
                mSmoothScrollRunnable.stop();
            }
            if (mScrollAnimationInterpolator == null) {
                mScrollAnimationInterpolator = new DecelerateInterpolator();
            }

            final long SCROLL_TO_DELTA = 300;
            mSmoothScrollRunnable = new SmoothScrollRunnable(moveFrom, moveTo, SCROLL_TO_DELTA,
                onFinished);
            post(mSmoothScrollRunnable);
        }
    }

    /**
     * make the indicator or the contentView move to a position,when the indicator have different
     * {@link com.midaza.abc.ui.view.pullable.Indicator.IndicatorSet},
     * it will move differently
     *
     * @param moveTo the position to move
     */
    void moveTo(int moveTo) {
        // Negative values move things down. Weld scrolls list and wrapper together, so content
        // follows the indicator; Above scrolls only the wrapper.
        if (mIndicatorSet == Indicator.IndicatorSet.Weld) {
            mListView.scrollTo(0, moveTo);
        }
        if (mIndicatorSet == Indicator.IndicatorSet.Weld || mIndicatorSet == Indicator.IndicatorSet.Above) {
            mIndicatorWrapper.scrollTo(0, moveTo);
        }
    }

    /**
     * call this method when {@link MotionEvent#ACTION_MOVE} is arriving
     */
    void onMoveEvent() {
        // Only downward travel from the DOWN point counts, and moving above that point clamps to
        // 0. Example: init 100, last 300 gives -200 / 2 = -100.
        int diff = Math.round(Math.min(mInitMotionY - mLastMotionY, 0) / FRICTION);
        // While running, the Above indicator is already fully shown, so the pull is counted beyond
        // that. With height 80, -100 becomes -180.
        if (isRunning() && mIndicatorSet == Indicator.IndicatorSet.Above) {
            //when indicator is above the content,and is running,we need create a region for
            //indicator to keep it show all the time
            diff -= mIndicatorHeight;
        }
        // Example: |-100| / 80 = 1.25.
        float scale = (float) Math.abs(diff) / mIndicatorHeight;
        // The cap applies only when maxPullScale is 1 or more. With 1.5 and height 80, movement
        // stops at -120.
        if (mIndicator.maxPullScale() < 1 || scale <= mIndicator.maxPullScale()) {
            moveTo(diff);
        } else {
            moveTo(-(int) (mIndicator.maxPullScale() * mIndicatorHeight));
            scale = mIndicator.maxPullScale();
        }
        // While running, the indicator gets no pull or state callbacks.
        if (!isRunning()) {
            mIndicator.onPull(scale);

            // Below one indicator height the state is PULL_TO_RUN, including when moving back up
            // from RELEASE_TO_RUN. It reaches RELEASE_TO_RUN only from PULL_TO_RUN.
            if (mState != State.PULL_TO_RUN && Math.abs(diff) < mIndicatorHeight) {
                changeState(State.PULL_TO_RUN);
            } else if (mState == State.PULL_TO_RUN && Math.abs(diff) >= mIndicatorHeight) {
                changeState(State.RELEASE_TO_RUN);
            }
        }
    }

    /**
     * change the running state
     *
     * @param state the state
     */
    void changeState(State state) {
        mState = state;
        switch (mState) {
            case PULL_TO_RUN:
            case RELEASE_TO_RUN:
                mIndicator.onStateChange(mState);
                break;
            // For Weld and Above, the indicator is first moved back to the wrapper and animated to
            // 0. It is notified only when the animation ends, with whatever mState holds at that
            // time.
            case RESET: {
                switch (mIndicatorSet) {
                    case Any: {
                        // nothing to move, just notify the indicator
                        mIndicator.onStateChange(mState);
                        break;
                    }
                    // Empty block, so Weld falls through to Above.
                    case Weld: {
                    }
                    case Above: {
                        changeIndicatorView(false);
                        smoothMoveTo(0, new OnSmoothScrollFinishedListener() {
                            @Override
                            public void onSmoothScrollFinished() {
                                mIndicator.onStateChange(mState);
                            }
                        });
                        break;
                    }
                }
                break;
            }
            case RUNNING: {
                switch (mIndicatorSet) {
                    case Any: {
                        mIndicator.onStateChange(mState);
                        break;
                    }
                    case Weld: {
                    }
                    case Above: {
                        // The wrapper is animated to -height so the indicator is fully shown.
                        // Then, for Weld, the indicator moves into the list header and the list
                        // scroll returns to 0, because the header now takes that space.
                        int moveFrom = mIndicatorWrapper.getScrollY();
                        int moveTo = -mIndicatorHeight;
                        smoothMoveTo(moveFrom, moveTo, new OnSmoothScrollFinishedListener() {
                            @Override
                            public void onSmoothScrollFinished() {
                                if (changeIndicatorView(true)) {
                                    mListView.scrollTo(0, 0);
                                }
                                mIndicator.onStateChange(mState);
                            }
                        });
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * when running indicator is different,we may need to remove it from its parent and add it
     * to anther sometimes. i.e.{@link ListView},{@link PullableListView}
     *
     * @param running whether this state is running
     * @return whether a view is removed from list view or added to list view header
     */
    boolean changeIndicatorView(boolean running) {
        // Only Weld moves a view; it moves the single child between the two wrappers. Returns true
        // only if a view was moved.
        if (mIndicatorSet == Indicator.IndicatorSet.Weld) {
            if (running) {
                View view = mIndicatorWrapper.getChildAt(0);
                if (view != null) {
                    mIndicatorWrapper.removeView(view);
                    mHeaderWrapper.addView(view);
                    return true;
                }
            } else {
                View view = mHeaderWrapper.getChildAt(0);
                if (view != null) {
                    mHeaderWrapper.removeView(view);
                    mIndicatorWrapper.addView(view);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // This initial value is overwritten on every path.
        boolean result = true;
        // Without an indicator, or while running, pulling is never intercepted and FrameLayout
        // decides.
        if (mIndicator != null && !isRunning()) {
            final int action = ev.getAction();
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                mIsBeingDragged = false;
                result = false;
            } else if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
                result = mIsBeingDragged;
            } else {
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        //check to be able to drag
                        if (isReadyForPull()) {
                            final float nX = ev.getX();
                            final float nY = ev.getY();
                            // Distances are measured from the DOWN point, since the last position
                            // is updated only when a drag starts.
                            final float diff = nY - mLastMotionY;
                            final float oppositeDiff = nX - mLastMotionX;
                            final float absDiff = Math.abs(diff);
                            // A drag starts only for a downward move beyond the touch slop that is
                            // larger than the horizontal move. With a slop of 16, 20 px down and 5
                            // px sideways starts a drag.
                            if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
                                if (diff > 1.0f) {
                                    mLastMotionX = nX;
                                    mLastMotionY = nY;
                                    mIsBeingDragged = true;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (isReadyForPull()) {
                            mInitMotionY = mLastMotionY = ev.getY();
                            mLastMotionX = ev.getX();
                            mIsBeingDragged = false;
                        }
                        break;
                }
                result = mIsBeingDragged;
            }
        } else {
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    @Override
    @SuppressWarnings("fallthrough")
    public final boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (mIndicator == null) {
            result = super.onTouchEvent(event);
        } else {
            if (isReadyForPull()) {
                //a down event that touches an edge is not handled as a pulling event
                if (event.getAction() != MotionEvent.ACTION_DOWN || event.getEdgeFlags() == 0) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if (isReadyForPull()) {
                                mInitMotionY = mLastMotionY = event.getY();
                                mLastMotionX = event.getX();
                                // Returning true keeps later events of this gesture coming here.
                                result = true;
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            //intercept event handling,we do not need the list view to receive any
                            // more move events if
                            // we have already intercept it in #onInterceptTouchEvent
                            if (mIsBeingDragged) {
                                mIsBeingDragged = false;
                                if (mState == State.RELEASE_TO_RUN) {
                                    changeState(State.RUNNING);
                                    result = true;
                                } else if (isRunning()) {
                                    // Snaps back to the running position: Above keeps the
                                    // indicator shown at -height, and Weld returns to 0 because
                                    // the indicator is then in the header.
                                    int moveTo = -mIndicatorHeight;
                                    if (mIndicatorSet == Indicator.IndicatorSet.Weld) {
                                        moveTo = 0;
                                    }
                                    smoothMoveTo(moveTo, null);
                                    result = true;
                                } else {
                                    changeState(State.RESET);
                                    result = true;
                                }
                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            if (mIsBeingDragged) {
                                mLastMotionX = event.getX();
                                mLastMotionY = event.getY();
                                onMoveEvent();
                                result = true;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public final boolean isRunning() {
        return mState == State.RUNNING;
    }

    public ListView getListView() {
        return mListView;
    }

    public void reset() {
        reset(null);
    }

    /**
     * The tag is added before changeState and fetched right after it. For Weld and Above, the
     * indicator is notified only after the 300 ms animation, by which time fetchTag has already
     * run.
     */
    public void reset(Object tag) {
        State.RESET.addTag(tag);
        changeState(State.RESET);
        State.RESET.fetchTag();
    }

    /**
     * Does nothing if already running.
     */
    public void startRun() {
        if (!isRunning()) {
            changeState(State.RUNNING);
        }
    }

    /**
     * The indicator must not be null. onAttach runs before getIndicatorSet.
     */
    public void setIndicator(Indicator indicator) {
        mIndicator = indicator;
        mIndicator.onAttach(this);
        mIndicatorSet = indicator.getIndicatorSet();
        switch (mIndicatorSet) {
            case Any: {
                // For Any, the view is only measured to get its height and is never added here.
                View v = indicator.getView(getContext());
                ViewUtils.measureView(v);
                mIndicatorHeight = v.getMeasuredHeight();
                break;
            }
            case Weld:
            case Above:
                initIndicatorWrapper(indicator.getView(getContext()));
                break;
        }
    }

    /**
     * Each call adds another view into the layout below the list.
     */
    public void setEmptyView(View emptyView) {
        mEmptyLayout.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
            .MATCH_PARENT);
    }

    final class SmoothScrollRunnable implements Runnable {

        private final Interpolator mInterpolator;
        private final int mScrollToY;
        private final int mScrollFromY;
        private final long mDuration;
        private final OnSmoothScrollFinishedListener mListener;

        private boolean mIsFinished;
        private long mStartTime = -1;
        private int mCurrentY = -1;

        public SmoothScrollRunnable(int fromY, int toY, long duration,
                                    OnSmoothScrollFinishedListener listener) {
            // The interpolator is captured now, so later changes do not affect a running
            // animation.
            mInterpolator = mScrollAnimationInterpolator;
            mScrollFromY = fromY;
            mScrollToY = toY;
            mDuration = duration;
            mListener = listener;
        }

        @Override
        public void run() {

        /* Only set mStartTime if this is the first time we're starting,
            else actually calculate the Y delta */
            if (mStartTime == -1) {
                // The first run only records the start time and moves nothing.
                mStartTime = System.currentTimeMillis();
            } else {
            /* We do do all calculations in long to reduce software float
                calculations. We use 1000 as it gives us good accuracy and
                small rounding errors */
                long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                // With the decelerate interpolator at 0.5 the value is 0.75. From -80 to 0: delta
                // = round(-80 * 0.75) = -60, so the current position is -20.
                final int deltaY = Math.round((mScrollFromY - mScrollToY)
                    * mInterpolator.getInterpolation(normalizedTime / 1000f));
                mCurrentY = mScrollFromY - deltaY;
                moveTo(mCurrentY);
            }

            // If we're not at the target Y, keep going...
            if (!mIsFinished && mScrollToY != mCurrentY) {
                post(this);
            } else {
                if (mListener != null) {
                    mListener.onSmoothScrollFinished();
                }
            }
        }

        /**
         * Removes the pending run; the listener is not called.
         */
        public void stop() {
            mIsFinished = true;
            removeCallbacks(this);
        }
    }
}
