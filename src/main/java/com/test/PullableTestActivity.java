/*
 * Shows a pull-to-refresh list driven by one indicator, chosen through the serialized
 * IndicatorParams in the "indicator" extra. onCreate maps the class name to an indicator: the
 * custom title bar itself, a color drawable installed as the title background, or a View subclass
 * built by reflection. The title bar comes from onCreateBaseTitle and is then used in onCreate.
 * Clicking the indicator or the title action resets the list and appends an item. CustomBaseTitle
 * follows pull scale and state changes, animating through self-reposting Runnables and drawing in
 * onDraw.
 */
package com.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.ui.adapter.HoldViewAdapter;
import com.midaza.abc.ui.view.pullable.Indicator;
import com.midaza.abc.ui.view.pullable.PullableListView;
import com.midaza.abc.ui.view.pullable.State;
import com.midaza.abc.ui.view.pullable.indicators.LinearColorDrawable;
import com.midaza.abc.ui.view.pullable.indicators.TextingView;
import com.midaza.abc.utils.DimensionUtils;

import java.io.Serializable;

public class PullableTestActivity extends BaseActivity {
    PullableListView mPullableListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast expects the caller to have put an IndicatorParams under "indicator".
        IndicatorParams params = (IndicatorParams) getIntent().getSerializableExtra("indicator");
        Indicator indicator;
        // mCustomBaseTitle is set by onCreateBaseTitle, which this code expects to have run by the
        // time super.onCreate returns.
        if (params.clazzName.equals(CustomBaseTitle.class.getName())) {
            indicator = mCustomBaseTitle;
        } else if (params.clazzName.equals(LinearColorDrawable.class.getName())) {
            // The drawable wraps the title's current background and then replaces it, so the title
            // itself shows the pull colors.
            LinearColorDrawable drawable = new LinearColorDrawable(mCustomBaseTitle.getBackground());
            drawable.setColors(new int[]{0xff006699,  0xff0044bb, 0xff0022dd, 0xff0000ff});
            mCustomBaseTitle.setBackgroundDrawable(drawable);
            indicator = drawable;
        } else {
            View view;
            try {
                // The named class needs a public constructor taking a Context, and it must be a
                // View that implements Indicator for the casts to hold. On any failure the stack
                // trace is printed and onCreate returns before a content view is set.
                view = (View) Class.forName(params.clazzName).getConstructor(Context.class).newInstance(this);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            // The margin is applied only when positive; a zero topMargin leaves the view's layout
            // params untouched.
            if (params.topMargin > 0) {
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                lp.topMargin = params.topMargin;
                view.setLayoutParams(lp);
            }
            indicator = (Indicator) view;
            if (indicator instanceof TextingView) {
                ((TextingView)indicator).setText("学习是一种信仰！");
            }
        }

        mPullableListView = new PullableListView(this);
        if (indicator != null) {
            mPullableListView.setIndicator(indicator);
            // Reset comes first, then the add, so each click ends the current indicator state and
            // also visibly changes the list.
            indicator.getView(this).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPullableListView.reset();
                    mAdapter.addItem("hhhhhh");
                }
            });
        }

        // mAdapter is assigned inline here; the click listeners above only read it when clicked,
        // which is after this line has run.
        mPullableListView.getListView().setAdapter(mAdapter = new MyAdapter());
        setContentView(mPullableListView);
        mAdapter.addItem("aaaa");
        mAdapter.addItem("bbb");
        mAdapter.addItem("cccc");
        mAdapter.addItem("ddddd");
        mAdapter.addItem("eeee");

        // Sets alpha 68 of 255 on whatever background the title now has, including the
        // LinearColorDrawable when that was chosen.
        mCustomBaseTitle.getBackground().setAlpha(68);
    }

    CustomBaseTitle mCustomBaseTitle;
    @Override
    protected BaseTitle onCreateBaseTitle() {
        mCustomBaseTitle = new CustomBaseTitle(this);
        return mCustomBaseTitle;
    }

    @Override
    protected BaseTitle.BaseTitleParams getBaseTitleParams() {
        // Title action with the platform close icon; it does the same reset-and-add as clicking
        // the indicator.
        return new BaseTitle.BaseTitleParams(new BaseTitle.BaseAction() {
            @Override
            public int getDrawable() {
                return android.R.drawable.ic_menu_close_clear_cancel;
            }

            @Override
            public void doAction(View view) {
                mPullableListView.reset();
                mAdapter.addItem("hahah");
            }
        }, "");
    }

    MyAdapter mAdapter;
    class MyAdapter extends HoldViewAdapter<String> {

        @Override
        protected ViewHolder<String> onCreateViewHolder() {
            // Each holder keeps the TextView it creates so fillData can write into it. Padding is
            // 10dp on the sides and 30dp on top and bottom.
            return new ViewHolder<String>() {
                TextView tv;
                @Override
                public View createView(int position, ViewGroup parent) {
                    tv = new TextView(parent.getContext());
                    final int p = DimensionUtils.getPixelFromDp(10);
                    tv.setPadding(p, p*3, p, p*3);
                    return tv;
                }

                @Override
                public void fillData(int position, String t) {
                    tv.setText(t);
                }
            };
        }
    }

    /**
     * Title bar that also serves as the list's indicator, returning itself as its view.
     */
    class CustomBaseTitle extends BaseTitle implements Indicator {
        private Paint mPaint;
        public CustomBaseTitle(Context context) {
            super(context);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Both loops repost themselves, so they are removed here to stop them once the view
            // leaves the window.
            removeCallbacks(mResetRunnable);
            removeCallbacks(mRunningRunnable);
        }
        @Override
        public void onAttach(PullableListView pullableListView) {}

        @Override
        public IndicatorSet getIndicatorSet() {
            return IndicatorSet.Any;
        }

        @Override
        public View getView(Context c) {
            return this;
        }

        private State mState;
        @Override
        public void onStateChange(State state) {
            mState = state;
            // Pending callbacks are cancelled first, so at most one animation loop is queued after
            // any state change.
            removeCallbacks(mResetRunnable);
            removeCallbacks(mRunningRunnable);
            switch (state) {
                case RESET:
                    post(mResetRunnable);
                    break;
                case RUNNING:
                    // RUNNING restarts the scale at zero and starts the progress loop; any state
                    // other than RESET or RUNNING just zeroes the scale.
                    mScale = 0;
                    post(mRunningRunnable);
                    break;
                default:
                    mScale = 0;
            }
        }

        Runnable mResetRunnable = new Runnable() {
            @Override
            public void run() {
                // Shrinks the scale by 0.03 per pass until it is no longer positive, then clamps
                // it to zero. Starting from 0.1: 0.07, 0.04, 0.01, about -0.02, then 0.
                if (mScale > 0) {
                    mScale -= 0.03;
                    postDelayed(this, 0);
                } else {
                    mScale = 0;
                }
                invalidate();
            }
        };

        Runnable mRunningRunnable = new Runnable() {
            @Override
            public void run() {
                // Moves 8px per pass and wraps to -8 once past the right edge, which gives a
                // continuous scroll.
                mProgress += 8;
                if (mProgress > getWidth()) {
                    mProgress = -8;
                }
                invalidate();
                post(this);
            }
        };

        private float mScale;
        @Override
        public void onPull(float scale) {
            mScale = scale;
            // Pull scale is capped at 1 so the drawn bar never grows past full width.
            if (mScale > 1) {
                mScale = 1;
            }

            invalidate();
        }

        @Override
        public float maxPullScale() {
            return 0;
        }

        private float mProgress;
        private float mProgressY;
        @Override
        protected void onDraw(Canvas canvas) {
            if (mState == State.RUNNING) {
                if (mProgressY == 0) {
                    mProgressY = getHeight()-10;
                }

                boolean circle = false;
                if (!circle) {
                    mPaint.setColor(Color.WHITE);
                    // Draws 80px dashes with 20px gaps along the bottom 10px, stepping outward
                    // from mProgress in both directions. A width of 1000 gives 1000 / 100 = 10
                    // dashes on each side.
                    float top = getHeight()-10;
                    float bottom = getHeight();
                    float left = mProgress;
                    final int width = 80;
                    final int distance = 20;
                    final int space = width + distance;
                    for (int i = 0; i < getWidth() / space; i++) {
                        left -= space;
                        canvas.drawRect(left, top, left+width, bottom, mPaint);
                    }
                    left = mProgress;
                    for (int i = 0; i < getWidth() / space; i++) {
                        left += space;
                        canvas.drawRect(left, top, left+width, bottom, mPaint);
                    }
                } else {
                    mPaint.setColor(Color.RED);
                    final int radius = 10;
                    final int width = radius * 2 + radius / 2;
                    canvas.drawCircle(mProgress, mProgressY, radius, mPaint);
                    canvas.drawCircle(mProgress + width, mProgressY, radius, mPaint);
                    canvas.drawCircle(mProgress + width * 2, mProgressY, radius, mPaint);
                    canvas.drawCircle(mProgress + width * 3, mProgressY, radius, mPaint);
                }
            } else {
                final int alpha = 255;
                final int red = 0;
                final int green =  0;
                // Outside RUNNING, the title shows a centered bar whose width and blue level
                // follow mScale. With width 1000 and mScale 0.5, temp is 500, so the bar runs from
                // 250 to 750 with blue 127.
                final int blue = (int) (255 * mScale);
                mPaint.setColor(Color.argb(alpha, red, green, blue));
                final float temp = getWidth() * (1 - mScale);
                canvas.drawRect(temp / 2, 0, getWidth() - temp / 2, getHeight(), mPaint);
            }
            // Called last so the title's own content is drawn over the indicator graphics.
            super.onDraw(canvas);
        }
    }

    /**
     * Serializable so it can travel in a Bundle extra. clazzName is a fully qualified class name
     * and topMargin is in pixels.
     */
    public static class IndicatorParams implements Serializable {
        private static final long serialVersionUID = 1978908756661119540L;
        public String clazzName;
        public int topMargin;
        public IndicatorParams(String clazzName, int topMargin) {
            this.clazzName = clazzName;
            this.topMargin = topMargin;
        }
    }
}
