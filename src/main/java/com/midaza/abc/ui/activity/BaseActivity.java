/*
 * Gives each subclass screen a vertical root with a title bar above a content frame, and sends
 * every setContentView call into that frame. onCreate builds the root and asks the subclass for an
 * optional custom title, falling back to a plain BaseTitle. It then asks for the title's params
 * and applies sizes and colours from a shared static BaseConfig. That config is built with
 * defaults on first use unless setBaseConfig supplied one earlier. Each created activity is pushed
 * on a static stack and removed in onDestroy, which is what getTopActivity and finishAll read.
 */
package com.midaza.abc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.midaza.abc.ui.activity.BaseTitle.BaseAction;
import com.midaza.abc.ui.activity.BaseTitle.BaseTitleParams;
import com.midaza.abc.utils.DimensionUtils;

import java.util.Stack;

public abstract class BaseActivity extends android.support.v4.app.FragmentActivity {
    
    /**
     * Live activities in creation order; the last element is the most recently created one not yet
     * destroyed.
     */
    private static Stack<BaseActivity> mBaseActivities = new Stack<>();
    /**
     * Shared by all instances and read in every onCreate and by the default home action, so
     * setBaseConfig has to run before an activity is created for its values to reach that
     * activity.
     */
    private static BaseConfig sBaseConfig;

    private LinearLayout mBaseLayout;
    private BaseTitle mBaseTitle;
    private FrameLayout mContentLayout;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 默认为竖屏
        // Window features must be requested before any content is set, so this has to precede
        // super.setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBaseLayout = new LinearLayout(this);
        mBaseLayout.setOrientation(LinearLayout.VERTICAL);
        // A null from the hook means a plain BaseTitle is used.
        mBaseTitle = onCreateBaseTitle();
        if (mBaseTitle == null) {
            mBaseTitle = new BaseTitle(this);
        }
        mBaseLayout.addView(mBaseTitle);
        if (sBaseConfig == null) {
            sBaseConfig = new BaseConfig();
        }
        mContentLayout = new FrameLayout(this);
        mContentLayout.setBackgroundColor(sBaseConfig.contentLayoutBackgroundColor);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mBaseLayout.addView(mContentLayout, layoutParams);
        // Calls super because this class's own setContentView overloads are final and redirect
        // into mContentLayout instead of the root.
        super.setContentView(mBaseLayout);
        // Height must be set before showFromParams, because BaseTitle sizes icon actions from the
        // stored height.
        mBaseTitle.setHeight(sBaseConfig.baseTitleHeight);
        mBaseTitle.showFromParams(getBaseTitleParams());
        mBaseTitle.setBackgroundColor(sBaseConfig.baseTitleBackgroundColor);

        // On KitKat and later the status bar is made translucent so the window draws beneath it,
        // and the title is switched to immersive mode to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mBaseTitle.setUseImmersive(true);
        }

        mBaseActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mBaseActivities.remove(this);
    }

    /**
     * All three overloads end in the content frame, so subclass layouts sit under the title rather
     * than replacing the root; final keeps subclasses from bypassing that.
     */
    @Override
    public final void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout's root params, so the full-size params of
        // the next overload apply.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public final void setContentView(View view) {
        setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public final void setContentView(View view, LayoutParams params) {
        mContentLayout.addView(view, params);
    }

    protected BaseTitle onCreateBaseTitle() {
        return null;
    }

    public BaseTitle getBaseTitle() {
        return mBaseTitle;
    }

    public LinearLayout getBaseLayout() {
        return mBaseLayout;
    }

    public FrameLayout getContentLayout() {
        return mContentLayout;
    }

    public void launchActivity(Class<? extends Activity> clazz) {
        launchActivity(clazz, null);
    }

    /**
     * A null bundle just means the intent carries no extras.
     */
    public void launchActivity(Class<? extends Activity> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * The result comes back through onActivityResult with the same requestCode.
     */
    public void launchActivity(Class<? extends Activity> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returning null hides the title bar, because showFromParams sets it to GONE.
     */
    protected abstract BaseTitleParams getBaseTitleParams();

    /**
     * 默认的Left Action
     */
    public BaseAction getDefaultHomeAction() {
        // Uses the configured icon, and tapping it finishes this activity.
        return new BaseAction() {

            @Override
            public int getDrawable() {
                return sBaseConfig.baseTitleDefaultActionIconId;
            }

            @Override
            public void doAction(View view) {
                finish();
            }
        };
    }

    /**
     * Returns null when no BaseActivity is alive.
     */
    public static BaseActivity getTopActivity() {
        return mBaseActivities.empty() ? null : mBaseActivities.lastElement();
    }

    /**
     * Each activity leaves the stack only later, in its own onDestroy.
     */
    public static void finishAll() {
        for (Activity activity : mBaseActivities) {
            activity.finish();
        }
    }
    
    public static void setBaseConfig(BaseConfig baseConfig) {
        sBaseConfig = baseConfig;
    }

    /**
     * Default sizes and colours for every BaseActivity; setters return this so calls can be
     * chained.
     */
    public static class BaseConfig {
        /**
         * The 45dp default is converted to pixels when the config object is constructed.
         */
        private int baseTitleHeight = DimensionUtils.getPixelFromDp(45.0f);
        private int baseTitleDefaultActionIconId = android.R.drawable.ic_menu_close_clear_cancel;
        private int baseTitleBackgroundColor = Color.argb(255, 87, 194, 175);
        private int contentLayoutBackgroundColor = Color.argb(255, 241, 241, 241);
        
        public BaseConfig setBaseTitleHeight(int baseTitleHeight) {
            this.baseTitleHeight = baseTitleHeight;
            return this;
        }
        
        public BaseConfig setBaseTitleDefaultActionIconId(int baseTitleDefaultActionIconId) {
            this.baseTitleDefaultActionIconId = baseTitleDefaultActionIconId;
            return this;
        }
        
        public BaseConfig setBaseTitleBackgroundColor(int baseTitleBackgroundColor) {
            this.baseTitleBackgroundColor = baseTitleBackgroundColor;
            return this;
        }
        
        public BaseConfig setContentLayoutBackgroundColor(int contentLayoutBackgroundColor) {
            this.contentLayoutBackgroundColor = contentLayoutBackgroundColor;
            return this;
        }
    }

}
