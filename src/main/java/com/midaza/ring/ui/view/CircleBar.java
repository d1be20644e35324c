/*
 * Custom view that draws a step ring. update turns steps into an arc angle, optionally animated,
 * and onDraw fits a square ring inside the view with the count centred.
 */
package com.midaza.ring.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.midaza.ring.PkgManager;

/**
 * Step ring: a grey background circle with an arc in the theme colour that fills steps / max of
 * it (full once the max is passed), and the step count in the middle.
 */
public class CircleBar extends View {

	private Paint mRingPaint;
	private Paint mArcPaint;
	private Paint mTextPaint;
	private RectF mOval = new RectF();

	private int mMaxStep = 1000;
	private int mStep;
	/** Current sweep in degrees, 0 to 360. */
	private float mSweep;
	private ValueAnimator mAnimator;

	public CircleBar(Context context) {
		this(context, null);
	}

	public CircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		int color = PkgManager.getInstance().getThemeColor();

		mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(12 * density);
		mRingPaint.setColor(0xFFE0E0E0);

		// Copies the ring paint's stroke style and width, then changes only the cap and colour.
		mArcPaint = new Paint(mRingPaint);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mArcPaint.setColor(color);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(32 * density);
		mTextPaint.setColor(color);
	}

	public void setMaxstepnumber(int max) {
		// Not redrawn here; the new maximum is used from the next update.
		mMaxStep = max;
	}

	/**
	 * Shows steps; animMillis 0 draws the final arc at once, otherwise the arc grows from 0 over
	 * animMillis.
	 */
	public void update(int steps, int animMillis) {
		mStep = steps;
		// With max 1000, 250 steps give 90 degrees and 1500 give 360; a max of 0 or less gives no
		// arc.
		float sweep = mMaxStep > 0 ? Math.min(360f, 360f * steps / mMaxStep) : 0;
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (animMillis <= 0) {
			mSweep = sweep;
			invalidate();
			return;
		}
		// Each animated update grows the arc from 0, not from the previous sweep.
		mAnimator = ValueAnimator.ofFloat(0, sweep);
		mAnimator.setDuration(animMillis);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mSweep = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is inset by half the stroke so the ring stays inside the view: a 200x300 view
		// at density 2 has stroke 24, and the oval runs from 12 to 188 across and 62 to 238 down.
		float half = mRingPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);

		canvas.drawArc(mOval, 0, 360, false, mRingPaint);
		if (mSweep > 0) {
			// -90 starts the arc at the top, and it sweeps clockwise.
			canvas.drawArc(mOval, -90, mSweep, false, mArcPaint);
		}

		// ascent is negative, so subtracting the average of descent and ascent puts the text's
		// vertical middle on the centre.
		float y = mOval.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(String.valueOf(mStep), mOval.centerX(), y, mTextPaint);
	}
}
