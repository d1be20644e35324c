/*
 * LinearLayout that, while immersive mode is on, grows its measured height by the status bar
 * height, shifts its visible children down into that space during layout, and lets an
 * ImmersiveDrawer paint the top strip in onDraw. setUseImmersive toggles the mode and asks for a
 * new layout pass.
 */
package com.midaza.abc.ui.view.immersive;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.midaza.abc.utils.DimensionUtils;

import java.lang.reflect.Field;

public class ImmersiveLinearLayout extends LinearLayout {
    private boolean mUseImmersive;
    private ImmersiveDrawer mImmersiveDrawer;

    public ImmersiveLinearLayout(Context context) {
        super(context);
    }

    public ImmersiveLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a non-zero measured height is grown, so an empty layout stays zero.
        if (mUseImmersive && getMeasuredHeight() > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + DimensionUtils.getStatusHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mUseImmersive) {
            int count = getChildCount();
            int imm = DimensionUtils.getStatusHeight();
            // With center-vertical gravity, super.onLayout already centers children in the taller
            // area, moving them down by half the extra height, so only the rest is added; e.g.
            // status height 25 gives 25 - 12 = 13.
            if (isCenterVertical()) {
                imm -= DimensionUtils.getStatusHeight() / 2;
            }
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child != null && child.getVisibility() != View.GONE) {
                    // setTop/setBottom shift the child in place without another layout pass; GONE
                    // children are skipped.
                    child.setTop(child.getTop() + imm);
                    child.setBottom(child.getBottom() + imm);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mUseImmersive && mImmersiveDrawer != null) {
            mImmersiveDrawer.onImmersiveDraw(DimensionUtils.getStatusHeight(), canvas);
        }
    }

    boolean isCenterVertical() {
        try {
            // Reads LinearLayout's private gravity by reflection; any failure is logged and
            // treated as not centered.
            Field field = LinearLayout.class.getDeclaredField("mGravity");
            field.setAccessible(true);
            int gravity = (int) field.get(this);
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                return true;
            }
        } catch (Exception es) {
            es.printStackTrace();
        }
        return false;
    }

    public void setUseImmersive(boolean useImmersive) {
        if (mUseImmersive != useImmersive) {
            mUseImmersive = useImmersive;
            // Re-runs onMeasure and onLayout so the extra height is added or removed.
            requestLayout();
        }
    }

    public boolean isUseImmersive() {
        return mUseImmersive;
    }

    public void setImmersiveDrawer(ImmersiveDrawer immersiveDrawer) {
        mImmersiveDrawer = immersiveDrawer;
        // A view group without a background skips onDraw, which calls the drawer.
        if (immersiveDrawer != null) {
            setWillNotDraw(false);
        }
    }
}
