/*
 * Callbacks for a switch to another tab, with both views, or a click on the current tab.
 */
package com.midaza.abc.ui.view.tabpagerlayout;

import android.view.View;

public abstract interface OnTabChangeListener {
	public abstract void onTabChanged(int index, View newTab, View oldTab);
	public abstract void onTabReClick(int index, View tab);
}
