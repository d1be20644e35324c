package com.midaza.abc.ui.view.abc;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ViewPagerEx extends ViewPager {

    public static PageTransformer transformer() {
        return new PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                ViewPager parent = (ViewPager) view.getParent();
                // The fade is linear: a page one full width away (position ±1) is transparent, and
                // the centred page is opaque.
                float alpha = 1.0f - Math.abs(position);
                view.setAlpha(alpha);
                float scale = alpha;
                // Only the page of the current item is scaled; the other pages only fade, at full
                // size. Pages lie one page width plus margin apart, so the left edge gives the item.
                int item = Math.round((float) (view.getLeft() - parent.getPaddingLeft())
                        / (view.getWidth() + parent.getPageMargin()));
                if (item == parent.getCurrentItem()) {
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else {
                    view.setScaleX(1);
                    view.setScaleY(1);
                }
            }
        };
    }

    public ViewPagerEx(Context context) {
        this(context, null);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
