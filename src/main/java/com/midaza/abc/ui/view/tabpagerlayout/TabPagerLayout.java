/*
 * Places a tab strip beside a content frame, on the side chosen by a gravity constant. setTabs
 * must run before the tab accessors, because it creates mTabLayout. It also sets this layout's
 * orientation and adds both children, and the content takes the remaining space through weight 1.
 * Touch interception in the content frame can be handed to a listener the caller supplies.
 */
package com.midaza.abc.ui.view.tabpagerlayout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

public class TabPagerLayout extends LinearLayout {
    private TabLayout mTabLayout;
    private PagerContentLayout mContentLayout;

    public static final int TAB_GRAVITY_LEFT = 0;
    public static final int TAB_GRAVITY_TOP = 1;
    public static final int TAB_GRAVITY_RIGHT = 2;
    public static final int TAB_GRAVITY_BOTTOM = 3;

    public TabPagerLayout(Context context) {
        super(context);

        mContentLayout = new PagerContentLayout(context);
        mContentLayout.setId(9999);
    }

    public void setTabs(int gravity, List<View> tabList, OnTabChangeListener l) {
        LinearLayout.LayoutParams params;
        int index = 0;

        if (tabList == null || tabList.isEmpty()) {
            throw new IllegalArgumentException("tabs is empty");
        }

        // Unknown gravities are treated as LEFT. LEFT and TOP set index to -1 and fall through, so
        // the content is appended after the tabs. RIGHT and BOTTOM keep index 0, so the content is
        // inserted before the tabs. For example, BOTTOM puts the content above and the tabs below.
        switch (gravity) {
            default:
            case TAB_GRAVITY_LEFT:
                index = -1;
            case TAB_GRAVITY_RIGHT:
                setOrientation(LinearLayout.HORIZONTAL);
                mTabLayout = new TabLayout(getContext(), true, l);
                break;
            case TAB_GRAVITY_TOP:
                index = -1;
            case TAB_GRAVITY_BOTTOM:
                setOrientation(LinearLayout.VERTICAL);
                mTabLayout = new TabLayout(getContext(), false, l);
                break;
        }

        mTabLayout.setTabs(tabList);

        if (getOrientation() == LinearLayout.HORIZONTAL) {
            addView(mTabLayout, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

            // A size of zero with weight 1 lets the content fill whatever length the tab strip
            // leaves along the layout's orientation.
            params = new LinearLayout.LayoutParams(
                    0, LayoutParams.MATCH_PARENT, 1
            );
        } else {
            addView(mTabLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 0, 1
            );
        }

        addView(mContentLayout, index, params);
    }

    public void setCurrTab(int index){
        mTabLayout.setCurrTab(index);
    }

    public int getCurrTabPos(){
        return mTabLayout.getCurrTabPos();
    }

    public View getCurrTab(){
        return mTabLayout.getCurrTab();
    }

    public FrameLayout getContentLayout() {
        return mContentLayout;
    }

    public ViewGroup getTabLayout() {
        return mTabLayout;
    }

    public void setOnContentInterceptTouchEventListener(OnContentInterceptTouchEventListener l) {
        mListener = l;
    }

    private OnContentInterceptTouchEventListener mListener;

    public interface OnContentInterceptTouchEventListener {
        boolean onContentInterceptTouchEvent(MotionEvent ev);
    }

    class PagerContentLayout extends FrameLayout {
        public PagerContentLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // With no listener the frame keeps FrameLayout's default interception. With a
            // listener, its answer decides whether touches stop at the content frame or pass on to
            // its children.
            return mListener != null ? mListener.onContentInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
        }
    }
}
