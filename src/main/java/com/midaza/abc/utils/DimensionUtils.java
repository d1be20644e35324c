/*
 * Reads display density, screen size and status bar height once, when the class first loads, and
 * serves them from static fields that the dp conversion and height helpers use. The static block
 * runs before any method, so Abc.getContext() must already return a usable context at that point.
 */
package com.midaza.abc.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.midaza.abc.Abc;
import com.midaza.abc.log.debug.ALogger;

import java.lang.reflect.Field;

public class DimensionUtils {
    private static float sDensity;
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static int sStatusBarHeight;

    static {
        // Metrics are captured once, so later rotation or display changes do not update these
        // fields.
        WindowManager wm = (WindowManager) Abc.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        sDensity = dm.density;
        sScreenWidth = dm.widthPixels;
        sScreenHeight = dm.heightPixels;

        try {
            // Reads the status bar height resource id by reflection on the platform's internal
            // dimension class; any exception falls through to the public resource lookup in the
            // catch block.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            sStatusBarHeight = Abc.getContext().getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            ALogger.e("DimensionUtils", e);
            int resourceId = Abc.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource is absent, which leaves the height at 0.
            if (resourceId > 0) {
                sStatusBarHeight = Abc.getContext().getResources().getDimensionPixelSize(resourceId);
            }
        }


    }

    public static int getPixelFromDp(float dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 1.5 dp at
        // density 3 gives 4.5 + 0.5 = 5.
        return (int) (dp * sDensity + 0.5);
    }

    public static int getScreenWidth() {
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }

    public static int getStatusHeight() {
        return sStatusBarHeight;
    }

    public static int getScreenHeightWithoutStatusBar(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is the top edge of the window's visible display frame; subtracting it from the
        // cached screen height gives the height below that edge.
        return getScreenHeight() - frame.top;
    }


}
