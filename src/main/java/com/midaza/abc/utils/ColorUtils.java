/*
 * Packs integer channel values into an ARGB color int, treating three values as fully opaque RGB
 * and four as alpha followed by RGB.
 */
package com.midaza.abc.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * 生成颜色 [r,g,b] 或 [a,r,g,b]
     */
    public static int getColor(int... params) {
        // Only an explicit null array keeps this transparent; calling with no arguments passes an
        // empty array, which reaches the exception below.
        int color = Color.TRANSPARENT;

        if (params != null) {
            if (params.length == 3) {
                color = Color.argb(255, params[0], params[1], params[2]);
            } else if (params.length == 4) {
                color = Color.argb(params[0], params[1], params[2], params[3]);
            } else {
                throw new IllegalArgumentException("params.length must be 3 or 4");
            }
        }

        return color;
    }

}
