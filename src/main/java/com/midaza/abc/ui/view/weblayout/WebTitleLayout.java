/*
 * Forms a 45dp title bar with a single-line title, a reload/stop button and a menu button.
 * mLoadComplete, set through setLoading, chooses the loading button's icon and whether a click
 * reloads or stops the WebView passed to setWebView. The menu button opens a popup whose content
 * comes from setMenuView. Both buttons share a pressed-state background and send their clicks to
 * onClick.
 */
package com.midaza.abc.ui.view.weblayout;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midaza.abc.ui.view.immersive.ImmersiveLinearLayout;
import com.midaza.abc.ui.view.utils.ViewUtils;
import com.midaza.abc.utils.DimensionUtils;
import com.midaza.abc.utils.ToastUtils;

public class WebTitleLayout extends ImmersiveLinearLayout implements View.OnClickListener{
	private TextView mTitleTv;
	private WebView mWebView;
	private WebLoadingView mWebLoadingView;
	private MenuView mMenuView;
	private PopupWindow mPopupWindow;

	public WebTitleLayout(Context context) {
		super(context);

		mTitleTv = new TextView(context);
		mTitleTv.setTextColor(0xFFFFFFFF);
		mTitleTv.setGravity(Gravity.CENTER_VERTICAL);
		mTitleTv.setSingleLine();
		mTitleTv.setPadding(DimensionUtils.getPixelFromDp(10), 0, 0, 0);
		ViewUtils.setTextSize(mTitleTv, 17);
		addView(mTitleTv, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		mWebLoadingView = new WebLoadingView(context);
		addView(mWebLoadingView);

		mMenuView = new MenuView(context);
		addView(mMenuView);

		setBackgroundColor(Color.BLUE);
		setButton(mWebLoadingView);
		setButton(mMenuView);
		
		initPopupWindow();
		setBackgroundColor(Color.argb(255, 23, 120, 249));
	}
	
	void setButton(View view){
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed},new ColorDrawable(Color.argb(136, 0, 0, 0)));
		drawable.addState(new int[]{-android.R.attr.state_pressed},new ColorDrawable(Color.TRANSPARENT));
		view.setBackgroundDrawable(drawable);
		view.setOnClickListener(this);
	}
	
	void initPopupWindow(){
		mPopupWindow = new PopupWindow(getContext());
		// Three quarters of half the screen width, in integer steps: 1080px gives 540, then 135,
		// then 405.
		mPopupWindow.setWidth(DimensionUtils.getScreenWidth()/2/4*3);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void onClick(View v){
		if(v == mWebLoadingView){
			if(mWebView!=null){
				// mLoadComplete true means the refresh icon is showing, so a click reloads.
				// Otherwise the X is showing and a click stops loading.
				if(mWebLoadingView.mLoadComplete){
					mWebView.reload();
				}else{
					try {
						mWebView.stopLoading();
					} catch (Exception e) {
						ToastUtils.showToast("error!");
					}
				}
			}
		}else if(v == mMenuView){
			// Anchored top-right, offset 1px horizontally and by the status bar height plus the
			// menu button height vertically, so the popup appears just below the bar.
			mPopupWindow.showAtLocation(mMenuView, Gravity.TOP|Gravity.RIGHT, 1, DimensionUtils.getStatusHeight()+mMenuView.getHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The incoming height spec is replaced with exactly 45dp, and the square child buttons
		// measure against that height.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(DimensionUtils.getPixelFromDp(45), View.MeasureSpec.EXACTLY));
	}

	public PopupWindow setMenuView(View v){
		mPopupWindow.setContentView(v);
		return mPopupWindow;
	}

	public void setWebView(WebView webview) {
		mWebView = webview;
	}

	public void setTitle(String string) {
		mTitleTv.setText(string);
	}

	public void setLoading(boolean loading) {
		mWebLoadingView.mLoadComplete = !loading;
		mWebLoadingView.invalidate();
	}

	/**
	 * Square button that draws a circular arrow when loading is complete and an X while loading.
	 */
	class WebLoadingView extends View{
		private Paint mCirclePaint;
		private Paint mArrowPaint;
		private Path mCirclePath;
		private Path mArrowPath;
		private boolean mLoadComplete;

		public WebLoadingView(Context context) {
			super(context);
			mCirclePaint =new Paint(Paint.ANTI_ALIAS_FLAG);
			mCirclePaint.setStyle(Paint.Style.STROKE);
			mCirclePaint.setStrokeWidth(DimensionUtils.getPixelFromDp(2));
			mCirclePaint.setColor(Color.WHITE);

			mArrowPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
			mArrowPaint.setStyle(Paint.Style.FILL);
			mArrowPaint.setColor(Color.WHITE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Width is set equal to the given height. The paths are built once, on the first
			// measure, from that height and are not rebuilt if the size changes later.
			int h = View.MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(h, h);

			if(mCirclePath == null){
				mCirclePath = new Path();
				mArrowPath = new Path();

				final float cen = h / 2;
				// Integer steps give three sixteenths of the height: h 96 gives 24, then 6, then
				// 18.
				final float radius = h / 4 / 4 * 3;
				float angle = 270;
				final int arrowLen = DimensionUtils.getPixelFromDp(4);

				RectF rectF = new RectF();
				rectF.left = h/2-radius;
				rectF.top = rectF.left;
				rectF.right = rectF.left +2*radius;
				rectF.bottom = rectF.top +2* radius;
				// Sweeps 270 degrees clockwise from 45 to 315, leaving the gap on the right side.
				mCirclePath.addArc(rectF,45, angle);

				angle += 45;
				float x = (float)(cos(Math.toRadians(angle)) * radius) +cen;
				float y = (float)(sin(Math.toRadians(angle)) * radius) +cen;
				// x1,y1 sits arrowLen inward along the radius at angle 315, and x2,y2 mirrors it
				// outward. The arrowhead's base therefore crosses the arc's end point.
				float x1 = (float)(x + cos(Math.toRadians(180-angle)) * arrowLen);
				float y1 = (float)(y - sin(Math.toRadians(180-angle)) * arrowLen);
				float x2 = 2*x - x1;
				float y2 = 2*y - y1;

				// a4 converts arrowLen into degrees of arc at this radius, so the tip lies about
				// arrowLen further along the sweep. r3, about arrowLen²/(2·radius), moves the tip
				// outward so it follows the tangent instead of the circle.
				final float a4 = (float)(arrowLen * 180.f/radius/Math.PI);
				final float r3 = arrowLen * (float)arrowLen / radius/ 2;
				float x3 = (float)(cos(Math.toRadians(angle + a4)) * (radius + r3)) + cen;
				float y3 = (float)(sin(Math.toRadians(angle + a4)) * (radius + r3)) + cen;

				mArrowPath.moveTo(x1,y1);
				mArrowPath.lineTo(x2,y2);
				mArrowPath.lineTo(x3,y3);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// A plus sign rotated 45 degrees about the centre forms the X, drawn with the circle's
			// 2dp white stroke.
			if(mLoadComplete){
				canvas.drawPath(mCirclePath, mCirclePaint);
				canvas.drawPath(mArrowPath, mArrowPaint);
			}else{
				canvas.rotate(45,canvas.getWidth()/2,canvas.getHeight()/2);
				canvas.drawLine(canvas.getWidth()/4,canvas.getHeight()/2,canvas.getWidth()/4*3,canvas.getHeight()/2,mCirclePaint);
				canvas.drawLine(canvas.getWidth()/2,canvas.getHeight()/4,canvas.getWidth()/2,canvas.getHeight()/4*3,mCirclePaint);
			}
		}
	}

	class MenuView extends View{
		Paint mPaint;

		public MenuView(Context context) {
			super(context);
			mPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(Color.WHITE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int h = View.MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(h, h);
		}

		@Override
		protected void onDraw(Canvas canvas){
			super.onDraw(canvas);

			// The dot radius is a twentieth of the height, the gap is one diameter, and c_y
			// centres the stack. With h 100: r is 5, the gap is 10, and the stack is 50 tall, so
			// the dot centres are 30, 50 and 70.
			float r = canvas.getHeight()/20;
			float spacing = r*2;
			float c_y = r+ (canvas.getHeight() - 3*(2*r)-2*spacing)/2;

			for(int i=0;i<3;i++){
				canvas.drawCircle(canvas.getWidth()/2,c_y,r,mPaint);
				c_y+=2*r+spacing;
			}
		}
	}
}
