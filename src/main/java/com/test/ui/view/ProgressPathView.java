/*
 * Animates the gradual tracing of a path. setPath measures a source path, and start posts the view
 * itself as a Runnable; each run call samples one point at a growing fraction of the measured
 * length and joins it onto a second path that onDraw strokes. run then invalidates and re-posts
 * itself 10 ms later until the fraction passes its end. setPath must be called before start. The
 * static builders return an outline of 40 cubic segments whose coordinates scale with a given
 * width, one of them shifted vertically to a given centre.
 */
package com.test.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.View;

/**
 * Acts as its own Runnable, so the same instance can be posted, re-posted and removed from the
 * view's message queue by identity.
 */
public class ProgressPathView extends View implements Runnable{

	private Paint mPaint;
	/**
	 * Latest point sampled on the measured path, overwritten on every tick.
	 */
	private PointF mCurrPointF;

	/**
	 * Fraction of the measured length reached so far. It starts at 0 and grows by 0.005 per tick,
	 * and nothing here resets it, so a second start after the animation has finished goes straight
	 * to the stop branch.
	 */
	private float mProgress;
	/**
	 * Polyline built up point by point in run; this, not the path given to setPath, is what onDraw
	 * strokes.
	 */
	private Path mPath;
	/**
	 * Measures the path given to setPath; it stays null until setPath is called, which start
	 * checks.
	 */
	private PathMeasure mPathMeasure;

	public ProgressPathView(Context context) {
		super(context);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);

		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// Round caps soften the stroke ends, and the corner effect rounds each joint between the
		// short straight segments that run appends, with a radius of 10, so the polyline's kinks
		// are hidden.
		mPaint.setPathEffect(new CornerPathEffect(10));

		mPath = new Path();

