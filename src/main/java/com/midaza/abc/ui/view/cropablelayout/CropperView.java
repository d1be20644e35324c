/*
 * Overlay view that dims everything outside a crop box and lets the user drag the box or resize it
 * by its corners. onMeasure sets the starting box: either the largest centered box of the current
 * aspect ratio, or the middle half of the view. setAspect changes the ratio and asks for a new
 * layout, which resets the box. onTouchEvent picks a drag mode on ACTION_DOWN, and each
 * ACTION_MOVE feeds the finger delta to offset (one side, clamped to the view and a minimum size)
 * or to offsetAspect (two sides kept at the ratio); onDraw then paints everything from mRectF.
 */
package com.midaza.abc.ui.view.cropablelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 剪裁区域视图
 */
class CropperView extends View {

    /**
     * 边框宽度
     */
    private float mSideWidth = 5;
    /**
     * Current crop box in this view's pixel coordinates; every draw, hit test and clamp reads it.
     */
    private RectF   mRectF;
    /**
     * Snapshot taken by offset in test mode so a trial move can be undone.
     */
    private RectF   mRectFTemp;
    /**
     * Touch hit area: the crop box grown by mTouchMinValue on every side, rebuilt on each
     * ACTION_DOWN.
     */
    private RectF   mRectFOutrer;
    /**
     * Smallest width or height the box may shrink to; the box must also exceed twice this in both
     * directions before grid lines are drawn.
     */
    private float   mRectMinSize = 60;
    /**
     * Touch tolerance: how near a corner must be on both axes to grab it, and how far outside the
     * box a touch still counts.
     */
    private float   mTouchMinValue = 20;
    /**
     * Finger position at the previous event; each ACTION_MOVE applies the difference from it, not
     * the distance from the start of the gesture.
     */
    private float   mLastX;
    private float   mLastY;
    private Paint   mPaintMask = new Paint();
    private Paint mPaintAngle;
    private Paint   mPaintSide;
    private float   mAspectX;
    private float   mAspectY;
    /**
     * Width divided by height; 0 means free-form resizing with no coupling between sides.
     */
    private float   mAspectRatio;

    /**
     * 移动模式
     */
    enum OffsetMode {
        /**
         * 整体
         */
        Whole,
        /**
         * 左上角
         */
        LeftTop,
        /**
         * 右上角
         */
        TopRight,
        /**
         * 右下角
         */
        RightBottom,
        /**
         * 左下角
         */
        BottomLeft
    }

    /**
     * Drag mode chosen on ACTION_DOWN; null means the current gesture did not start on the box, so
     * moves are ignored.
     */
    private OffsetMode mOffsetMode;

    public CropperView(Context context) {
        super(context);

        mPaintMask.setColor(Color.argb(170, 0, 0, 0));

        mPaintAngle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintAngle.setColor(Color.WHITE);
        mPaintAngle.setStyle(Paint.Style.FILL);

        mPaintSide = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintSide.setColor(Color.argb(170, 255, 255, 255));
        mPaintSide.setStrokeWidth(mSideWidth);
        mPaintSide.setStyle(Paint.Style.STROKE);

        mRectF = new RectF();
        mRectFTemp = new RectF();
        mRectFOutrer = new RectF();
    }

