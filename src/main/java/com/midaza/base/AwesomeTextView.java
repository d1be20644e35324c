/*
 * Text view that draws icon glyphs, loading the font once into a static typeface shared by every
 * instance and setting its text by name from Awesome's table.
 */
package com.midaza.base;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AwesomeTextView extends TextView {

    private static Typeface sTypeface;

    void initTypedface(Context context) {
        if (sTypeface == null) {
            // Loaded on the first construction only; later instances reuse it.
            sTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fontawesome-webfont.ttf");
        }
    }

    public AwesomeTextView(Context context) {
        super(context);
        initTypedface(getContext());
        setTypeface(sTypeface);
        setGravity(Gravity.CENTER);
    }

    public AwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypedface(getContext());
        setTypeface(sTypeface);
        setGravity(Gravity.CENTER);
    }

    public void setIcon(String name) {
        // Passes null when Awesome.init has not run or the name is not in its table.
        setText(Awesome.getValue(name));
    }

}
