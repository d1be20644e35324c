/*
 * Holds a scrollable row or column of tab views and tracks which one is current. The constructor
 * puts a LinearLayout inside a ScrollView or a HorizontalScrollView. setTabs appends the views and
 * makes this object their click handler. Clicks and setCurrTab call the listener before they
 * update mCurrTab, so the listener receives the previous tab as oldTab.
 */
package com.midaza.abc.ui.view.tabpagerlayout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

class TabLayout extends FrameLayout implements View.OnClickListener {
	private View mCurrTab;
	private LinearLayout mLayout;
	private OnTabChangeListener mListener;

	private TabLayout(Context context) {
		super(context);
	}

	public TabLayout(Context context, boolean vertical, OnTabChangeListener l){
		super(context);
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(vertical?LinearLayout.VERTICAL:LinearLayout.HORIZONTAL);
		if(vertical){
			ScrollView sv = new ScrollView(context);
			sv.setVerticalScrollBarEnabled(false);
			sv.addView(mLayout);
			addView(sv);
		}else{
			HorizontalScrollView hvs = new HorizontalScrollView(context);
			hvs.setHorizontalScrollBarEnabled(false);
			hvs.addView(mLayout);
			addView(hvs);
		}
		mListener = l;
	}

	@Override
	public void onClick(View view) {
		int index = mLayout.indexOfChild(view);
		if (index >= 0) {
			View lastView = mCurrTab;
			// A second click on the current tab reports a re-click and leaves mCurrTab unchanged.
			if (lastView == view) {
				mListener.onTabReClick(index, view);
			} else {
				mListener.onTabChanged(index, view, lastView);
				mCurrTab = view;
			}
		}
	}

	void setTabs(List<View> tabList) {
		for (View view : tabList) {
			view.setOnClickListener(this);
			mLayout.addView(view);
		}
	}

	/**
	 * An out-of-range index gives a null child and does nothing. Passing the index of the current
	 * tab still fires onTabChanged.
	 */
	void setCurrTab(int index) {
		View curr = mLayout.getChildAt(index);

		if (curr != null) {
			mListener.onTabChanged(index, curr, mCurrTab);
			mCurrTab = curr;
		}

	}

	/**
	 * Returns -1 until a tab becomes current, because mCurrTab starts null.
	 */
	int getCurrTabPos() {
		return mLayout.indexOfChild(mCurrTab);
	}

	View getCurrTab() {
		return mCurrTab;
	}
}
