/*
 * Fills the view with black and draws 100 short white segments, computed again on each draw.
 * onLightning places the first segment near the top centre and asks next for each later one. It
 * feeds next the previous segment's end y, so the segments step down the canvas while their x is
 * picked at random.
 */
package com.midaza.abc.ui.view.abc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

public class LightningView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LightningView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        canvas.drawLines(onLightning(canvas.getWidth(), canvas.getHeight()), mPaint);
    }

    /**
     * 从屏幕上端，开始随机闪电
     *
     * @param width  画布的宽
     * @param height 画布高
     */
    float[] onLightning(int width, int height) {
        // Integer division puts the start at x = width/2 and the target at x = width/3, with y
        // starting at 1.
        PointF start = new PointF(width / 2, 1);
        PointF stop = new PointF(width / 3, height);
        int count = 100;
        float[] lines = new float[count * 4];
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                lines[0] = start.x;
                lines[1] = start.y;
                lines[2] = start.x + 1;
                lines[3] = start.y + 2;
            } else {
                // Only y chains from the previous segment (its y2); x always starts again from
                // start.x, so each segment's x1 lies at random between width/3 and width/2.
                float[] rlt = next(start.x, lines[i * 4 - 1], stop.x, stop.y);
                lines[i * 4] = rlt[0];
                lines[i * 4 + 1] = rlt[1];
                lines[i * 4 + 2] = rlt[2];
                lines[i * 4 + 3] = rlt[3];
            }
        }
        return lines;
    }

    /**
     * 寻找下一个线
     */
    float[] next(float startX, float startY, float stopX, float stopY) {
        float[] lines = new float[4];
        lines[0] = (float) (startX + Math.random() * (stopX - startX));//x1
        // y1 is the previous y2 plus stopY/100, and y2 is y1+1, so y grows by stopY/100+1 per
        // segment; with height 1000 the segments start at y 13, 24, 35 and so on.
        lines[1] = stopY / 100 + startY;// y1
        lines[2] = lines[0] + 2;
        lines[3] = lines[1] + 1;
        return lines;
    }
}
