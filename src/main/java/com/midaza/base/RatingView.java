/*
 * Draws a row of five-pointed stars: a grey row for the maximum rating and, over it, a
 * theme-colored row for the current value, both starting from the left. Setting either value
 * rebuilds that row's star paths at the current size and gap and redraws; onMeasure sizes the view
 * exactly to fit the maximum row. Size and gap changes take effect only when a value is next set,
 * because the paths are built there.
 */
package com.midaza.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.midaza.abc.utils.DimensionUtils;
import com.midaza.ring.PkgManager;
import com.midaza.ring.ble.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RatingView extends View {
    /**
     * Defaults are converted from dp once; the setters store their values directly as pixels.
     */
    private int mItemGap = DimensionUtils.getPixelFromDp(5);
    private int mItemSize = DimensionUtils.getPixelFromDp(30);
    private int mMaxValue;
    private float mCurValue;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Path> mMaxPathList;
    private List<Path> mCurPathList;

    public RatingView(Context context) {
        super(context);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints. Example: max 5, size 60 px and gap 10 px give 5 * 60 +
        // 6 * 10 = 360 px wide, a gap before, between and after the stars, and 60 px tall.
        int wm = MeasureSpec.makeMeasureSpec(mMaxValue == 0 ? 0 : mMaxValue * mItemSize + (mMaxValue + 1) * mItemGap, MeasureSpec.EXACTLY);
        int hm = MeasureSpec.makeMeasureSpec(mItemSize, MeasureSpec.EXACTLY);
        super.onMeasure(wm, hm);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画图
        if (!Utils.isEmpty(mMaxPathList)) {
            // Each star is filled grey, then outlined in grey with a 1 px stroke on the same path.
            for (Path p : mMaxPathList) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(0xFFBBBBBB);
                canvas.drawPath(p, mPaint);

                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(1);
                mPaint.setColor(Color.GRAY);
                canvas.drawPath(p, mPaint);
            }

            // Current stars are drawn only when the maximum row exists, and they cover the first
            // grey stars at the same positions.
            if (!Utils.isEmpty(mCurPathList)) {
                for (Path p : mCurPathList) {
                    mPaint.setStyle(Paint.Style.FILL);
                    // The fill color is read from the shared theme on every draw, so a theme
                    // change shows on the next redraw.
                    mPaint.setColor(PkgManager.getInstance().getThemeColor());
                    canvas.drawPath(p, mPaint);

                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(Color.BLACK);
                    canvas.drawPath(p, mPaint);
                }
            }
        }
    }

    public void setItemSize(int itemSize) {
        mItemSize = itemSize;
    }

    public void setItemGap(int itemGap) {
        mItemGap = itemGap;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        if (mMaxPathList == null) {
            mMaxPathList = new ArrayList<>();
        } else {
            mMaxPathList.clear();
        }
        int left = mItemGap;
        // Star i starts at gap + i * (size + gap): with size 60 and gap 10 the left edges are 10,
        // 80 and 150.
        for (int i = 0; i < maxValue; i++) {
            Path path = createFiveStarPath(left, left + mItemSize, false);
            mMaxPathList.add(path);
            left += (mItemGap + mItemSize);
        }

        invalidate();
    }

    public void setCurValue(int curValue) {
        mCurValue = curValue;
        if (mCurPathList == null) {
            mCurPathList = new ArrayList<>();
        } else {
            mCurPathList.clear();
        }
        int left = mItemGap;
        // Uses the same positions as the maximum row, so each current star lies over one grey
        // star.
        for (int i = 0; i < mCurValue; i++) {
            Path path = createFiveStarPath(left, left + mItemSize, false);
            mCurPathList.add(path);
            left += (mItemGap + mItemSize);
        }

        invalidate();
    }

    /**
     * 创建 五芒星路径
     *
     * @param left  left
     * @param right right
     * @param half  unused
     * @return path
     */
    public Path createFiveStarPath(float left, float right, boolean half) {
        // The star fits a square from left to right with its top point at y = 0; hWidth is the
        // outer radius and also both coordinates of the center relative to left.
        Path path = new Path();
        float width = right - left;
        float hWidth = width / 2;
        path.moveTo(left + width / 2, 0);   //第一个点

        //第二个点
        float p2y = hWidth - getSin(18, hWidth);
        float del4x = getTan(18, p2y) * 2;  //三角形宽度
        // Inner radius. For width 60: hWidth 30, p2y about 20.73, del4x about 13.47 and a36Len
        // about 11.46, which equals 30 * sin 18 / sin 54 for a regular star.
        float a36Len = (float) (del4x / 2 / Math.sin(Math.toRadians(36))); //点到中心 直线距离

        float p2x = hWidth + del4x / 2;
        // The outline alternates inner and outer points clockwise from the top: inner upper right,
        // outer right, inner lower right, outer lower right, inner bottom, then the mirror images
        // on the left.
        path.lineTo(left + p2x, p2y);

        path.lineTo(left + hWidth + getSin(72, hWidth), p2y);
        float p2diffx = getSin(72, a36Len);
        float p2diffy = getSin(18, a36Len);

        float p3x = hWidth + p2diffx;
        float p3y = hWidth + p2diffy;
        path.lineTo(left + p3x, p3y);


        // The lower outer points sit 36 degrees from the downward vertical, so sin 54 gives their
        // drop below the center.
        float p4x = hWidth + getSin(36, hWidth);

        float p4y = hWidth + getSin(54, hWidth);
        path.lineTo(left + p4x, p4y);

        float p5x = hWidth;
        float p5y = hWidth + a36Len;
        path.lineTo(left + p5x, p5y);

        float p6x = hWidth - getSin(36, hWidth);

        path.lineTo(left + p6x, p4y);

        float p7x = hWidth - p2diffx;

        path.lineTo(left + p7x, p3y);

        float p8x = hWidth - getSin(72, hWidth);
        float p8y = hWidth - getSin(18, hWidth);
        path.lineTo(left + p8x, p8y);

        float p9x = hWidth - del4x / 2;

        path.lineTo(left + p9x, p2y);

        // Returning to the top point closes the outline.
        path.lineTo(left + width / 2, 0);

        return path;
    }

    float getSin(int degree, float base) {
        // Degrees are converted to radians before scaling by base.
        return (float) (Math.sin(Math.toRadians(degree)) * base);
    }

    float getTan(int degree, float base) {
        return (float) (Math.tan(Math.toRadians(degree)) * base);
    }

}
