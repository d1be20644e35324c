/*
 * Title bar laid out as three horizontal slots: a left frame, a centred middle and a right row of
 * actions. showFromParams rebuilds the slots from a BaseTitleParams. It clears them, hides the bar
 * for null params, and otherwise places the left action, then either a custom title view or a text
 * title, then the right actions. Each action becomes a view (its own, or an icon built from its
 * drawable) tagged with the action, and this one click listener dispatches taps to the tagged
 * action. setHeight must come before actions are added, since icon views are sized from the stored
 * height.
 */
package com.midaza.abc.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midaza.abc.ui.view.immersive.ImmersiveLinearLayout;
import com.midaza.abc.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseTitle extends ImmersiveLinearLayout implements OnClickListener {

    private RelativeLayout mCenterContainer;
    private LinearLayout mRightContainer;
    private FrameLayout mLeftContainer;
    private LinearLayout.LayoutParams mLeftParams, mCenterParams, mRightParams;
    private int mHeight;
    private TextView mTitleTv;

    public BaseTitle(Context context) {
        super(context);
        init(context);
    }

    public BaseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("RtlHardcoded")
    void init(Context context) {
        // Full-width placeholder params; setHeight later updates the height on this same params
        // object.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));

        mLeftContainer = new FrameLayout(context);

        // Zero widths with weights 1, 2 and 1 split the bar's width: on a 360px bar the left and
        // right slots get 90px each and the centre gets 180px.
        mLeftParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        addView(mLeftContainer, mLeftParams);

        mCenterContainer = new RelativeLayout(context);
        mCenterContainer.setGravity(Gravity.CENTER);
        mCenterParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2.0f);
        addView(mCenterContainer, mCenterParams);

        mRightContainer = new LinearLayout(context);
        mRightContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Actions stack from the right edge and are centred vertically.
        mRightContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mRightParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        addView(mRightContainer, mRightParams);
    }

    @Override
    public void onClick(View v) {
        // The tag set in addAction is the only link from a clicked view back to its action.
        Object tag = v.getTag();
        if (tag != null && tag instanceof BaseAction) {
            BaseAction action = (BaseAction) tag;
            action.doAction(v);
        }
    }

    /**
     * An action's own view wins; only when getView returns null and getDrawable is positive is a
     * square icon built, mHeight on each side with 5dp padding. An action offering neither is
     * skipped without error.
     */
    void addAction(BaseAction action, ViewGroup container) {
        if (action == null)
            return;
        View view = action.getView(getContext());
        if (view == null && action.getDrawable() > 0) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(action.getDrawable());
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(mHeight, mHeight));
            int padding = DimensionUtils.getPixelFromDp(5.0f);
            imageView.setPadding(padding, padding, padding, padding);
            view = imageView;
        }

        if (view != null) {
            container.addView(view);
            // onClick relies on this tag to find the action.
            view.setTag(action);
            view.setOnClickListener(this);
        }
    }

    /**
     * Creates params if none are set yet; otherwise edits the existing params in place.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
        }
        mHeight = height;
    }

    /**
     * Returns the height given to setHeight, not the measured height that View.getHeight reports.
     */
    public int getHeightInner() {
        return mHeight;
    }

    public void setTitle(String title) {
        // The bold white 17sp TextView is built once and reused on later calls.
        if (mTitleTv == null) {
            mTitleTv = new TextView(getContext());
            mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
            mTitleTv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            mTitleTv.setTextColor(Color.WHITE);
        }
        // reset() takes the TextView out of the center slot, so it goes back in when detached.
        if (mTitleTv.getParent() == null) {
            mCenterContainer.addView(mTitleTv);
        }

        mTitleTv.setText(title);
    }

    public TextView getTitleTextView() {
        return mTitleTv;
    }
    

    /**
     * Clears only the right-hand actions; the left action and title stay.
     */
    public void clearActions() {
        mRightContainer.removeAllViews();
    }

    public void reset() {
        mLeftContainer.removeAllViews();
        mCenterContainer.removeAllViews();
        mRightContainer.removeAllViews();
    }

    public void addAction(BaseAction action) {
        addAction(action, mRightContainer);
    }

    /**
     * Resetting first makes a repeat call replace the slots rather than append to them.
     */
    public void showFromParams(BaseTitleParams params) {
        reset();
        if (params == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            addAction(params.getLeftAction(), mLeftContainer);
            // A custom title view takes precedence, and the text title is then ignored.
            if (params.getTitleView() != null) {
                mCenterContainer.addView(params.getTitleView());
            } else {
                setTitle(params.getTitle());
            }
            List<BaseAction> actions = params.getActions();
            if (actions != null && !actions.isEmpty()) {
                for (BaseAction action : actions) {
                    addAction(action, mRightContainer);
                }
            }
        }
    }

    /**
     * Override getView for a custom view or getDrawable for an icon resource; with the defaults,
     * null and 0, addAction skips the action.
     */
    public static abstract class BaseAction {
        public int getDrawable() {
            return 0;
        }

        public View getView(Context context) {
            return null;
        }

        public abstract void doAction(View view);
    }

    /**
     * Fluent holder of what showFromParams displays; setters return this for chaining.
     */
    public static class BaseTitleParams {
        private BaseAction leftAction;
        private String title;
        private View titleView;
        private List<BaseAction> actions;

        public BaseTitleParams() {
        }

        public BaseTitleParams(BaseAction leftAction, String title) {
            this.leftAction = leftAction;
            this.title = title;
        }

        public BaseAction getLeftAction() {
            return leftAction;
        }

        public BaseTitleParams setLeftAction(BaseAction leftAction) {
            this.leftAction = leftAction;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public BaseTitleParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public View getTitleView() {
            return titleView;
        }

        public BaseTitleParams setTitleView(View titleView) {
            this.titleView = titleView;
            return this;
        }

        public List<BaseAction> getActions() {
            return actions;
        }

        /**
         * Appends to any actions already set rather than replacing them; setAction appends one.
         */
        public BaseTitleParams setActions(List<BaseAction> actions) {
            if (this.actions == null) {
                this.actions = new ArrayList<BaseAction>();
            }
            this.actions.addAll(actions);
            return this;
        }

        public BaseTitleParams setAction(BaseAction action) {
            if (actions == null) {
                actions = new ArrayList<BaseAction>();
            }
            actions.add(action);
            return this;
        }
    }

}
