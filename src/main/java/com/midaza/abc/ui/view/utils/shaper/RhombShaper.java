/*
 * Outlines a diamond through the midpoints of the edges. The sides are straight, or quadratic
 * curves whose control points are pushed outward by bend when bend is positive.
 */
package com.midaza.abc.ui.view.utils.shaper;

import android.graphics.Path;
import android.view.View;

public class RhombShaper extends Shaper{
	private float bend;

	public RhombShaper(View view,float bend){
		super(view);
		this.bend = bend;
	}

	@Override
	public boolean isSquare() {
		return false;
	}

	@Override
	public void onShape(float left, float top, float right, float bottom, Path path) {
		float w = right - left;
		float h = bottom - top;
		// Coordinates start at 0 rather than at left and top, so the diamond is anchored at the
		// canvas origin.
		path.moveTo(w / 2, 0);
		
		if(bend > 0){
			path.quadTo(w/4-bend, h/4-bend, 0,h/2);
			path.quadTo(w/4-bend, h/4*3+bend, w/2, h);
			path.quadTo(w/4*3+bend, h/4*3+bend, w, h/2);
			path.quadTo(w/4*3+bend, h/4-bend, w/2, 0);
		}else{
			path.lineTo(0, h/2);
			path.lineTo(w / 2, h);
			path.lineTo(w, h/2);
			path.lineTo(w / 2, 0);
		}
	}
}