    /**
     * Overwrites mRectF on every measure, so any box the user has dragged is replaced whenever
     * layout runs again. With a ratio, the box fills the limiting side and is centered on the
     * other: for 1000x500 and ratio 1, 2 > 1, so left = (1000 - 500) / 2 = 250, right = 750, top
     * 0, bottom 500.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mAspectRatio > 0) {
            if ((float) width / height > mAspectRatio) {
                mRectF.left = (width - height * mAspectRatio) / 2;
                mRectF.top = 0;
                mRectF.right = mRectF.left + height * mAspectRatio;
                mRectF.bottom = height;
            } else {
                mRectF.left = 0;
                mRectF.top = (height - width / mAspectRatio) / 2;
                mRectF.right = width;
                mRectF.bottom = mRectF.top + width / mAspectRatio;
            }
        } else {
            // These are int divisions that truncate before becoming floats: a width of 1001 gives
            // 250 and 250 * 3 = 750.
            mRectF.left = width / 4;
            mRectF.top = height / 4;
            mRectF.right = width / 4 * 3;
            mRectF.bottom = height / 4 * 3;
        }
    }

    /**
     * The four mask rectangles never overlap: top and bottom span the full width, while left and
     * right cover only the box's own vertical range between them.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // 绘制背景
        // 左面
        canvas.drawRect(0, mRectF.top, mRectF.left, mRectF.bottom, mPaintMask);
        // 上面
        canvas.drawRect(0, 0, canvas.getWidth(), mRectF.top, mPaintMask);
        // 右面
        canvas.drawRect(mRectF.right, mRectF.top, canvas.getWidth(), mRectF.bottom, mPaintMask);
        // 底面
        canvas.drawRect(0, mRectF.bottom, canvas.getWidth(), canvas.getHeight(), mPaintMask);

        // 绘制边框
        canvas.drawRect(mRectF, mPaintSide);

        // Corner dots of radius 10 mark the grab points used by the corner drag modes.
        canvas.drawCircle(mRectF.left, mRectF.top, 10, mPaintAngle);
        canvas.drawCircle(mRectF.right, mRectF.top, 10, mPaintAngle);
        canvas.drawCircle(mRectF.right, mRectF.bottom, 10, mPaintAngle);
        canvas.drawCircle(mRectF.left, mRectF.bottom, 10, mPaintAngle);

        // 绘制中线
        if (mRectF.width() > mRectMinSize * 2 && mRectF.height() > mRectMinSize * 2) {

            // 是否使用密集网格，否则绘制九宫格
            boolean useGrid = true;

            // This block runs only when both sides exceed 2 * mRectMinSize, 120 pixels with the
            // default value.
            if (useGrid) {
                // Lines are spaced roughly 30 pixels apart but spread evenly: a 200 pixel wide box
                // gives countX = 6, so i runs 1 to 5, with lines every 200 / 6 ≈ 33.3 pixels and
                // none on the border itself.
                int countX = (int) (mRectF.width() / 30);
                for (int i = 1; i < countX; i++) {
                    canvas.drawLine(mRectF.left + mRectF.width() / countX * i,
                            mRectF.top,
                            mRectF.left + mRectF.width() / countX * i,
                            mRectF.bottom,
                            mPaintAngle);
                }

                // Same spacing rule vertically; each row line spans the box's full width.
                int countY = (int) (mRectF.height() / 30);
                for (int i = 1; i < countY; i++) {
                    canvas.drawLine(mRectF.left,
                            mRectF.top + mRectF.height() / countY * i,
                            mRectF.right,
                            mRectF.top + mRectF.height() / countY * i,
                            mPaintAngle);
                }
            } else {
                canvas.drawLine(mRectF.left + mRectF.width() / 3,
                        mRectF.top,
                        mRectF.left + mRectF.width() / 3,
                        mRectF.bottom,
                        mPaintAngle);
                canvas.drawLine(mRectF.left + mRectF.width() / 3 * 2,
                        mRectF.top,
                        mRectF.left + mRectF.width() / 3 * 2,
                        mRectF.bottom,
                        mPaintAngle);
                canvas.drawLine(mRectF.left,
                        mRectF.top + mRectF.height() / 3,
                        mRectF.right,
                        mRectF.top + mRectF.height() / 3,
                        mPaintAngle);
                canvas.drawLine(mRectF.left,
                        mRectF.top + mRectF.height() / 3 * 2,
                        mRectF.right,
                        mRectF.top + mRectF.height() / 3 * 2,
                        mPaintAngle);
            }
        }
    }

    /**
     * 按宽高比计算另一边所需的偏移量
     */
    float getOffset(int evSide, int side, float f) {
        // Given that side evSide moves by f, returns how far the perpendicular side must move to
        // keep width / height at mAspectRatio. Sides are numbered 0 left, 1 top, 2 right, 3
        // bottom, and a positive f on left or top shrinks the box. Example: width 200, height 100,
        // ratio 2, left moves by 20. The new width 180 needs height 90, so top must move by 100 -
        // 90 = 10, or bottom by -10.
        float offset = 0;
        switch (evSide) {
            case 0:
                if (side == 1) {
                    offset = mRectF.height() - (mRectF.width() - f) / mAspectRatio;
                    break;
                }
                if (side == 3) {
                    offset = (mRectF.width() - f) / mAspectRatio - mRectF.height();
                    break;
                }
            case 1:
                if (side == 0) {
                    // The top moved by f, so the new height is height - f; the horizontal side
                    // moves by the resulting change in width.
                    offset = mRectF.width() - (mRectF.height() - f) * mAspectRatio;
                    break;
                }
                if (side == 2) {
                    offset = (mRectF.height() - f) * mAspectRatio - mRectF.width();
                    break;
                }
            case 2:
                if (side == 1) {
                    // The right side moved by f, so the width grows by f, unlike the left-side
                    // case where it shrinks.
                    offset = mRectF.height() - (mRectF.width() + f) / mAspectRatio;
                    break;
                }
                if (side == 3) {
                    offset = (mRectF.width() + f) / mAspectRatio - mRectF.height();
                    break;
                }
            case 3:
                if (side == 2) {
                    offset = (mRectF.height() + f) * mAspectRatio - mRectF.width();
                    break;
                }
                if (side == 0) {
                    offset = mRectF.width() - (mRectF.height() + f) * mAspectRatio;
                    break;
                }
        }
        return offset;
    }

