/*
 * Masks a view's canvas to a shape that a subclass supplies. shape has the subclass build its path
 * inside the full canvas, or inside a centred square when isSquare is true. It then inverts the
 * fill so the area outside the shape is filled, and paints that area with mPaint. The constructor
 * switches the view to a software layer.
 */
package com.midaza.abc.ui.view.utils.shaper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

public abstract class Shaper {
    private Paint mPaint;
    private Path mPath;

    public Shaper(View v) {
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mPath = new Path();
    }

    public void setBlankColor(int color){
        mPaint.setColor(color);
    }

    public void shape(Canvas canvas) {
        float l = 0;
        float t = 0;
        float r = canvas.getWidth();
        float d = canvas.getHeight();

        // Example: a 200x100 canvas with isSquare gives sub 100, so the square runs from l 50 to r
        // 150 over the full height.
        if (isSquare() && canvas.getWidth() != canvas.getHeight()) {
            if (canvas.getWidth() > canvas.getHeight()) {
                float sub = canvas.getWidth() - canvas.getHeight();
                l = sub / 2;
                r = canvas.getWidth() - sub / 2;
            } else {
                float sub = canvas.getHeight() - canvas.getWidth();
                t = sub / 2;
                d = canvas.getHeight() - sub / 2;
            }
        }

        mPath.reset();

        onShape(l, t, r, d, mPath);

        mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        canvas.drawPath(mPath, mPaint);
    }

    protected abstract boolean isSquare();

    protected abstract void onShape(float l, float t, float r, float d, Path path);
}
