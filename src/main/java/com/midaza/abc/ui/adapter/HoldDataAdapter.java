/*
 * List adapter base that owns its item list; subclasses supply getView, and each mutator below
 * changes the list and then calls notifyDataSetChanged.
 */
package com.midaza.abc.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有数据的Adapter，每次改动数据都会通知列表刷新
 */
public abstract class HoldDataAdapter<T> extends BaseAdapter {

	private List<T> mData = new ArrayList<T>();

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids do not stay with an item when the list changes.
		return position;
	}

	public void addItem(T item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	public void removeItem(T item) {
		// Removes the first equal item; the list is refreshed even when nothing matched.
		mData.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * null counts as an empty list.
	 */
	public void replaceAll(List<T> list) {
		mData.clear();
		if (list != null) {
			mData.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}
}
