/*
 * Lays out adapter cards side by side in one horizontally scrolling row. Real card views are bound
 * only into the wrappers that overlap the viewport, and the others are pooled by view type. Each
 * adapter position gets one FrameLayout wrapper child: onMeasure sizes the wrappers and sets the
 * baseline x, onLayout places them, and onScroll rebinds and applies the card transformer whenever
 * scrollX changes. All touches go to the gesture detector, which drags, flings or taps. On
 * release, or when an animation without its own listener ends, onScrollEnd snaps the card nearest
 * the baseline onto it through SmoothScrollRunnable.
 */
package com.midaza.abc.ui.view.cardlayout;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滑动卡片效果
 */
public class CardLayout extends ViewGroup {

    static final String TAG = "CardLayout";

    /**
     * Decides where onMeasure puts the baseline: half a card in from the left edge, the middle of
     * the view, or half a card in from the right edge.
     */
    public enum Align {LEFT, CENTER, RIGHT;}

    /**
     * Fluent settings read by measure, layout and onScroll; cardWidthRatio is package-visible so
     * DefaultCardTransformer can read it.
     */
    public static class CardConfig {
        private Align align = Align.CENTER;
        private int cardSpace;
        /**
         * Fraction of the measured width given to each card; 0.5 on a 1080 px view gives 540 px
         * cards.
         */
        float cardWidthRatio = 0.5f;
        private CardTransformer cardTransformer;

        public CardConfig setAlign(Align align) {
            this.align = align;
            return this;
        }

        public CardConfig setCardSpace(int space) {
            cardSpace = space;
            return this;
        }

        public CardConfig setCardWidthRatio(float ratio) {
            cardWidthRatio = ratio;
            return this;
        }

        public CardConfig setCardTransformer(CardTransformer cardTransformer) {
            this.cardTransformer = cardTransformer;
            return this;
        }

        /**
         * The transformer keeps this config, so a later cardWidthRatio change also reaches its
         * scaling.
         */
        public CardConfig defaultCardTransformer() {
            cardTransformer = new DefaultCardTransformer(this);
            return this;
        }
    }

