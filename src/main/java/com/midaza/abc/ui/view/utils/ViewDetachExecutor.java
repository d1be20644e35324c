/*
 * Single-method interface that receives a parent View through detachView.
 */
package com.midaza.abc.ui.view.utils;

import android.view.View;

public interface ViewDetachExecutor {
    public void detachView(View parent);
}
