/*
 * Draws a red bar over white, with a length of mPercent times the width. setProgress sets that
 * fraction directly. onComplete posts a runnable that adds 0.02 and reposts itself until the value
 * passes 1, then hides the view. onStart cancels that runnable and shows the bar again.
 */
package com.midaza.abc.ui.view.weblayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class WebProgressBar extends View{
	private Paint mPaint;
	private float mPercent;
	private Runnable mRunnable = new Runnable(){
		@Override
		public void run() {
			mPercent += 0.02;

			if(mPercent<=1){
				post(this);
			}else{
				setVisibility(View.GONE);
			}

			invalidate();
		}
	};

	public WebProgressBar(Context context) {
		super(context);
		mPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(0xFFFF0000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		canvas.drawRect(0,0,mPercent*canvas.getWidth(),canvas.getHeight(),mPaint);
	}

	public void setProgress(float p){
		mPercent = p;
		invalidate();
	}

	public void onStart(){
		removeCallbacks(mRunnable);
		setVisibility(View.VISIBLE);
	}

	public void onComplete(){
		post(mRunnable);
	}
}