    /**
     * Index of the card last snapped onto the baseline, -1 until the first snap finishes; fling
     * and the snap duration both start from it.
     */
    int mAlivedItem = -1;
    /**
     * Baseline x in view coordinates; a card is centered on it when its center minus scrollX
     * equals this.
     */
    int mBaseLineX;
    /**
     * Padding plus one card width and one cardSpace per card, trailing space included;
     * getScrollMax is derived from it.
     */
    int mContentWidth;
    private CardConfig mCardConfig;
    private CardAdapter mAdapter;
    private OnCardListener mOnCardListener;
    private boolean mFirstLayouted;
    private List<FrameLayout> mItemWrappers;
    private ViewRecycler mViewRecycler = new ViewRecycler();
    SmoothScrollRunnable mSmoothScrollRunnable;
    GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is needed for the detector to report the scroll, fling and
            // tap that follow.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Tap x in content coordinates, the same space as the children's left and right edges.
            int x = (int) (event.getX() + getScrollX());
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View currentView = getChildAt(i);
                if (currentView.getLeft() < x && currentView.getRight() > x) {
                    boolean consumed = false;
                    if (mOnCardListener != null) {
                        ViewGroup cardContainer = (ViewGroup) currentView;
                        consumed = mOnCardListener.onCardClick(cardContainer.getChildAt(0), i);
                    }
                    // A listener returning true keeps the tapped card from being scrolled to the
                    // baseline.
                    if (!consumed) {
                        scrollToItem(i);
                    }
                    return true;
                }
            }

            // Taps in the gaps between cards are still consumed and do nothing.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent downMotionEvent, MotionEvent eventCurrent, float distanceX, float distanceY) {
            final int oldScrollX = getScrollX();
            // distanceX is positive when the finger moves left, which raises scrollX and reveals
            // later cards.
            int x = Math.round(distanceX) + oldScrollX;
            x = x < getScrollMin() ? getScrollMin() : x > getScrollMax() ? getScrollMax() : x;

            scrollTo(x, 0);
            // Rebinding after every drag step gives newly visible wrappers their views.
            CardLayout.this.onScroll();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float vX, float vY) {
            // Slow flings return false, and the ACTION_UP snap in onTouchEvent takes over.
            if (Math.abs(vX) < 1500) return false;

            // Moves about one card per two view widths per second of velocity, truncated toward
            // zero; with width 1000, vX -3000 and mAlivedItem 2, 2 + 1.5 truncates to 3.
            int next = (int) (mAlivedItem - vX / getWidth() / 2);
            next = next < 0 ? 0 : next > getChildCount() - 1 ? getChildCount() - 1 : next;
            int delta = Math.abs(mAlivedItem - next);
            // A fling that lands on the current card returns false, so the release snap handles
            // it.
            if (delta != 0) {
                scrollToItem(next);
                return true;
            } else {
                return false;
            }
        }
    });

    public CardLayout(Context context) {
        super(context);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // setAdapter puts each wrapper in the list before adding it, and only such wrappers pass
        // this check.
        if (mItemWrappers.contains(child)) {
            super.addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("请使用CardAdapter");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The default config has no transformer, so cards are neither faded nor scaled.
        if (mCardConfig == null) {
            mCardConfig = new CardConfig();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Every card gets the same exact width; for w 1080 and ratio 0.5 it is 540, and the
        // baseline is 270 for LEFT, 540 for CENTER and 810 for RIGHT.
        int cardWidth = (int) (w * mCardConfig.cardWidthRatio);
        int cardHeight = h - getPaddingTop() - getPaddingBottom();
        final int count = getChildCount();
        // With 3 cards of 540, space 20 and no padding this comes to 1680.
        mContentWidth = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY));
            mContentWidth += cardWidth + mCardConfig.cardSpace;
        }
        setMeasuredDimension(w, h);

        switch (mCardConfig.align) {
            case LEFT:
                mBaseLineX = cardWidth / 2;
                break;
            case CENTER:
                mBaseLineX = w / 2;
                break;
            case RIGHT:
                mBaseLineX = w - cardWidth / 2;
                break;
        }

        if (mItemWrappers != null) {
            for (FrameLayout cardContainer : mItemWrappers) {
                ViewGroup.LayoutParams params = cardContainer.getLayoutParams();
                // A wrapper without params gets new ones; otherwise its existing params are
                // resized to the card size.
                if (params == null) {
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(cardWidth, cardHeight);
                    cardContainer.setLayoutParams(layoutParams);
                } else {
                    params.width = cardWidth;
                    params.height = cardHeight;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Cards sit one after another from the left padding, each followed by cardSpace, and fill
        // the height between top and bottom padding.
        int offset = getPaddingLeft();
        int offsetT = getPaddingTop();
        int offsetB = b - t - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(offset, offsetT, offset + child.getMeasuredWidth(), offsetB);
            offset += child.getMeasuredWidth() + mCardConfig.cardSpace;
        }

        // Runs once per adapter. The visible cards are bound for every alignment (no animation
        // runs when card 0 is already on the baseline); all but LEFT then animate card 0 onto the
        // baseline.
        if (!mFirstLayouted) {
            if (mAdapter != null && mAdapter.getCount() > 0) {
                onScroll();
                if (mCardConfig.align != Align.LEFT) {
                    scrollToItem(0);
                }
            }
            mFirstLayouted = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event is taken from the children, so card views never see touches; taps reach the
        // app only through onCardClick.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) return false;
        if (mGestureDetector != null) {
            // The detector runs first, so a fling on this same ACTION_UP has already started its
            // animation.
            mGestureDetector.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Snapping only when no animation is running keeps the release from replacing a
            // fling's or a tap's scroll.
            if (mSmoothScrollRunnable == null || mSmoothScrollRunnable.mIsFinished) {
                onScrollEnd();
            }
        }
        return true;
    }

    /**
     * Binds adapter views to wrappers that overlap the viewport. Views of the other wrappers are
     * recycled by view type.
     */
    void onScroll() {

        // Viewport bounds in content coordinates; a wrapper counts as visible if any part overlaps
        // them, touching edges excluded.
        int minX = getScrollX();
        int maxX = minX + getWidth();
        int i = 0;
        for (; i < mItemWrappers.size(); i++) {
            FrameLayout cardContainer = mItemWrappers.get(i);
            boolean leftInBound = cardContainer.getLeft() < maxX;
            boolean rightInBound = cardContainer.getRight() > minX;
            if (leftInBound && rightInBound) {
                if (cardContainer.getChildCount() == 0) {
                    int viewType = mAdapter.getItemViewType(i);
                    // A pooled view of the same type is offered for reuse, and whatever view the
                    // adapter returns is added.
                    View currentView = mAdapter.getView(i, mViewRecycler.get(viewType), cardContainer);
                    cardContainer.addView(currentView);
                }
            } else {
                if (cardContainer.getChildCount() > 0) {
                    View recycledView = cardContainer.getChildAt(0);
                    // A wrapper leaving the viewport has its view pooled under its position's view
                    // type and then emptied.
                    mViewRecycler.add(mAdapter.getItemViewType(i), recycledView);
                    cardContainer.removeAllViews();
                }
            }
        }

        if (mCardConfig.cardTransformer != null) {
            int count = getChildCount();
            for (i = 0; i < count; i++) {
                final View currentView = getChildAt(i);
                // Card center's on-screen offset from the baseline, clamped to one card width
                // either way so factor stays in [-1, 1]; a 540 px card 270 px right of the
                // baseline gets 0.5.
                float deltaX = currentView.getLeft() + currentView.getWidth() / 2 -
                        getScrollX() - mBaseLineX;
                deltaX = deltaX > currentView.getWidth() ? currentView.getWidth() :
                        deltaX < -currentView.getWidth() ? -currentView.getWidth() : deltaX;
                final float factor = deltaX / currentView.getWidth();
                mCardConfig.cardTransformer.transformCard(currentView, i, factor);
            }
        }
    }

    void onScrollEnd() {
        int alivedItem;
        int count = getChildCount();
        List<Integer> distanceList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final View currentView = getChildAt(i);
            int deltaX = currentView.getLeft() + currentView.getWidth() / 2 - getScrollX() - mBaseLineX;
            distanceList.add(deltaX);
        }

        // Finds the nearest card on each side of the baseline; a card exactly on it counts as the
        // right side.
        int minusMax = Integer.MIN_VALUE;
        int plusMin = Integer.MAX_VALUE;
        int minusMaxIndex = 0;
        int plusMinIndex = 0;
        for (int i = 0; i < distanceList.size(); i++) {
            int distanceX = distanceList.get(i);
            if (distanceX < 0) {//左边
                if (distanceX > minusMax) {
                    minusMax = distanceX;
                    minusMaxIndex = i;
                }
            } else {//右边
                if (distanceX < plusMin) {
                    plusMin = distanceX;
                    plusMinIndex = i;
                }
            }
        }

        // The nearer side wins, and a tie goes to the right; offsets -30 and 50 pick the left card
        // because -30 > -50.
        alivedItem = minusMax > -plusMin ? minusMaxIndex : plusMinIndex;

        scrollToItem(alivedItem);
    }

    void scrollToItem(final int index) {
        final View currentView = getChildAt(index);
        // The scrollX that puts this card's center on the baseline; smoothScrollTo clamps it to
        // the scroll range.
        int distance = currentView.getLeft() + currentView.getWidth() / 2 - mBaseLineX;
        // Longer jumps animate longer: 200 ms plus 100 ms per card from mAlivedItem, so the first
        // snap from -1 to 0 takes 300 ms.
        smoothScrollTo(getScrollX(), distance, Math.abs(mAlivedItem - index) * 100 + 200, new OnSmoothScrollFinishedListener() {
            @Override
            public void onSmoothScrollFinished() {
                // The listener is given the previous index before mAlivedItem is updated.
                if (mOnCardListener != null) {
                    ViewGroup cardContainer = (ViewGroup) currentView;
                    mOnCardListener.onCardAlived(cardContainer.getChildAt(0), index, mAlivedItem);
                }
                mAlivedItem = index;
            }
        });
    }

    void smoothScrollTo(int xFrom, int xTo) {
        smoothScrollTo(xFrom, xTo, 200);
    }

    void smoothScrollTo(int xFrom, int xTo, long duration) {
        smoothScrollTo(xFrom, xTo, duration, null);
    }

    void smoothScrollTo(int xFrom, int xTo, long duration, OnSmoothScrollFinishedListener listener) {
        // When already at the target nothing is posted and no listener runs, so mAlivedItem keeps
        // its value.
        if (xFrom != xTo) {
            if (xTo < getScrollMin()) {
                xTo = getScrollMin();
            } else if (xTo > getScrollMax()) {
                xTo = getScrollMax();
            }
            // The old animation is stopped first, so only one runnable drives scrollX at a time.
            if (mSmoothScrollRunnable != null) {
                mSmoothScrollRunnable.stop();
            }

            // Without a listener, the end of the animation triggers a snap to the nearest card.
            listener = listener == null ? new OnSmoothScrollFinishedListener() {
                @Override
                public void onSmoothScrollFinished() {
                    onScrollEnd();
                }
            } : listener;
            mSmoothScrollRunnable = new SmoothScrollRunnable(xFrom, xTo, duration, listener);

            post(mSmoothScrollRunnable);
        }
    }

    interface OnSmoothScrollFinishedListener {
        void onSmoothScrollFinished();
    }

    final class SmoothScrollRunnable implements Runnable {

        private final Interpolator mInterpolator = new DecelerateInterpolator();

        private final int mScrollToX;
        private final int mScrollFromX;
        private final long mDuration;
        private final OnSmoothScrollFinishedListener mListener;

        private boolean mIsFinished;
        private long mStartTime = -1;
        private int mCurrentX = -1;

        public SmoothScrollRunnable(int fromX, int toX, long duration, OnSmoothScrollFinishedListener listener) {
            mScrollFromX = fromX;
            mScrollToX = toX;
            mDuration = duration;
            mListener = listener;
        }

        @Override
        public void run() {

            // The first frame only records the start time; movement starts on the next post.
            if (mStartTime == -1) {
                mStartTime = System.currentTimeMillis();
            } else {
                // Elapsed time in thousandths of the duration, clamped to [0, 1000]; 150 ms of 300
                // gives 500, which the decelerate curve maps to 0.75, so a scroll from 0 to 400 is
                // at 300.
                long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                final int deltaX = Math.round((mScrollFromX - mScrollToX) * mInterpolator.getInterpolation(normalizedTime / 1000f));
                mCurrentX = mScrollFromX - deltaX;
                scrollTo(mCurrentX, 0);
                onScroll();
            }

            // Reposts until the exact target is reached, at the latest when the full duration has
            // passed and the curve gives 1.
            if (!mIsFinished && mScrollToX != mCurrentX) {
                CardLayout.this.post(this);
            } else {
                if (mListener != null) {
                    // Set before the listener runs, so onTouchEvent's release check sees this
                    // animation as ended.
                    mIsFinished = true;
                    mListener.onSmoothScrollFinished();
                }
            }
        }

        public void stop() {
            // Marks the animation finished and drops its pending frame without calling the
            // listener.
            mIsFinished = true;
            CardLayout.this.removeCallbacks(this);
        }
    }

    int getScrollMax() {
        // Scrolling stops when the end of the content reaches the middle of the view; 1680 of
        // content on a 1080 px view gives 1140.
        return mContentWidth - getWidth() / 2;
    }

    int getScrollMin() {
        // Lets the start of the content reach the middle of the view.
        return -getWidth() / 2;
    }

    public int getAlivedItem() {
        return mAlivedItem;
    }

    public void setAdapter(CardAdapter adapter) {
        mAdapter = adapter;
        // The old adapter's wrappers and pooled views go; the next layout binds the new cards.
        removeAllViews();
        // The pool and the first-layout flag are reset, so onLayout binds and snaps again for the
        // new adapter.
        mViewRecycler = new ViewRecycler();
        mFirstLayouted = false;

        mItemWrappers = new ArrayList<>(adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout cardContainer = new FrameLayout(getContext());
            mItemWrappers.add(cardContainer);
            addView(cardContainer);
        }

        requestLayout();
    }

    public void setCardConfig(CardConfig config) {
        mCardConfig = config;
    }

    public void setOnCardListener(OnCardListener l) {
        mOnCardListener = l;
    }

    public interface OnCardListener {
        /**
         * previous is the index before this snap, -1 on the first one.
         */
        void onCardAlived(View cardView, int index, int previous);

        /**
         * Returning true keeps the tapped card from being scrolled to the baseline.
         */
        boolean onCardClick(View cardView, int index);
    }

    public interface CardTransformer {
        /**
         * offset lies in [-1, 1]: 0 on the baseline, negative to its left, and ±1 at one card
         * width or more away.
         */
        void transformCard(View cardView, int index, float offset);
    }
}
