/*
 * Lets its content be cropped: startCrop lays a full-size CropperView over the children and
 * enables the drawing cache, doCrop cuts the cropper's rectangle out of that cache, and endCrop
 * removes the overlay and disables the cache. The aspect is also kept here, so a cropper created
 * later receives it.
 */
package com.midaza.abc.ui.view.cropablelayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CropableLayout extends FrameLayout {

	private float mAspectX;
	private float mAspectY;

	private CropperView mCropper;

	public CropableLayout(Context context) {
		super(context);
	}

	public CropableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getAspectX() {
		// Reports 0 when not cropping, even if setAspect stored a value.
		return mCropper == null ? 0 : mCropper.getAspectX();
	}

	public float getAspectY() {
		return mCropper == null ? 0 : mCropper.getAspectY();
	}

	public void setAspect(float x, float y) {
		if (mCropper != null) {
			mCropper.setAspect(x, y);
		}
		mAspectX = x;
		mAspectY = y;
	}

	/**
	 * 启用裁剪模式
	 */
	public void startCrop() {
		if (mCropper == null) {
			mCropper = new CropperView(getContext());
			mCropper.setAspect(mAspectX, mAspectY);
			addView(mCropper, -1, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		setDrawingCacheEnabled(true);
		invalidate();
	}

	/**
	 * 关闭裁剪模式
	 */
	public void endCrop() {
		if (isStartCrop()) {
			setDrawingCacheEnabled(false);
			removeView(mCropper);
			mCropper = null;
		}
	}

	/**
	 * 裁剪模式是否已开启
	 */
	public boolean isStartCrop() {
		return mCropper != null;
	}

	/**
	 * 执行裁剪
	 */
	public Bitmap doCrop() {
		if (mCropper == null || mCropper.getVisibility() != View.VISIBLE) {
			throw new UnsupportedOperationException(
					"Please call startCrop() before call doCrop()");
		}

		RectF rectF = mCropper.getCropRange();
		// The overlay is hidden while the cache is read so that its own drawing stays out of the
		// cropped pixels.
		mCropper.setVisibility(INVISIBLE);
		Bitmap b = getDrawingCache();
		mCropper.setVisibility(VISIBLE);

		// The rectangle bounds are truncated to ints in this layout's pixels; Bitmap.createBitmap
		// throws if the rectangle extends past the cache bitmap.
		return Bitmap.createBitmap(b, (int) rectF.left, (int) rectF.top,
				(int) rectF.width(), (int) rectF.height());
	}

}
