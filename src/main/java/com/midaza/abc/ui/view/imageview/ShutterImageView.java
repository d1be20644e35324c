/*
 * Draws black bars from the top and bottom edges in proportion to mProgress, which a ValueAnimator
 * moves between 0 and 1. While mShut is set, a new image is held in mPending; it is applied and
 * the bars animate away at once if no animation runs, or when the closing animation ends.
 */
package com.midaza.abc.ui.view.imageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView with a shutter: shut closes two halves over the image, and the next image set waits
 * until the shutter is closed, then the shutter opens on it.
 */
public class ShutterImageView extends ImageView {
	private static final long DURATION = 300;

	private Paint mPaint = new Paint();
	/** 0 open, 1 closed */
	private float mProgress;
	/** true from shut until the next image is set */
	private boolean mShut;
	/**
	 * Kept apart from mPending because a pending image may itself be null.
	 */
	private boolean mHasPending;
	private Drawable mPending;
	private ValueAnimator mAnimator;

	public ShutterImageView(Context context) {
		super(context);
		mPaint.setColor(Color.BLACK);
	}

	/**
	 * Closes the shutter, animated or at once.
	 */
	public void shut(boolean anim) {
		mShut = true;
		if (anim) {
			animateTo(1);
		} else {
			cancelAnimator();
			mProgress = 1;
			invalidate();
		}
	}

	@Override
	public void setImageResource(int resId) {
		if (mShut) {
			// Routed through setImageDrawable so a resource set while shut also waits.
			setImageDrawable(getContext().getResources().getDrawable(resId));
		} else {
			super.setImageResource(resId);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (mShut) {
			mPending = drawable;
			mHasPending = true;
			// No running animator means the shutter is already closed, so the image is shown now;
			// otherwise onAnimationEnd opens it.
			if (mAnimator == null) {
				open();
			}
		} else {
			super.setImageDrawable(drawable);
		}
	}

	void open() {
		mShut = false;
		mHasPending = false;
		super.setImageDrawable(mPending);
		mPending = null;
		animateTo(0);
	}

	void cancelAnimator() {
		if (mAnimator != null) {
			// Listeners are removed first because cancel() would call onAnimationEnd, which could
			// open the shutter.
			mAnimator.removeAllListeners();
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	void animateTo(float to) {
		cancelAnimator();
		// Starts from the current progress, so a reversal midway continues from where the bars
		// are.
		mAnimator = ValueAnimator.ofFloat(mProgress, to);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimator = null;
				// An image set while the shutter was closing is shown now that it is closed.
				if (mShut && mHasPending) {
					open();
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mProgress > 0) {
			// Each bar covers progress times half the height: at height 200 and progress 0.5, bars
			// 50 px tall at top and bottom.
			float half = getHeight() / 2f * mProgress;
			canvas.drawRect(0, 0, getWidth(), half, mPaint);
			canvas.drawRect(0, getHeight() - half, getWidth(), getHeight(), mPaint);
		}
	}
}
