/*
 * Shows a horizontally scrolling row of equal-width cards whose views come from a CardAdapter, and
 * keeps attached only the cards that overlap the visible window. A drag goes through the
 * GestureDetector, which clamps the new offset and calls scrollTo. scrollTo runs onScroll, which
 * drops cards outside the window, creates missing ones through addNewCard and applies the optional
 * card transformer. onMeasure sets the card size, the scroll bounds and the baseline, and onLayout
 * places each card at its stored content x. Measure and scroll code read mCardConfig, so it must
 * be set, or defaulted on attach, before they run.
 */
package com.midaza.abc.ui.view.cardlayout;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class CardLayout2 extends ViewGroup {
	static final String TAG = CardLayout2.class.getSimpleName();

	public static enum Align {
		LEFT, CENTER, RIGHT
	}

	private boolean mInLayout;
	private boolean mFirstLayout = true;

	private int mScrollMaxValue;
	private int mScrollMinValue;
	private int mCurCardPos;
	/**
	 * Window x that each card's centre is compared with in onScroll; a card centred on it gets
	 * transformer offset 0.
	 */
	private int mBaseLineX;
	private CardConfig mCardConfig;
	private ArrayList<CardInfo> mCards = new ArrayList<CardInfo>();
	private ViewRecycler mViewRecycler = new ViewRecycler();
	private CardAdapter mAdapter;
	private GestureDetector mGestureDetector;

	public static class CardConfig {
		private Align align = Align.CENTER;
		private int cardSpace;
		float cardWidthRatio = 0.5f;

		private CardLayout.CardTransformer cardTransformer;

		public CardConfig setAlign(Align align) {
			this.align = align;
			return this;
		}

		public CardConfig setCardSpace(int space) {
			this.cardSpace = space;
			return this;
		}

		public CardConfig setCardWidthRatio(float ratio) {
			this.cardWidthRatio = ratio;
			return this;
		}

		public CardConfig setCardTransformer(CardLayout.CardTransformer transformer) {
			this.cardTransformer = transformer;
			return this;
		}

		public CardConfig defaultCardTransformer() {
			cardTransformer = new CardLayout.CardTransformer() {
				@Override
				public void transformCard(View view, int pos, float posOffset) {
					// The offset is measured in card widths from the baseline, so alpha fades with
					// distance but never drops below 0.5; offset 0.3 gives alpha 0.7 and scale 0.7
					// on both axes.
					float alpha = 1 - Math.abs(posOffset);
					if (alpha < 0.5f) {
						alpha = 0.5f;
					}
					view.setAlpha(alpha);
					// Only a card exactly on the baseline is widened: with ratio 0.5 its scaleX
					// becomes 1 / 0.7, about 1.43, while scaleY stays 1.
					if (Math.abs(alpha) == 1) {
						view.setScaleX(alpha / (cardWidthRatio + 0.2f));
					} else {
						view.setScaleX(alpha);
					}
					view.setScaleY(alpha);
				}
			};
			return this;
		}
	}

	class CardInfo {
		View view;
		int position;
		int left;
		int right;
	}

	public CardLayout2(Context context) {
		super(context);

		mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so it adds to the offset
				// before being clamped to the measured bounds.
				int value = (int) (getScrollX() + distanceX);
				if (value < mScrollMinValue) {
					value = mScrollMinValue;
				} else if (value > mScrollMaxValue) {
					value = mScrollMaxValue;
				}

				scrollTo(value, 0);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
		});
	}

	public void setCardConfig(CardConfig config) {
		this.mCardConfig = config;
	}

	public void setAdapter(CardAdapter adapter) {
		this.mAdapter = adapter;
	}

	/**
	 * Cards fully outside the window are dropped. The window is then refilled left and right of
	 * mCurCardPos.
	 */
	void onScroll() {
		if (mAdapter == null || mAdapter.isEmpty()) {
			return;
		}

		// 移除不显示的卡片
		int windowLeft = getScrollX();
		int windowRight = windowLeft + getWidth();
		Iterator<CardInfo> it = mCards.iterator();
		while (it.hasNext()) {
			CardInfo ci = it.next();
			// A card that only touches a window edge counts as outside and is removed.
			if (ci.left >= windowRight || ci.right <= windowLeft) {
				if (mInLayout) {
					removeViewInLayout(ci.view);
				} else {
					super.removeView(ci.view);
				}

				it.remove();
			}
		}

		// The refill starts from the first card that reaches into the window.
		int cardWidth = (int) (getWidth() * (mCardConfig.cardWidthRatio));
		// Example: width 1000 and ratio 0.5 give cardWidth 500; with space 20, no padding and
		// scrollX 1040, (1040 + 20) / 520 = 2.03, so position 2, whose left is 1040.
		mCurCardPos = (int) ((windowLeft - getPaddingLeft() + mCardConfig.cardSpace)
				/ (float) (cardWidth + mCardConfig.cardSpace));
		// The int cast truncates toward zero, so small negative scrolls give 0; the clamp keeps
		// the index inside the adapter range.
		mCurCardPos = Math.max(0, Math.min(mAdapter.getCount() - 1, mCurCardPos));
		CardInfo ci = getCard(mCurCardPos);
		if (ci == null) {
			ci = addNewCard(mCurCardPos, 0);
		}

		// 在左侧添加卡片
		for (int i = mCurCardPos - 1; i >= 0 && ci.left > windowLeft; i--) {
			ci = getCard(i);
			if (ci == null) {
				ci = addNewCard(i, 0);
			}
		}

		// 在右侧添加卡片
		int count = mAdapter.getCount();
		// Index -1 appends, so cards after mCurCardPos are added while the card last reached ends
		// before the window's right edge.
		for (int i = mCurCardPos + 1; i < count && ci.right < windowRight; i++) {
			ci = getCard(i);
			if (ci == null) {
				ci = addNewCard(i, -1);
			}
		}

		if (mCardConfig.cardTransformer != null) {
			// 变换卡片视图
			count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				// The child centre's distance from mBaseLineX in card widths. Example: CENTER,
				// width 1000, baseline 500; a 500-wide child at 1040 with scrollX 1040 has centre
				// 250, giving -0.5. i is the child index, not the adapter position.
				float v = (float) (child.getLeft() - windowLeft + child.getWidth() / 2 - mBaseLineX)
						/ child.getWidth();
				mCardConfig.cardTransformer.transformCard(child, i, v);
			}
		}
	}

	CardInfo addNewCard(int position, int index) {
		CardInfo ci = new CardInfo();
		ci.view = mAdapter.getView(position,
				mViewRecycler.get(mAdapter.getItemViewType(position)), this);

		// addViewInLayout bypasses the overridden addView, which throws, and does not request a
		// new layout.
		addViewInLayout(ci.view, index, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), false);
		ci.position = position;
		int cardWidth = (int) (getWidth() * (mCardConfig.cardWidthRatio));
		// Position 2, card width 500, space 20, no padding: left 1040, right 1540.
		ci.left = getPaddingLeft() + position * cardWidth
				+ mCardConfig.cardSpace * position;
		ci.right = ci.left + cardWidth;

		mCards.add(ci);
		return ci;
	}

	/**
	 * 获取指定卡片
	 */
	CardInfo getCard(int position) {
		Iterator<CardInfo> it = mCards.iterator();
		while (it.hasNext()) {
			CardInfo ci = it.next();
			if (ci.position == position) {
				return ci;
			}
		}

		return null;
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		throw new UnsupportedOperationException("Please use CardAdapter");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (mCardConfig == null) {
			mCardConfig = new CardConfig();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers; each visible card is measured to exactly cardWidth by
		// the padded height.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));

		int width = getMeasuredWidth();
		int cardWidth = (int) (width * (mCardConfig.cardWidthRatio));
		int cardHeight = getMeasuredHeight() - getPaddingTop()
				- getPaddingBottom();

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(
						MeasureSpec.makeMeasureSpec(cardWidth,
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(cardHeight,
								MeasureSpec.EXACTLY));
			}
		}

		if (mAdapter != null && mAdapter.getCount() > 0) {
			// Either end of the content can reach the window's middle. Example: 3 cards of 500,
			// space 20, no padding, width 1000: 1500 + 40 - 500 = 1040.
			mScrollMinValue = -width / 2;
			mScrollMaxValue = mAdapter.getCount() * cardWidth + getPaddingLeft()
					+ getPaddingRight() + (mAdapter.getCount() - 1)
					* mCardConfig.cardSpace - width / 2;
		}

		switch (mCardConfig.align) {
		case LEFT:
			mBaseLineX = cardWidth / 2;
			break;
		case CENTER:
			mBaseLineX = width / 2;
			break;
		case RIGHT:
			mBaseLineX = width - cardWidth / 2;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each card is laid out at the left edge addNewCard gave it, in content coordinates, so
		// scrolling moves it across the window.
		int childTop = getPaddingTop();
		int childBottom = b - t - getPaddingBottom();

		for (CardInfo ci : mCards) {
			View child = ci.view;
			if (child.getVisibility() != GONE) {
				child.layout(ci.left, childTop, ci.left
						+ child.getMeasuredWidth(), childBottom);
			}
		}

		// No card is created before a scroll, so this first scrollTo runs onScroll and builds the
		// initial cards.
		if (mFirstLayout) {
			scrollTo(0, 0);
			mFirstLayout = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no cards the event goes back to the parent; otherwise every event is consumed and
		// fed to the detector.
		if (getChildCount() == 0) {
			return false;
		}

		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
		}

		return true;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Every scroll, including scrollBy, rebuilds the card set.
		onScroll();
	}

}
