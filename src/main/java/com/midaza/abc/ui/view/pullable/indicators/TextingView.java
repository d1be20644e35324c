/*
 * Shows one line of text on a translucent dark band. Its height is one glyph's height plus 15 dp
 * above and below. While RUNNING, a runnable walks an index along the text. onDraw draws the
 * character at that index at full size and the rest at 90 %, with a longer pause at the start of
 * each pass. Pull progress is ignored.
 */
package com.midaza.abc.ui.view.pullable.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.midaza.abc.ui.view.pullable.Indicator;
import com.midaza.abc.ui.view.pullable.PullableListView;
import com.midaza.abc.ui.view.pullable.State;
import com.midaza.abc.utils.DimensionUtils;

public class TextingView extends View implements Indicator {
    private CharSequence mText = "";
    private Paint mPaint;
    private float mTextWidth;
    private float mTextHeight;
    /**
     * Full text size; onDraw lowers the paint to 90 % of it while running and then restores it.
     */
    private float mTextSize = DimensionUtils.getPixelFromDp(18);


    public TextingView(Context context) {
        super(context);
        int p = DimensionUtils.getPixelFromDp(15);
        setPadding(0, p, 0, p);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(Color.BLUE);

        Rect rect = new Rect();
        // Measured once from a single glyph, whatever the text later is.
        mPaint.getTextBounds("国", 0, 1, rect);
        mTextHeight = rect.height();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured height is replaced by glyph height plus vertical padding, whatever the
        // height spec asks.
        super.onMeasure(MeasureSpec.makeMeasureSpec(-1, MeasureSpec.AT_MOST), heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), (int) mTextHeight + getPaddingTop() + getPaddingBottom());
    }
    private int mIndex;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.argb(0x55, 0, 0, 0));
        if (!TextUtils.isEmpty(mText)) {
            float textStartX = (canvas.getWidth() - mTextWidth) / 2;
            // Puts the baseline at the bottom of a glyph-high box centred vertically.
            float textY = canvas.getHeight() - (canvas.getHeight() - mTextHeight) / 2;

            if (mState == State.RUNNING)
            {
                // Needs mIndex below the text length; the runnable wraps it and every state change
                // resets it to 0.
                CharSequence pre = mText.subSequence(0, mIndex);
                CharSequence last = mText.subSequence(mIndex + 1, mText.length());
                String curr = String.valueOf(mText.charAt(mIndex));

                mPaint.setTextSize(mTextSize * 0.9f);
                canvas.drawText(pre.toString(), textStartX, textY, mPaint);
                // Positions assume every character has the same width, mTextWidth / length.
                // Example: 120 px and four characters at index 1 put the enlarged character 30 px
                // in and the rest at 60 px.
                canvas.drawText(last.toString(), textStartX + mTextWidth / mText.length() * (mIndex + 1), textY, mPaint);

                // Restoring full size here leaves the paint at full size, which is the size
                // setText measures with.
                mPaint.setTextSize(mTextSize);
                canvas.drawText(curr, textStartX + mTextWidth / mText.length() * mIndex, textY, mPaint);
            }
            else
            {
                canvas.drawText(mText.toString(), textStartX, textY, mPaint);
            }
        }
    }
    /**
     * Throws on null, measures the width with the full-size paint, and returns this for chaining;
     * it neither relays out nor redraws.
     */
    public TextingView setText(CharSequence text) {
        if (text == null) {
            throw new NullPointerException("text is null");
        }
        mText = text;
        mTextWidth = mPaint.measureText(mText.toString());
        return this;
    }

    @Override
    public void onAttach(PullableListView pullableListView) {

    }

    @Override
    public IndicatorSet getIndicatorSet() {
        return IndicatorSet.Weld;
    }

    @Override
    public View getView(Context context) {
        return this;
    }

    private State mState;

    @Override
    public void onStateChange(State state) {
        // Every state change stops the loop and restarts the highlight at the first character.
        removeCallbacks(mRunningRunnable);
        mIndex = 0;
        mState = state;
        switch (mState)
        {
            case RESET:
                invalidate();
                break;
            case RUNNING:
                post(mRunningRunnable);
                break;
        }
    }

    @Override
    public void onPull(float scale) {

    }

    @Override
    public float maxPullScale() {
        return 1;
    }

    private Runnable mRunningRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps to 0 after the last character, and empty text also stays at 0; the wrap gets a
            // 300 ms pause, other steps 200 ms.
            mIndex ++;
            if (mIndex >= mText.length())
                mIndex = 0;
            invalidate();
            if (mIndex == 0)
                postDelayed(this, 300);
            else
                postDelayed(this, 200);
        }
    };
}