    /**
     * 根据宽高比 变化某一边
     */
    void offsetAspect(int evSide1, float ofs1, int evSide2, float ofs2) {
        // With no ratio, the else branch moves both sides independently.
        if (mAspectRatio > 0) {
            // Trial runs of both requested moves, each returning how much survives clamping,
            // without touching the box.
            float ofsTest1 = offset(evSide1, ofs1, true);
            float ofsTest2 = offset(evSide2, ofs2, true);
            // Neither side can move at all, so the event is dropped.
            if (Math.abs(ofsTest1) < 0.01 && Math.abs(ofsTest2) < 0.01) {
                return;
            }

            // Neither move is clamped: the larger finger movement drives the resize, and the other
            // side is recomputed from it. For ofs1 = 10 and ofs2 = -3, side evSide1 moves 10 and
            // evSide2 gets getOffset's value.
            if (ofsTest1 == ofs1 && ofsTest2 == ofs2) {
                if (Math.abs(ofsTest1) > Math.abs(ofsTest2)) {
                    ofs1 = ofsTest1;
                    ofs2 = getOffset(evSide1, evSide2, ofs1);
                } else {
                    ofs2 = ofsTest2;
                    ofs1 = getOffset(evSide2, evSide1, ofs2);
                }
            } else {
                // At least one move was clamped: the side with the smaller allowed move becomes
                // the driver, so the resize is limited to what the tighter bound permits.
                if (Math.abs(ofsTest1) < Math.abs(ofsTest2)) {
                    ofs1 = ofsTest1;
                    ofs2 = getOffset(evSide1, evSide2, ofs1);
                } else {
                    ofs2 = ofsTest2;
                    ofs1 = getOffset(evSide2, evSide1, ofs2);
                }
            }

            // The derived pair is applied only if neither side would be clamped; otherwise this
            // event changes nothing, which keeps the ratio from drifting at the view edge or the
            // minimum size.
            if (offset(evSide1, ofs1, true) == ofs1 && offset(evSide2, ofs2, true) == ofs2) {
                offset(evSide1, ofs1);
                offset(evSide2, ofs2);
            }

        } else {
            offset(evSide1, ofs1);
            offset(evSide2, ofs2);
        }
    }

    /**
     * Real move; returns the distance actually applied after clamping.
     */
    float offset(int evSide, float ofs) {
        return offset(evSide, ofs, false);
    }

