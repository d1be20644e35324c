/*
 * Fills a fixed-height blank area in the list's Weld slot and calls reset on the list as soon as
 * it enters RUNNING, so no refresh animation is shown. onAttach must run before any RUNNING state
 * change, because onStateChange uses the reference stored there.
 */
package com.midaza.abc.ui.view.pullable.indicators;

import android.content.Context;
import android.view.View;

import com.midaza.abc.ui.view.pullable.Indicator;
import com.midaza.abc.ui.view.pullable.PullableListView;
import com.midaza.abc.ui.view.pullable.State;
import com.midaza.abc.utils.DimensionUtils;

public class EmptyIndicator extends View implements Indicator
{

    private PullableListView mPullableListView;
    private int mHeight;

    public EmptyIndicator(Context context)
    {
        super(context);

        // Default height is 40 dp converted to pixels. setHeight takes pixels and takes effect at
        // the next measure pass.
        mHeight = DimensionUtils.getPixelFromDp(40);
    }

    public void setHeight(int h) {
        mHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the parent's width spec but forces the height to exactly mHeight.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void onAttach(PullableListView pullableListView)
    {
        this.mPullableListView = pullableListView;
    }

    @Override
    public IndicatorSet getIndicatorSet()
    {
        return IndicatorSet.Weld;
    }

    @Override
    public View getView(Context context)
    {
        return this;
    }

    @Override
    public void onStateChange(State state)
    {
        if(state == State.RUNNING)
            mPullableListView.reset();
    }

    @Override
    public void onPull(float scale) {

    }

    @Override
    public float maxPullScale()
    {
        return 1.5f;
    }
}
