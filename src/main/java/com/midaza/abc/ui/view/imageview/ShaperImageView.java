/*
 * Draws the image normally and then lets the Shaper work on the same canvas, so its shape lies
 * over the picture.
 */
package com.midaza.abc.ui.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.midaza.abc.ui.view.utils.shaper.Shaper;

/**
 * ImageView whose drawing is cut to the shape of its Shaper.
 */
public class ShaperImageView extends ImageView {
	private Shaper mShaper;

	public ShaperImageView(Context context) {
		super(context);
	}

	public void setShaper(Shaper shaper) {
		mShaper = shaper;
		// Redraws at once so the new shape applies; null turns shaping off.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShaper != null) {
			mShaper.shape(canvas);
		}
	}
}