    /**
     * 移动某一边，返回实际可移动的偏移量；isTest 为 true 时只计算不改变区域
     */
    float offset(int evSide, float ofs, boolean isTest) {

        // Saves the box so a test run can restore it at the end.
        if (isTest) {
            mRectFTemp.set(mRectF);
        }

        switch (evSide) {
            // The left edge is kept within [0, right - mRectMinSize]; the other cases apply the
            // same rule to their own side.
            case 0:
                mRectF.left += ofs;
                float tempLeft = mRectF.left;
                if (mRectF.left < 0) {
                    mRectF.left = 0;
                } else if (mRectF.left > mRectF.right - mRectMinSize) {
                    mRectF.left = mRectF.right - mRectMinSize;
                }
                // Turns ofs into the applied distance by removing the clamped excess. With left 10
                // and ofs -15, left becomes -5 and is clamped to 0, so ofs = -15 - (-5 - 0) = -10.
                ofs -= tempLeft - mRectF.left;
                break;
            case 1:
                mRectF.top += ofs;
                float tempTop = mRectF.top;
                if (mRectF.top < 0) {
                    mRectF.top = 0;
                } else if (mRectF.top > mRectF.bottom - mRectMinSize) {
                    mRectF.top = mRectF.bottom - mRectMinSize;
                }
                ofs -= tempTop - mRectF.top;
                break;
            case 2:
                mRectF.right += ofs;
                float tempRight = mRectF.right;
                // Right and bottom are clamped to getWidth and getHeight, the view's laid-out
                // size.
                if (mRectF.right > getWidth()) {
                    mRectF.right = getWidth();
                } else if (mRectF.right < mRectF.left + mRectMinSize) {
                    mRectF.right = mRectF.left + mRectMinSize;
                }
                ofs -= tempRight - mRectF.right;
                break;
            case 3:
                mRectF.bottom += ofs;
                float tempBottom = mRectF.bottom;
                if (mRectF.bottom > getHeight()) {
                    mRectF.bottom = getHeight();
                } else if (mRectF.bottom < mRectF.top + mRectMinSize) {
                    mRectF.bottom = mRectF.top + mRectMinSize;
                }
                ofs -= tempBottom - mRectF.bottom;
                break;
        }
        if (isTest) {
            mRectF.set(mRectFTemp);
        }
        return ofs;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Clears the mode left from the previous gesture, so a touch outside the box
                // leaves later moves ignored.
                mOffsetMode = null;
                final float x = event.getX();
                final float y = event.getY();
                mRectFOutrer.left = mRectF.left - mTouchMinValue;
                mRectFOutrer.top = mRectF.top - mTouchMinValue;
                mRectFOutrer.right = mRectF.right + mTouchMinValue;
                mRectFOutrer.bottom = mRectF.bottom + mTouchMinValue;

                // A touch up to mTouchMinValue outside the box still grabs it, making the border
                // easier to hit.
                if (mRectFOutrer.contains(x, y)) {
                    mLastX = x;
                    mLastY = y;

                    // A corner needs both of its edges within tolerance. A touch near a single
                    // edge, or inside the box, falls through to Whole, so an edge alone never
                    // resizes.
                    boolean left = Math.abs(x - mRectF.left) < mTouchMinValue;
                    boolean top = Math.abs(y - mRectF.top) < mTouchMinValue;
                    boolean right = Math.abs(mRectF.right - x) < mTouchMinValue;
                    boolean bottom = Math.abs(mRectF.bottom - y) < mTouchMinValue;

                    if (left) {
                        if (top) {
                            mOffsetMode = OffsetMode.LeftTop;
                        } else if (bottom) {
                            mOffsetMode = OffsetMode.BottomLeft;
                        }
                    } else if (right) {
                        if (top) {
                            mOffsetMode = OffsetMode.TopRight;
                        } else if (bottom) {
                            mOffsetMode = OffsetMode.RightBottom;
                        }
                    }

                    if (mOffsetMode == null) {
                        mOffsetMode = OffsetMode.Whole;
                    }
                    // Stops ancestors from intercepting the drag; the default branch releases this
                    // on up, cancel and other actions.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning true on down claims the gesture, so later events reach this view;
                    // a down outside returns false below, and the rest of that gesture is not
                    // delivered here.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (mOffsetMode != null) {

                    final float ofx = event.getX() - mLastX;
                    final float ofy = event.getY() - mLastY;

                    switch (mOffsetMode) {
                        // Moves the leading side first and passes its applied distance to the
                        // trailing side, so both stop together at the view edge and the size stays
                        // fixed. Dragging right by 30 with only 12 pixels of room moves right by
                        // 12, then left by 12.
                        case Whole:
                            if (ofx > 0) {
                                offset(0, offset(2, ofx));
                            } else {
                                offset(2, offset(0, ofx));
                            }
                            if (ofy > 0) {
                                offset(1, offset(3, ofy));
                            } else {
                                offset(3, offset(1, ofy));
                            }
                            break;
                        // Corner drags move the two edges that meet at that corner, coupled by
                        // offsetAspect.
                        case LeftTop:
                            offsetAspect(0, ofx, 1, ofy);
                            break;
                        case TopRight:
                            offsetAspect(2, ofx, 1, ofy);
                            break;
                        case RightBottom:
                            offsetAspect(2, ofx, 3, ofy);
                            break;
                        case BottomLeft:
                            offsetAspect(0, ofx, 3, ofy);
                            break;
                    }

                    // Reading the position after applying the move keeps deltas incremental, so
                    // any part swallowed by clamping is not retried and the box can lag behind the
                    // finger.
                    mLastX = event.getX();
                    mLastY = event.getY();

                    invalidate();
                    ((ViewGroup) getParent()).invalidate();
                }
                break;
            default:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Move and other events return false; receiving the rest of the gesture depends on the
        // true returned on ACTION_DOWN.
        return false;
    }

    public float getAspectX() {
        return mAspectX;
    }

    public float getAspectY() {
        return mAspectY;
    }

    /**
     * A zero in either part selects free-form mode. requestLayout leads to onMeasure, which
     * replaces the current box with the default box for the new ratio.
     */
    public void setAspect(float aspectX, float aspectY) {
        mAspectX = aspectX;
        mAspectY = aspectY;
        if (aspectX == 0 || aspectY == 0) {
            mAspectRatio = 0;
        } else {
            mAspectRatio = mAspectX / mAspectY;
        }
        requestLayout();
    }

    /**
     * Returns a copy in this view's coordinates, so callers cannot change the live box.
     */
    public RectF getCropRange() {
        return new RectF(mRectF);
    }
}
