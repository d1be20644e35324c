/*
 * Builds a GradientDrawable rectangle from a chainable ShapeParams: fill colour, stroke width and
 * colour, and corner radius.
 */
package com.midaza.abc.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class ShapeUtils {

	/**
	 * A rounded, stroked rectangle.
	 */
	public static GradientDrawable getShape(ShapeParams params) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setColor(params.bgColor);
		gd.setCornerRadius(params.corner);
		// With the defaults, transparent colours and width 0, nothing visible is drawn; new
		// ShapeParams().setStrokeWidth(2).setStrokeColor(Color.RED).setCorner(8f) gives a red 2 px
		// outline with 8 px corners.
		gd.setStroke(params.strokeWidth, params.strokeColor);
		return gd;
	}

	public static class ShapeParams {
		int bgColor = Color.TRANSPARENT;
		int strokeColor = Color.TRANSPARENT;
		int strokeWidth;
		float corner;

		public ShapeParams setBgColor(int bgColor) {
			this.bgColor = bgColor;
			return this;
		}

		public ShapeParams setStrokeColor(int strokeColor) {
			this.strokeColor = strokeColor;
			return this;
		}

		public ShapeParams setStrokeWidth(int strokeWidth) {
			this.strokeWidth = strokeWidth;
			return this;
		}

		public ShapeParams setCorner(float corner) {
			this.corner = corner;
			return this;
		}
	}
}