		mCurrPointF = new PointF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws only what has been traced so far; before the first tick the path is empty and
		// nothing appears.
		canvas.drawPath(mPath, mPaint);
	}

	// Extends the drawn path by one step along the measured path every 10 ms
	public void run() {
		// The bound is one step past 1 so the tick at about 1.0 still runs even if repeated float
		// additions of 0.005 drift slightly above 1. Any distance past the end is pinned to the
		// end by PathMeasure. That gives roughly 201 ticks, a little over 2 s at 10 ms each.
		if (mProgress < 1.005) {
			float[] point = new float[2];
			// Writes the x,y position at that distance into point; passing null skips the tangent.
			// With length 800 and progress 0.25, the sample is taken 200 units along the path.
			mPathMeasure.getPosTan(mPathMeasure.getLength() * mProgress, point,
					null);

			mCurrPointF.x = point[0];
			mCurrPointF.y = point[1];

			// Only the first tick sees exactly 0, so it opens the contour with moveTo; every later
			// tick adds a straight segment from the previous sample.
			if (mProgress == 0)
				mPath.moveTo(point[0], point[1]);
			else
				mPath.lineTo(point[0], point[1]);

			// Schedules onDraw so the newly added segment appears.
			invalidate();

			mProgress += 0.005;

			// Re-queues this same runnable on the view's queue, forming the 10 ms loop; each run
			// posts at most one follow-up.
			this.postDelayed(this, 10);
		} else {
			invalidate();
			// Drops any posts of this runnable still waiting in the queue, which ends the loop;
			// the invalidate above redraws the completed path.
			this.removeCallbacks(this);
		}
	}

	public void start() {
		// Guards the use of mPathMeasure in run, which would otherwise fail on the first tick.
		if(mPathMeasure==null)
			throw new IllegalStateException("not setPath!");
		// View.post delivers run on the UI thread, the same thread as onDraw, so mPath is never
		// changed during a draw.
		this.post(this);
	}

	/**
	 * 设置路径
	 * @param path
	 */
	public void setPath(Path path){
		// With forceClosed false, the measured length covers only the given segments and adds no
		// closing line. Only the current (first) contour is measured. mPath and mProgress are left
		// as they are.
		mPathMeasure = new PathMeasure(path, false);
	}
	
	/**
	 * Both axes are scaled by width; height is not used.
	 * @param width
	 * @param height
	 * @return  path
	 */
	public static Path getPath(float width,float height){
		// Every coordinate, x and y alike, is a fraction of width, so the shape keeps its
		// proportions at any size; for width 400 the contour starts at (23.2, 61.2). Each cubic
		// stays inside the hull of its points, so the outline lies within 0.027 to 0.978 of width
		// across and 0.068 to 0.945 of width down. A view shorter than 0.945 times its width can
		// therefore clip the lower part.
		Path path = new Path();

		path.moveTo(0.058f*width, 0.153f*width);
		path.cubicTo(0.058f*width, 0.141f*width, 0.049f*width, 0.085f*width, 0.058f*width, 0.076f*width);
		path.cubicTo(0.066f*width, 0.068f*width, 0.102f*width, 0.125f*width, 0.108f*width, 0.129f*width);
		path.cubicTo(0.114f*width, 0.133f*width, 0.197f*width, 0.149f*width, 0.205f*width, 0.149f*width);
		path.cubicTo(0.213f*width, 0.149f*width, 0.262f*width, 0.099f*width, 0.278f*width, 0.099f*width);
		path.cubicTo(0.294f*width, 0.099f*width, 0.278f*width, 0.178f*width, 0.280f*width, 0.198f*width);
		path.cubicTo(0.282f*width, 0.218f*width, 0.308f*width, 0.271f*width, 0.337f*width, 0.293f*width);
		path.cubicTo(0.365f*width, 0.315f*width, 0.387f*width, 0.331f*width, 0.387f*width, 0.331f*width);
		path.cubicTo(0.387f*width, 0.331f*width, 0.600f*width, 0.414f*width, 0.622f*width, 0.516f*width);
		path.cubicTo(0.644f*width, 0.617f*width, 0.677f*width, 0.592f*width, 0.681f*width, 0.584f*width);
		path.cubicTo(0.685f*width, 0.576f*width, 0.707f*width, 0.481f*width, 0.786f*width, 0.467f*width);
		path.cubicTo(0.865f*width, 0.453f*width, 0.944f*width, 0.439f*width, 0.932f*width, 0.380f*width);
		path.cubicTo(0.926f*width, 0.356f*width, 0.952f*width, 0.333f*width, 0.964f*width, 0.360f*width);
		path.cubicTo(0.976f*width, 0.386f*width, 0.978f*width, 0.455f*width, 0.920f*width, 0.483f*width);
		path.cubicTo(0.861f*width, 0.512f*width, 0.778f*width, 0.493f*width, 0.746f*width, 0.568f*width);
		path.cubicTo(0.713f*width, 0.643f*width, 0.685f*width, 0.669f*width, 0.667f*width, 0.686f*width);
		path.cubicTo(0.693f*width, 0.718f*width, 0.677f*width, 0.797f*width, 0.622f*width, 0.835f*width);
		path.cubicTo(0.567f*width, 0.874f*width, 0.537f*width, 0.856f*width, 0.525f*width, 0.868f*width);
		path.cubicTo(0.513f*width, 0.880f*width, 0.460f*width, 0.912f*width, 0.430f*width, 0.896f*width);
		path.cubicTo(0.410f*width, 0.896f*width, 0.393f*width, 0.888f*width, 0.402f*width, 0.874f*width);
		path.cubicTo(0.402f*width, 0.874f*width, 0.406f*width, 0.862f*width, 0.416f*width, 0.856f*width);
		path.cubicTo(0.426f*width, 0.849f*width, 0.432f*width, 0.839f*width, 0.432f*width, 0.839f*width);
		path.cubicTo(0.432f*width, 0.839f*width, 0.381f*width, 0.821f*width, 0.365f*width, 0.801f*width);
		path.cubicTo(0.365f*width, 0.815f*width, 0.351f*width, 0.845f*width, 0.349f*width, 0.862f*width);
		path.cubicTo(0.347f*width, 0.878f*width, 0.321f*width, 0.945f*width, 0.288f*width, 0.918f*width);
		path.cubicTo(0.270f*width, 0.926f*width, 0.250f*width, 0.910f*width, 0.250f*width, 0.910f*width);
		path.cubicTo(0.236f*width, 0.910f*width, 0.232f*width, 0.890f*width, 0.240f*width, 0.882f*width);
		path.cubicTo(0.244f*width, 0.870f*width, 0.256f*width, 0.862f*width, 0.266f*width, 0.862f*width);
		path.cubicTo(0.276f*width, 0.862f*width, 0.276f*width, 0.852f*width, 0.276f*width, 0.852f*width);
		path.cubicTo(0.276f*width, 0.852f*width, 0.252f*width, 0.852f*width, 0.238f*width, 0.852f*width);
		path.cubicTo(0.223f*width, 0.852f*width, 0.209f*width, 0.839f*width, 0.209f*width, 0.839f*width);
		path.cubicTo(0.209f*width, 0.839f*width, 0.193f*width, 0.829f*width, 0.203f*width, 0.821f*width);
		path.cubicTo(0.211f*width, 0.809f*width, 0.219f*width, 0.807f*width, 0.230f*width, 0.807f*width);
		path.cubicTo(0.240f*width, 0.807f*width, 0.242f*width, 0.738f*width, 0.234f*width, 0.714f*width);
		path.cubicTo(0.225f*width, 0.690f*width, 0.207f*width, 0.615f*width, 0.197f*width, 0.599f*width);
		path.cubicTo(0.187f*width, 0.582f*width, 0.118f*width, 0.499f*width, 0.110f*width, 0.445f*width);
		path.cubicTo(0.102f*width, 0.390f*width, 0.098f*width, 0.366f*width, 0.098f*width, 0.366f*width);
		path.cubicTo(0.098f*width, 0.366f*width, 0.066f*width, 0.348f*width, 0.062f*width, 0.331f*width);
		path.cubicTo(0.045f*width, 0.315f*width, 0.027f*width, 0.289f*width, 0.029f*width, 0.253f*width);
		path.cubicTo(0.031f*width, 0.216f*width, 0.039f*width, 0.200f*width, 0.049f*width, 0.182f*width);
		// The last segment ends at the starting point, so the outline closes visually without a
		// close call.
		path.cubicTo(0.060f*width, 0.163f*width, 0.058f*width, 0.153f*width, 0.058f*width, 0.153f*width);
		
		return path;
	}
	
	/**
	 * 获取猫的路径
	 * @param width	画布的宽度
	 * @param centerPoint centerPoint[1] is the y coordinate the path is vertically centered on
	 * @return path
	 */
	public static Path getCatPath(float width,float[] centerPoint){
		// Uses the same coefficients as getPath, but every y is shifted by centerPoint[1] -
		// width/2. This centres the width-sized square holding the shape vertically on
		// centerPoint[1]. x values are unchanged, and centerPoint[0] is never read, though the
		// array needs at least two elements. For width 400 and centerPoint[1] of 500, the offset
		// is 300 and the start is (23.2, 361.2).
		Path path = new Path();

		path.moveTo(0.058f*width, centerPoint[1]-width/2+0.153f*width);
		path.cubicTo(0.058f*width, centerPoint[1]-width/2+0.141f*width, 0.049f*width, centerPoint[1]-width/2+0.085f*width, 0.058f*width, centerPoint[1]-width/2+0.076f*width);
		path.cubicTo(0.066f*width, centerPoint[1]-width/2+0.068f*width, 0.102f*width, centerPoint[1]-width/2+0.125f*width, 0.108f*width, centerPoint[1]-width/2+0.129f*width);
		path.cubicTo(0.114f*width, centerPoint[1]-width/2+0.133f*width, 0.197f*width, centerPoint[1]-width/2+0.149f*width, 0.205f*width, centerPoint[1]-width/2+0.149f*width);
		path.cubicTo(0.213f*width, centerPoint[1]-width/2+0.149f*width, 0.262f*width, centerPoint[1]-width/2+0.099f*width, 0.278f*width, centerPoint[1]-width/2+0.099f*width);
		path.cubicTo(0.294f*width, centerPoint[1]-width/2+0.099f*width, 0.278f*width, centerPoint[1]-width/2+0.178f*width, 0.280f*width, centerPoint[1]-width/2+0.198f*width);
		path.cubicTo(0.282f*width, centerPoint[1]-width/2+0.218f*width, 0.308f*width, centerPoint[1]-width/2+0.271f*width, 0.337f*width, centerPoint[1]-width/2+0.293f*width);
		path.cubicTo(0.365f*width, centerPoint[1]-width/2+0.315f*width, 0.387f*width, centerPoint[1]-width/2+0.331f*width, 0.387f*width, centerPoint[1]-width/2+0.331f*width);
		path.cubicTo(0.387f*width, centerPoint[1]-width/2+0.331f*width, 0.600f*width, centerPoint[1]-width/2+0.414f*width, 0.622f*width, centerPoint[1]-width/2+0.516f*width);
		path.cubicTo(0.644f*width, centerPoint[1]-width/2+0.617f*width, 0.677f*width, centerPoint[1]-width/2+0.592f*width, 0.681f*width, centerPoint[1]-width/2+0.584f*width);
		path.cubicTo(0.685f*width, centerPoint[1]-width/2+0.576f*width, 0.707f*width, centerPoint[1]-width/2+0.481f*width, 0.786f*width, centerPoint[1]-width/2+0.467f*width);
		path.cubicTo(0.865f*width, centerPoint[1]-width/2+0.453f*width, 0.944f*width, centerPoint[1]-width/2+0.439f*width, 0.932f*width, centerPoint[1]-width/2+0.380f*width);
		path.cubicTo(0.926f*width, centerPoint[1]-width/2+0.356f*width, 0.952f*width, centerPoint[1]-width/2+0.333f*width, 0.964f*width, centerPoint[1]-width/2+0.360f*width);
		path.cubicTo(0.976f*width, centerPoint[1]-width/2+0.386f*width, 0.978f*width, centerPoint[1]-width/2+0.455f*width, 0.920f*width, centerPoint[1]-width/2+0.483f*width);
		path.cubicTo(0.861f*width, centerPoint[1]-width/2+0.512f*width, 0.778f*width, centerPoint[1]-width/2+0.493f*width, 0.746f*width, centerPoint[1]-width/2+0.568f*width);
		path.cubicTo(0.713f*width, centerPoint[1]-width/2+0.643f*width, 0.685f*width, centerPoint[1]-width/2+0.669f*width, 0.667f*width, centerPoint[1]-width/2+0.686f*width);
		path.cubicTo(0.693f*width, centerPoint[1]-width/2+0.718f*width, 0.677f*width, centerPoint[1]-width/2+0.797f*width, 0.622f*width, centerPoint[1]-width/2+0.835f*width);
		path.cubicTo(0.567f*width, centerPoint[1]-width/2+0.874f*width, 0.537f*width, centerPoint[1]-width/2+0.856f*width, 0.525f*width, centerPoint[1]-width/2+0.868f*width);
		path.cubicTo(0.513f*width, centerPoint[1]-width/2+0.880f*width, 0.460f*width, centerPoint[1]-width/2+0.912f*width, 0.430f*width, centerPoint[1]-width/2+0.896f*width);
		path.cubicTo(0.410f*width, centerPoint[1]-width/2+0.896f*width, 0.393f*width, centerPoint[1]-width/2+0.888f*width, 0.402f*width, centerPoint[1]-width/2+0.874f*width);
		path.cubicTo(0.402f*width, centerPoint[1]-width/2+0.874f*width, 0.406f*width, centerPoint[1]-width/2+0.862f*width, 0.416f*width, centerPoint[1]-width/2+0.856f*width);
		path.cubicTo(0.426f*width, centerPoint[1]-width/2+0.849f*width, 0.432f*width, centerPoint[1]-width/2+0.839f*width, 0.432f*width, centerPoint[1]-width/2+0.839f*width);
		path.cubicTo(0.432f*width, centerPoint[1]-width/2+0.839f*width, 0.381f*width, centerPoint[1]-width/2+0.821f*width, 0.365f*width, centerPoint[1]-width/2+0.801f*width);
		path.cubicTo(0.365f*width, centerPoint[1]-width/2+0.815f*width, 0.351f*width, centerPoint[1]-width/2+0.845f*width, 0.349f*width, centerPoint[1]-width/2+0.862f*width);
		path.cubicTo(0.347f*width, centerPoint[1]-width/2+0.878f*width, 0.321f*width, centerPoint[1]-width/2+0.945f*width, 0.288f*width, centerPoint[1]-width/2+0.918f*width);
		path.cubicTo(0.270f*width, centerPoint[1]-width/2+0.926f*width, 0.250f*width, centerPoint[1]-width/2+0.910f*width, 0.250f*width, centerPoint[1]-width/2+0.910f*width);
		path.cubicTo(0.236f*width, centerPoint[1]-width/2+0.910f*width, 0.232f*width, centerPoint[1]-width/2+0.890f*width, 0.240f*width, centerPoint[1]-width/2+0.882f*width);
		path.cubicTo(0.244f*width, centerPoint[1]-width/2+0.870f*width, 0.256f*width, centerPoint[1]-width/2+0.862f*width, 0.266f*width, centerPoint[1]-width/2+0.862f*width);
		path.cubicTo(0.276f*width, centerPoint[1]-width/2+0.862f*width, 0.276f*width, centerPoint[1]-width/2+0.852f*width, 0.276f*width, centerPoint[1]-width/2+0.852f*width);
		path.cubicTo(0.276f*width, centerPoint[1]-width/2+0.852f*width, 0.252f*width, centerPoint[1]-width/2+0.852f*width, 0.238f*width, centerPoint[1]-width/2+0.852f*width);
		path.cubicTo(0.223f*width, centerPoint[1]-width/2+0.852f*width, 0.209f*width, centerPoint[1]-width/2+0.839f*width, 0.209f*width, centerPoint[1]-width/2+0.839f*width);
		path.cubicTo(0.209f*width, centerPoint[1]-width/2+0.839f*width, 0.193f*width, centerPoint[1]-width/2+0.829f*width, 0.203f*width, centerPoint[1]-width/2+0.821f*width);
		path.cubicTo(0.211f*width, centerPoint[1]-width/2+0.809f*width, 0.219f*width, centerPoint[1]-width/2+0.807f*width, 0.230f*width, centerPoint[1]-width/2+0.807f*width);
		path.cubicTo(0.240f*width, centerPoint[1]-width/2+0.807f*width, 0.242f*width, centerPoint[1]-width/2+0.738f*width, 0.234f*width, centerPoint[1]-width/2+0.714f*width);
		path.cubicTo(0.225f*width, centerPoint[1]-width/2+0.690f*width, 0.207f*width, centerPoint[1]-width/2+0.615f*width, 0.197f*width, centerPoint[1]-width/2+0.599f*width);
		path.cubicTo(0.187f*width, centerPoint[1]-width/2+0.582f*width, 0.118f*width, centerPoint[1]-width/2+0.499f*width, 0.110f*width, centerPoint[1]-width/2+0.445f*width);
		path.cubicTo(0.102f*width, centerPoint[1]-width/2+0.390f*width, 0.098f*width, centerPoint[1]-width/2+0.366f*width, 0.098f*width, centerPoint[1]-width/2+0.366f*width);
		path.cubicTo(0.098f*width, centerPoint[1]-width/2+0.366f*width, 0.066f*width, centerPoint[1]-width/2+0.348f*width, 0.062f*width, centerPoint[1]-width/2+0.331f*width);
		path.cubicTo(0.045f*width, centerPoint[1]-width/2+0.315f*width, 0.027f*width, centerPoint[1]-width/2+0.289f*width, 0.029f*width, centerPoint[1]-width/2+0.253f*width);
		path.cubicTo(0.031f*width, centerPoint[1]-width/2+0.216f*width, 0.039f*width, centerPoint[1]-width/2+0.200f*width, 0.049f*width, centerPoint[1]-width/2+0.182f*width);
		// Ends at the shifted starting point, closing the outline as in getPath.
		path.cubicTo(0.060f*width, centerPoint[1]-width/2+0.163f*width, 0.058f*width, centerPoint[1]-width/2+0.153f*width, 0.058f*width, centerPoint[1]-width/2+0.153f*width);

		return path;
	}
}
