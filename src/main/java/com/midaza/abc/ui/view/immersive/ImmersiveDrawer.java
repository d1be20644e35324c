/*
 * Callback that paints the status-bar strip at a layout's top.
 */
package com.midaza.abc.ui.view.immersive;

import android.graphics.Canvas;

public interface ImmersiveDrawer {
    void onImmersiveDraw(int topImmersiveHeight, Canvas canvas);
}
