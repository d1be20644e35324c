/*
 * Static view helpers for measuring a view before layout and setting text size in sp.
 */
package com.midaza.abc.ui.view.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewUtils {

	/**
	 * Measures a view that has not been laid out. Each side is unbounded unless the view's
	 * LayoutParams give it a fixed size.
	 */
	public static void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		// Only a positive size counts as fixed; MATCH_PARENT, WRAP_CONTENT and 0 all measure
		// unbounded. Afterwards the measured size can be read.
		int w = p != null && p.width > 0
				? View.MeasureSpec.makeMeasureSpec(p.width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = p != null && p.height > 0
				? View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
	}

	/**
	 * @param size text size in sp
	 */
	public static void setTextSize(TextView tv, float size) {
		// Sizes in sp follow the user's font scale setting.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}
}
