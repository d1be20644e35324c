/*
 * Hosts the main screen: five tabs over a ViewPager holding the home, sports, sleep, settings and
 * mine fragments. Each tab is drawn as an icon above a label, gray when unselected and in the
 * PkgManager theme color when selected. Swiping is turned off, so pages change only through tab
 * clicks, without animation. Destroying the activity stops the BLE service unless a band is
 * connected, and leaving through a user action such as Home dismisses any open scan dialog.
 */
package com.midaza.ring.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.ui.activity.TabPagersActivity;
import com.midaza.abc.utils.DimensionUtils;
import com.midaza.ring.PkgManager;
import com.midaza.ring.ble.BLE;
import com.midaza.ring.ble.BleService;
import com.midaza.ring.ui.dialog.ScanCurrentDeviceDialog;
import com.midaza.ring.ui.fragment.HomeFragment;
import com.midaza.ring.ui.fragment.MineFragment;
import com.midaza.ring.ui.fragment.SetupFragment;
import com.midaza.ring.ui.fragment.SleepFragment;
import com.midaza.ring.ui.fragment.SportsFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TabPagersActivity {

    /**
     * Filled once in onCreatePagerAdapter; its order must match the tab order given in
     * onSetTabItems.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected BaseTitle.BaseTitleParams getBaseTitleParams() {
        return new BaseTitle.BaseTitleParams();
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseTitle().setHeight(1);
        getBaseTitle().setBackgroundColor(0xff000000);
        getTabLayout().setBackgroundColor(0xff333333);
        // With five pages, a limit of 5 keeps every fragment alive.
        getViewPager().setOffscreenPageLimit(5);//5个fragment全部保存
        setCanScroll(false);//禁止viewPager滑动切换
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A connected band keeps the service running after this screen closes.
        if (BleService.getBluetoothState() != BLE.STATE_CONNECTED) {
            BleService.stopService();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Clears the scan dialog that BleConnStatus may have shown, so it does not linger while
        // the app is in the background.
        ScanCurrentDeviceDialog.dismissShowing();
    }

    @Override
    protected void onSetTabItems(List<TabItem> tabItems) {
        // Index 0 to 4 selects the normal and selected icon pair from PkgManager, and it must line
        // up with the fragment order in onCreatePagerAdapter.
        tabItems.add(new TabItem(PkgManager.getInstance().getMainTabIconId(0, false), PkgManager.getInstance().getMainTabIconId(0, true), "首页", 0xff808080, PkgManager.getInstance().getThemeColor()));
        tabItems.add(new TabItem(PkgManager.getInstance().getMainTabIconId(1, false), PkgManager.getInstance().getMainTabIconId(1, true), "运动", 0xff808080, PkgManager.getInstance().getThemeColor()));
        tabItems.add(new TabItem(PkgManager.getInstance().getMainTabIconId(2, false), PkgManager.getInstance().getMainTabIconId(2, true), "睡眠", 0xff808080, PkgManager.getInstance().getThemeColor()));
        tabItems.add(new TabItem(PkgManager.getInstance().getMainTabIconId(3, false), PkgManager.getInstance().getMainTabIconId(3, true), "设置", 0xff808080, PkgManager.getInstance().getThemeColor()));
        tabItems.add(new TabItem(PkgManager.getInstance().getMainTabIconId(4, false), PkgManager.getInstance().getMainTabIconId(4, true), "我", 0xff808080, PkgManager.getInstance().getThemeColor()));
    }

    /**
     * The icon is 30 dp tall and 1.4 times as wide: if 30 dp comes to 60 px, the box is 84 x 60
     * px, with 3 dp above and 1 dp below.
     */
    @Override
    protected View createTabItem(TabItem tabItem, boolean checked) {
        int drawableId;
        int textColor;
        if (checked) {
            drawableId = tabItem.getSelectedIcon();
            textColor = tabItem.getSelectedColor();
        } else {
            drawableId = tabItem.getNormalIcon();
            textColor = tabItem.getNormalColor();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView iv = new ImageView(this);
        int height = DimensionUtils.getPixelFromDp(30);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(height * 1.4f), height);
        params.topMargin = DimensionUtils.getPixelFromDp(3);
        params.bottomMargin = DimensionUtils.getPixelFromDp(1);
        iv.setLayoutParams(params);
        iv.setImageResource(drawableId);
        layout.addView(iv);

        // A label is added only for non-empty text; all five tabs here have text.
        if (!TextUtils.isEmpty(tabItem.getText())) {
            TextView tv = new TextView(this);
            tv.setText(tabItem.getText());
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            layout.addView(tv);
        }

        return layout;
    }

    @Override
    protected PagerAdapter onCreatePagerAdapter() {
        mFragments.add(new HomeFragment());
        mFragments.add(new SportsFragment());
        mFragments.add(new SleepFragment());
        mFragments.add(new SetupFragment());
        mFragments.add(new MineFragment());

        // The adapter returns the instances held in mFragments, so its count and positions follow
        // that list.
        return new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int positon) {
                return mFragments.get(positon);
            }
        };
    }

    @Override
    protected boolean onTabClick(int pos, int currentPos) {
        // Clicking the current tab does nothing, and other clicks jump straight to the page
        // without smooth scrolling.
        if (pos != currentPos)
            getViewPager().setCurrentItem(pos, false);
        return true;
    }


}
