/*
 * Screen with a ViewPager filling the content above a row of equal-width tabs. Each tab stacks two
 * layers, normal beneath selected, and the selected layer's alpha is cross-faded as pages scroll.
 * Subclasses supply the pager adapter, the tab items and optionally the icon size. Tab i is tagged
 * with i, so a click moves to page i unless onTabClick consumes it. onPagerChange sets the alphas
 * 100 ms after a page is selected, and once at start for page 0. setCanScroll can turn off
 * swiping.
 */
package com.midaza.abc.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.midaza.abc.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TabPagersActivity extends BaseActivity implements OnClickListener {

    /**
     * Selected-layer view of each tab, in the same order as the pages.
     */
    private List<View> mTabViews = new ArrayList<>();
    /**
     * Text views only for tabs that have text, so these lists can be shorter than mTabViews.
     */
    private List<TextView> mNormalTextViews = new ArrayList<>(), mSelectTextViews = new ArrayList<>();
    private ViewPager mViewPager;
    private LinearLayout mTabLayout;
    private boolean mCanScroll = true;
    private int mIconSize = LayoutParams.WRAP_CONTENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        setContentView(ll);

        // When mCanScroll is false both overrides return false, so swipes are neither intercepted
        // nor handled; tab clicks still change pages through setCurrentItem.
        mViewPager = new ViewPager(this) {

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return mCanScroll ? super.onInterceptTouchEvent(ev) : false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return mCanScroll ? super.onTouchEvent(ev) : false;
            }

        };
        mViewPager.setId(100);
        mViewPager.setAdapter(onCreatePagerAdapter());
        mViewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                onPagerChange(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Worked example: dragging from page 1 toward page 2 at positionOffset 0.3 sets
                // tab 1's selected layer to 0.7 and tab 2's to 0.3. The bound check keeps the last
                // tab from indexing past the list.
                mTabViews.get(position).setAlpha(1 - positionOffset);
                if (position + 1 < mTabViews.size()) {
                    mTabViews.get(position + 1).setAlpha(positionOffset);
                }

            }

        });
        // Zero height with weight 1 lets the pager take all the height left over after the tab
        // row.
        ll.addView(mViewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        mTabLayout = new LinearLayout(this);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Read before the tab items are built, because createTabItem sizes each icon from it.
        mIconSize = onIconSize();
        List<TabItem> tabItems = new ArrayList<>();
        onSetTabItems(tabItems);
        // One params object shared by all tabs; zero width with weight 1 gives each tab an equal
        // share of the row.
        LayoutParams tabItemParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        for (int i = 0; i < tabItems.size(); i++) {
            View tabItemView = createTabItem(tabItems.get(i));
            // The index tag is what onClick turns back into a page number.
            tabItemView.setTag(i);
            tabItemView.setOnClickListener(this);
            mTabLayout.addView(tabItemView, tabItemParams);
        }
        ll.addView(mTabLayout);
        
        // Shows the first tab as selected before any page event has fired.
        onPagerChange(0);
    }

    /**
     * Stacks the normal layer beneath the selected layer in one FrameLayout. Only the selected
     * layer goes into mTabViews, so fading it in and out reveals the normal look underneath.
     */
    private View createTabItem(TabItem tabItem) {
        FrameLayout frameLayout = new FrameLayout(this);
        int padding = DimensionUtils.getPixelFromDp(3);
        frameLayout.setPadding(0, padding, 0, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        frameLayout.addView(createTabItem(tabItem, false), params);
        View layout = createTabItem(tabItem, true);
        mTabViews.add(layout);
        frameLayout.addView(layout, params);
        return frameLayout;
    }

    /**
     * Builds one layer, taking icon and text colour from the item's selected or normal fields. A
     * 14sp text view is added only for non-empty text, and it is recorded in the list that matches
     * the layer.
     */
    protected View createTabItem(TabItem tabItem, boolean selected) {
        int iconResId = selected ? tabItem.getSelectedIcon() : tabItem.getNormalIcon();
        int textColor = selected ? tabItem.getSelectedColor() : tabItem.getNormalColor();

        LinearLayout ll = new LinearLayout(this);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(mIconSize, mIconSize);
        ivParams.topMargin = DimensionUtils.getPixelFromDp(3);
        ivParams.bottomMargin = DimensionUtils.getPixelFromDp(1);
        iv.setLayoutParams(ivParams);
        iv.setImageResource(iconResId);
        ll.addView(iv);

        if (!TextUtils.isEmpty(tabItem.getText())) {
            TextView tv = new TextView(this);
            tv.setText(tabItem.getText());
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            ll.addView(tv);
            if (selected) {
                mSelectTextViews.add(tv);
            } else {
                mNormalTextViews.add(tv);
            }
        }
        return ll;
    }
    
    /**
     * After a 100 ms delay on the pager's queue, the selected layer of the chosen tab becomes
     * fully opaque and all others transparent. The normal text at that index is hidden so it
     * doesn't show under the selected text.
     */
    protected void onPagerChange(final int position) {
        mViewPager.postDelayed(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < mTabViews.size(); i++) {
                    if (i == position) {
                        mTabViews.get(i).setAlpha(1);
                    } else {
                        mTabViews.get(i).setAlpha(0);
                    }
                }
                for (int i = 0; i < mNormalTextViews.size(); i++) {
                    if (i == position) {
                        mNormalTextViews.get(i).setAlpha(0);
                    } else {
                        mNormalTextViews.get(i).setAlpha(1);
                    }
                }
            }
        }, 100);
    }
    
    protected abstract PagerAdapter onCreatePagerAdapter();

    protected abstract void onSetTabItems(List<TabItem> items);

    protected int onIconSize() {
        return LayoutParams.WRAP_CONTENT;
    }

    /**
     * Return true to consume a tab click and keep the pager where it is; it receives the clicked
     * index and the current page.
     */
    protected boolean onTabClick(int clickPager, int currPager) {
        return false;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer) {
            int clickPager = ((Integer) tag).intValue();
            if (!onTabClick(clickPager, mViewPager.getCurrentItem())) {
                mViewPager.setCurrentItem(clickPager, true);
            }
        }
    }

    /**
     * Recolours only text views already built, so it has an effect only after onCreate has made
     * the tabs.
     */
    public void setNormalTextColor(int normalTextColor) {
        for (TextView tv : mNormalTextViews) {
            tv.setTextColor(normalTextColor);
        }
    }

    public void setSelectedTextColor(int selectedTextColor) {
        for (TextView tv : mSelectTextViews) {
            tv.setTextColor(selectedTextColor);
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public View getTabLayout() {
        return mTabLayout;
    }

    /**
     * Affects only the touch overrides above, not programmatic page changes.
     */
    public void setCanScroll(boolean canScroll) {
        this.mCanScroll = canScroll;
    }
    
    /**
     * Non-static inner class, so each item needs an enclosing TabPagersActivity instance, for
     * example one created inside onSetTabItems.
     */
    public class TabItem {

        int normalIcon;
        int selectedIcon;
        String text;
        int normalColor;
        int selectedColor;

        public TabItem(int normalIcon, int selectedIcon, String text, int normalColor, int selectedColor) {
            this.normalIcon = normalIcon;
            this.selectedIcon = selectedIcon;
            this.text = text;
            this.normalColor = normalColor;
            this.selectedColor = selectedColor;
        }

        public int getNormalIcon() {
            return normalIcon;
        }

        public int getSelectedIcon() {
            return selectedIcon;
        }

        public String getText() {
            return text;
        }

        public int getNormalColor() {
            return normalColor;
        }

        public int getSelectedColor() {
            return selectedColor;
        }

    }

}
