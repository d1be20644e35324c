/*
 * Builds a scrollable launcher screen of test buttons, each opening a demo screen. onCreate sets
 * up the library, puts a vertical container inside a ScrollView, adds the first horizontal row,
 * then registers buttons through addButton. addButton starts a new row whenever the current one
 * would be wider than the screen. Each button carries its action as its view tag, and the shared
 * onClick posts that Runnable. The "Pullable" action shows the short class names of several
 * indicators in a dialog, then launches PullableTestActivity with the chosen IndicatorParams in a
 * Bundle.
 */
package com.test;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.midaza.abc.Abc;
import com.midaza.abc.log.debug.ALogger;
import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.ui.activity.FragmentActivity;
import com.midaza.abc.ui.dialog.DialogShower;
import com.midaza.abc.ui.view.pullable.indicators.DoubleStarView;
import com.midaza.abc.ui.view.pullable.indicators.GearView;
import com.midaza.abc.ui.view.pullable.indicators.LinearColorDrawable;
import com.midaza.abc.ui.view.pullable.indicators.SmilingFace;
import com.midaza.abc.ui.view.pullable.indicators.TextingView;
import com.midaza.abc.ui.view.utils.ViewUtils;
import com.midaza.abc.utils.DimensionUtils;
import com.test.fragments.CardLayoutFragment;
import com.test.fragments.CropableLayoutFragment;
import com.test.fragments.LightningViewFragment;
import com.test.fragments.TestFragment;
import com.test.fragments.ViewPagerExFragment;

import java.util.ArrayList;
import java.util.List;

public class AbcTestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Vertical container that holds every button row; it is the only child of the ScrollView.
     */
    LinearLayout mLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Library setup and logging are switched on before super.onCreate, so they are already in
        // place when the base activity's own creation logic runs.
        Abc.init(getApplication());
        ALogger.setEnabled(true);
        super.onCreate(savedInstanceState);

        ScrollView sv = new ScrollView(this);
        mLinearLayout = new LinearLayout(this);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        sv.addView(mLinearLayout);
        setContentView(sv);

        // The first row is created here so addButton always has a row to append to.
        mCurrLinearLayout = new LinearLayout(this);
        mCurrLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.addView(mCurrLinearLayout);

        addButton("Pullable", new Runnable() {
            @Override
            public void run() {
                // paramsList is final because the dialog listener below reads it later, and its
                // order sets the dialog item indices.
                final List<PullableTestActivity.IndicatorParams> paramsList = new ArrayList<>();
                paramsList.add(new PullableTestActivity.IndicatorParams(
                                PullableTestActivity.CustomBaseTitle.class.getName(), 0));
                paramsList.add(new PullableTestActivity.IndicatorParams(LinearColorDrawable.class.getName(), 0));
                paramsList.add(new PullableTestActivity.IndicatorParams(SmilingFace.class.getName(), DimensionUtils.getPixelFromDp(10)));
                paramsList.add(new PullableTestActivity.IndicatorParams(GearView.class.getName(), DimensionUtils.getPixelFromDp(10)));
                paramsList.add(new PullableTestActivity.IndicatorParams(DoubleStarView.class.getName(), DimensionUtils.getPixelFromDp(10)));
                paramsList.add(new PullableTestActivity.IndicatorParams(TextingView.class.getName(), 0));
                List<String> names = new ArrayList<>();
                for (PullableTestActivity.IndicatorParams param : paramsList) {
                    // The short display name is the text after the last '.', or after the last '$'
                    // if that comes later. For "com.test.PullableTestActivity$CustomBaseTitle" the
                    // '$' wins and gives "CustomBaseTitle". With no '$', lastIndexOf returns -1,
                    // so firstIndex2 is 0 and the '.' position is used.
                    int firstIndex = param.clazzName.lastIndexOf(".");
                    firstIndex = firstIndex + 1;
                    int firstIndex2 = param.clazzName.lastIndexOf("$")+1;
                    if (firstIndex2 > firstIndex) {
                        firstIndex = firstIndex2;
                    }
                    names.add(param.clazzName.substring(firstIndex));
                }
                String[] strs = new String[names.size()];
                names.toArray(strs);
                DialogShower.show(new DialogShower.DialogParams(AbcTestActivity.this).setItems(strs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Bundle bundle = new Bundle();
                        // i indexes names, which was built in the same order as paramsList, so it
                        // picks the matching params.
                        bundle.putSerializable("indicator", paramsList.get(i));
                        launchActivity(PullableTestActivity.class, bundle);
                    }
                }));
            }
        });
        addButton("ViewPagerEx", new Runnable() {
            @Override
            public void run() {
                FragmentActivity.launch(AbcTestActivity.this, ViewPagerExFragment.class);
            }
        });
        addButton("CardLayout", new Runnable() {
            @Override
            public void run() {
                FragmentActivity.launch(AbcTestActivity.this, CardLayoutFragment.class);
            }
        });
        addButton("CropableLayout", new Runnable() {
            @Override
            public void run() {
                FragmentActivity.launch(AbcTestActivity.this, CropableLayoutFragment.class);
            }
        });
        addButton("夜幕闪电", new Runnable() {
            @Override
            public void run() {
                FragmentActivity.launch(AbcTestActivity.this, LightningViewFragment.class);
            }
        });
        addButton("Test", new Runnable() {
            @Override
            public void run() {
                FragmentActivity.launch(AbcTestActivity.this, TestFragment.class);
            }
        });
    }

    @Override
    protected BaseTitle.BaseTitleParams getBaseTitleParams() {
        return new BaseTitle.BaseTitleParams(null, "测试");
    }

    /**
     * The row that currently receives buttons; addButton replaces it when the row fills up.
     */
    LinearLayout mCurrLinearLayout;
    /**
     * Appends a button, measures the row and, if the row is now wider than the screen, moves the
     * button to a fresh row. Example: on a 1080px screen, a row measuring 1150px after the add
     * sends the button to a new row. A single button wider than the screen still stays alone in
     * its new row. New rows keep LinearLayout's default horizontal orientation.
     */
    void addButton(String text, Runnable runnable) {
        Button btn = new Button(this);
        btn.setText(text);
        btn.setTag(runnable);
        btn.setOnClickListener(this);
        mCurrLinearLayout.addView(btn);
        ViewUtils.measureView(mCurrLinearLayout);
        if (mCurrLinearLayout.getMeasuredWidth() > DimensionUtils.getScreenWidth()) {
            mCurrLinearLayout.removeView(btn);
            mCurrLinearLayout = new LinearLayout(this);
            mLinearLayout.addView(mCurrLinearLayout);
            mCurrLinearLayout.addView(btn);
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof Runnable) {
            // Posting runs the action on a later pass of the main message loop rather than inside
            // click dispatch.
            view.post((Runnable)tag);
        }
    }
}
