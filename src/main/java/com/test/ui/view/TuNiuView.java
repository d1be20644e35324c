/*
 * Fills two polygons in a view fixed at 150 by 300: a black left shape and an orange right shape
 * whose outline begins where the left one's top edge ends. All corners are fractions of the canvas
 * size.
 */
package com.test.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class TuNiuView extends View {

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public TuNiuView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints and always asks for exactly 150 by 300.
		super.onMeasure(MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
        drawLeft(canvas, canvas.getWidth(), canvas.getHeight());
        drawRight(canvas, canvas.getWidth(), canvas.getHeight());
	}
	
	void drawLeft(Canvas canvas,int w,int h){
		Path path = new Path();
		path.moveTo(0, h*0.1f);
		// The +3 is in pixels and is not scaled; at 150 by 300 this point is (15, 33).
		path.lineTo(w*0.1f, h*0.1f+3);
		path.lineTo(w*0.11f, 0);
		path.lineTo(w*0.12f, 0);
		path.lineTo(w*0.2f, h*0.06f);
		path.lineTo(w*0.5f, h*0.06f);
		
		path.lineTo(w*0.45f, h*0.33f);
		path.lineTo(0, h*0.4f);
		path.lineTo(w*0.1f, h*0.2f);

		// The paint's default fill style closes these open paths when filling; each draw method
		// sets its colour on the shared paint first.
		paint.setColor(Color.BLACK);
		canvas.drawPath(path, paint);		
	}
	
	void drawRight(Canvas canvas,int w,int h){
		Path path = new Path();
		path.moveTo(w*0.5f, h*0.06f);
		path.lineTo(w*0.8f, h*0.06f);
		
		path.lineTo(w*0.88f, 0);
		path.lineTo(w*0.89f, 0);
		
		path.lineTo(w*0.90f, h*0.1f+3);
        
        path.lineTo(w, h*0.1f);

		paint.setColor(Color.argb(255, 255, 128, 0));
		canvas.drawPath(path, paint);		
	}
}
