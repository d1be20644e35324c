/*
 * Abstract source of card views: a count, a view per position and an optional view type.
 */
package com.midaza.abc.ui.view.cardlayout;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the card views of a CardLayout. convertView is a recycled view of the same type, or
 * null.
 */
public abstract class CardAdapter {

	public abstract int getCount();

	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * One type, 0, by default, so any recycled view may be reused.
	 */
	public int getItemViewType(int position) {
		return 0;
	}

	public boolean isEmpty() {
		return getCount() == 0;
	}
}
