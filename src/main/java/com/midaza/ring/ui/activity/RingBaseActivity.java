/*
 * Base for the app's ring screens: after the parent creates the activity, it colors the title bar
 * with the package theme color and installs a drawer that paints the status-bar strip black.
 */
package com.midaza.ring.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.view.immersive.ImmersiveDrawer;
import com.midaza.ring.PkgManager;

public abstract class RingBaseActivity extends BaseActivity {

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 状态延伸
        setBaseTitle(this);
    }

    /**
     * Because it is static and takes any BaseActivity, it can style screens that do not extend
     * this class; the one anti-aliased paint made here is captured by the drawer and reused on
     * every draw.
     */
    public static void setBaseTitle(BaseActivity activity) {
        activity.getBaseTitle().setBackgroundColor(PkgManager.getInstance().getThemeColor());

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);

        activity.getBaseTitle().setImmersiveDrawer(new ImmersiveDrawer() {
            @Override
            public void onImmersiveDraw(int statusBarHeight, Canvas canvas) {
                canvas.drawRect(0, 0, canvas.getWidth(), statusBarHeight, paint);
            }
        });
    }
}
