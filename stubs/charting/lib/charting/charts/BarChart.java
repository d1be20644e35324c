// Small stand-in for the old charting library that no registry serves, written from the app's calls.
package lib.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.Locale;

import lib.charting.data.BarData;
import lib.charting.data.BarDataSet;
import lib.charting.data.BarEntry;
import lib.charting.utils.XLabels;

/**
 * Bars scaled to the largest entry, one slot per x value, with the x values under the bars, the
 * entry values above them and the description in the top right corner. Without data nothing is
 * drawn.
 */
public class BarChart extends View {

	private BarData mData;
	private XLabels mXLabels = new XLabels();
	private String mDescription = "";
	private String mUnit = "";
	private int mValueDigits = 1;
	private int mMaxVisibleValueCount = 100;
	private boolean mDrawYValues = true;
	/** Fraction of the bar heights drawn, grown from 0 to 1 by animateY. */
	private float mPhaseY = 1f;

	private Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
		mTextPaint.setColor(0xFF505050);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(BarData data) {
		mData = data;
	}

	public XLabels getXLabels() {
		return mXLabels;
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public void setUnit(String unit) {
		mUnit = unit;
	}

	public void setValueDigits(int digits) {
		mValueDigits = digits;
	}

	/** Value labels are drawn only when there are at most this many entries. */
	public void setMaxVisibleValueCount(int count) {
		mMaxVisibleValueCount = count;
	}

	public void setDrawYValues(boolean enabled) {
		mDrawYValues = enabled;
	}

	// This stand-in has no 3D, zoom, bar shadow, grid, y axis or legend: these set nothing.
	public void set3DEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setDrawBarShadow(boolean enabled) {
	}

	public void setDrawVerticalGrid(boolean enabled) {
	}

	public void setDrawHorizontalGrid(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	public void setDrawYLabels(boolean enabled) {
	}

	public void setDrawLegend(boolean enabled) {
	}

	public void animateY(int millis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(millis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null) {
			return;
		}
		BarDataSet set = mData.getDataSet();
		List<BarEntry> entries = set.getEntries();
		List<String> xVals = mData.getXVals();

		float lineHeight = mTextPaint.getFontSpacing();
		float left = getPaddingLeft();
		float top = getPaddingTop() + lineHeight;
		float bottom = getHeight() - getPaddingBottom() - lineHeight;

		if (mDescription != null && mDescription.length() > 0) {
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - getPaddingRight(), top - mTextPaint.descent(), mTextPaint);
			top += lineHeight;
		}

		float max = 0;
		for (BarEntry e : entries) {
			max = Math.max(max, e.getVal());
		}
		float scale = max > 0 ? (bottom - top) / max : 0;
		float slot = (getWidth() - getPaddingRight() - left) / Math.max(1, xVals.size());
		boolean drawValues = mDrawYValues && entries.size() <= mMaxVisibleValueCount;

		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < entries.size(); i++) {
			BarEntry e = entries.get(i);
			float x = left + slot * e.getXIndex();
			float barTop = bottom - Math.max(0, e.getVal()) * scale * mPhaseY;
			mBarPaint.setColor(set.getColor(i));
			canvas.drawRect(x + slot * 0.1f, barTop, x + slot * 0.9f, bottom, mBarPaint);
			if (drawValues) {
				String value = String.format(Locale.US, "%." + mValueDigits + "f", e.getVal()) + mUnit;
				canvas.drawText(value, x + slot / 2, barTop - mTextPaint.descent(), mTextPaint);
			}
		}

		boolean center = mXLabels.isCenterXLabelText();
		mTextPaint.setTextAlign(center ? Paint.Align.CENTER : Paint.Align.LEFT);
		for (int i = 0; i < xVals.size(); i++) {
			float x = left + slot * i + (center ? slot / 2 : 0);
			canvas.drawText(xVals.get(i), x, bottom - mTextPaint.ascent(), mTextPaint);
		}
	}
}
