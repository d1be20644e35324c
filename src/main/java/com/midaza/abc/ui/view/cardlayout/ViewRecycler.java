/*
 * Pools views by item view type for reuse. get removes and returns the oldest view added for a
 * type, or null when that type has none.
 */
package com.midaza.abc.ui.view.cardlayout;

import android.annotation.SuppressLint;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ViewRecycler {
	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<View>> map = new HashMap<Integer, List<View>>();

	public void add(int type, View view) {
		List<View> list = map.get(type);
		if (list == null) {
			list = new ArrayList<View>();
			map.put(type, list);
		}

		list.add(view);
	}

	public View get(int type) {
		List<View> list = map.get(type);
		if (list != null && !list.isEmpty()) {
			// Taking from the front gives first-in, first-out reuse.
			return list.remove(0);
		}

		return null;
	}

}
