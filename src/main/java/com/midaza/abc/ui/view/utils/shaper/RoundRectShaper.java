/*
 * Shaper that supplies a rounded rectangle with one radius for both corner axes.
 */
package com.midaza.abc.ui.view.utils.shaper;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class RoundRectShaper extends Shaper {
	private float radius;

	public RoundRectShaper(View view, float radius) {
		super(view);
		this.radius = radius;
	}

	@Override
	public boolean isSquare() {
		return false;
	}

	@Override
	public void onShape(float left, float top, float right, float bottom, Path path) {
		// Adds the rectangle, with the bounds passed in, to the path handed over, drawn clockwise.
		path.addRoundRect(new RectF(left, top, right, bottom), radius, radius, Path.Direction.CW);
	}
}
