/*
 * A debug screen that lists rows from the private database as text, with a title-bar menu to clear
 * tables, switch which table is shown, or insert sample sleep records. Each menu is built as a
 * list of ListItem entries whose labels feed a dialog, and a tap runs the Runnable of the entry at
 * that index. The three request methods follow one pattern: set the title, empty the adapter,
 * query one model class and replace the adapter contents with tab-separated strings. Sports data
 * is loaded as soon as the screen opens.
 */
package com.midaza.ring.ui.activity;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midaza.abc.ui.activity.BaseListActivity;
import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.ui.adapter.HoldViewAdapter;
import com.midaza.abc.ui.adapter.ListItem;
import com.midaza.abc.ui.dialog.DialogShower;
import com.midaza.abc.ui.view.immersive.ImmersiveDrawer;
import com.midaza.abc.utils.DateUtils;
import com.midaza.abc.utils.DimensionUtils;
import com.midaza.abc.utils.ToastUtils;
import com.midaza.ring.ble.utils.Utils;
import com.midaza.ring.data.db.PrivateDbHelper;
import com.midaza.ring.data.model.SleepData;
import com.midaza.ring.data.model.SleepSetting;
import com.midaza.ring.data.model.SportsData;

import java.util.ArrayList;
import java.util.List;

public class TestListActivity extends BaseListActivity<String> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 状态延伸
        getBaseTitle().setBackgroundColor(Color.RED);

        // The title gets a fixed red background instead of the theme color that setBaseTitle
        // applies, since this class extends BaseListActivity rather than RingBaseActivity. The
        // paint is made once and captured by the drawer, which fills the top statusBarHeight
        // pixels across the full canvas width.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);

        getBaseTitle().setImmersiveDrawer(new ImmersiveDrawer() {
            @Override
            public void onImmersiveDraw(int statusBarHeight, Canvas canvas) {
                canvas.drawRect(0, 0, canvas.getWidth(), statusBarHeight, paint);
            }
        });

        // Loading sports data here fills the list before any menu choice is made.
        requestSportsData();
    }

    @Override
    protected BaseTitle.BaseTitleParams getBaseTitleParams() {
        // The title text starts empty and each request method sets it later; the single action
        // shows the platform "more" icon, and tapping it opens a four-entry menu.
        return new BaseTitle.BaseTitleParams(getDefaultHomeAction(), "").setAction(
                new BaseTitle.BaseAction() {

                    @Override
                    public int getDrawable() {
                        return android.R.drawable.ic_menu_more;
                    }

                    @Override
                    public void doAction(View view) {
                        // The entries are kept in a list so the index the dialog reports maps
                        // straight back to the ListItem whose Runnable should run.
                        List<ListItem> list = new ArrayList<ListItem>();
                        list.add(new ListItem(0, "清除数据", new Runnable() {
                            @Override
                            public void run() {
                                clearData();
                            }
                        }));
                        list.add(new ListItem(0, "显示数据", new Runnable() {
                            @Override
                            public void run() {
                                showData();
                            }
                        }));
                        list.add(new ListItem(0, "睡眠结束", new Runnable() {
                            @Override
                            public void run() {
                                // Writes one setting dated today with 600 minutes and mode 0.
                                SleepSetting sleep = new SleepSetting();
                                sleep.setDate(DateUtils.getCurrYmd());
                                sleep.setMinutes(600);
                                sleep.setMode(0);
                                PrivateDbHelper.getInstance().insert(sleep);
                            }
                        }));
                        list.add(new ListItem(0, "测试睡眠数据", new Runnable() {
                            @Override
                            public void run() {
                                // The setting's date is today's value minus 86,400,000
                                // (24×60×60×1000), with 1400 minutes and mode 1.
                                SleepSetting sleep = new SleepSetting();
                                sleep.setDate(DateUtils.getCurrYmd() - 24 * 60 * 60 * 1000); // 1天前
                                sleep.setMinutes(1400);
                                sleep.setMode(1);
                                PrivateDbHelper.getInstance().insert(sleep);

                                // One SleepData object is reused for four inserts: the date stays
                                // today, minutes step from 501 to 504, and mode alternates 1, 2,
                                // 1, 2, with an insert after each change.
                                SleepData data = new SleepData();
                                data.setDate(DateUtils.getCurrYmd());
                                data.setMinutes(501);
                                data.setMode(1);
                                PrivateDbHelper.getInstance().insert(data);

                                data.setMinutes(502);
                                data.setMode(2);
                                PrivateDbHelper.getInstance().insert(data);

                                data.setMinutes(503);
                                data.setMode(1);
                                PrivateDbHelper.getInstance().insert(data);

                                data.setMinutes(504);
                                data.setMode(2);
                                PrivateDbHelper.getInstance().insert(data);
                            }
                        }));
                        // Labels are copied in list order, so dialog item i runs list.get(i);
                        // these steps are the same as those in showListDialog, written inline.
                        String[] items = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            items[i] = list.get(i).getText();
                        }
                        DialogShower.show(new DialogShower.DialogParams(TestListActivity.this)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        list.get(which).onItemClick();
                                    }
                                }));
                    }
                }
        );
    }

    @Override
    protected HoldViewAdapter.ViewHolder<String> onCreateViewHolder() {
        // Each holder keeps the TextView it made in createView, and fillData writes into that
        // view. p is 10 dp converted to pixels once per holder and is used as padding on all four
        // sides.
        return new HoldViewAdapter.ViewHolder<String>() {

            TextView tv;
            int p = DimensionUtils.getPixelFromDp(10);

            @Override
            public View createView(final int position, ViewGroup container) {
                tv = new TextView(container.getContext());
                tv.setPadding(p, p, p, p);
                return tv;
            }

            @Override
            public void fillData(int position, String data) {
                tv.setText(data);
            }
        };
    }


    /**
     * Shows the labels of a ListItem list in a dialog. The click index which equals the list
     * position, so entries appear in the order they were added.
     */
    void showListDialog(List<ListItem> list) {
        String[] items = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            items[i] = list.get(i).getText();
        }
        DialogShower.show(new DialogShower.DialogParams(TestListActivity.this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        list.get(which).onItemClick();
                    }
                }));
    }


    /**
     * Offers four delete choices, each calling delete with a null condition on one or all three
     * model classes. The list on screen stays as it is until a show choice reloads it.
     */
    void clearData() {
        List<ListItem> list = new ArrayList<ListItem>();
        list.add(new ListItem(0, "清除全部", new Runnable() {
            @Override
            public void run() {
                PrivateDbHelper.getInstance().delete(SportsData.class, null);
                PrivateDbHelper.getInstance().delete(SleepSetting.class, null);
                PrivateDbHelper.getInstance().delete(SleepData.class, null);
            }
        }));
        list.add(new ListItem(0, "清除运动数据", new Runnable() {
            @Override
            public void run() {
                PrivateDbHelper.getInstance().delete(SportsData.class, null);
            }
        }));
        list.add(new ListItem(0, "清除睡眠设定", new Runnable() {
            @Override
            public void run() {
                PrivateDbHelper.getInstance().delete(SleepSetting.class, null);
            }
        }));
        list.add(new ListItem(0, "清除睡眠数据", new Runnable() {
            @Override
            public void run() {
                PrivateDbHelper.getInstance().delete(SleepData.class, null);
            }
        }));
        showListDialog(list);
    }


    /**
     * Each choice reloads the adapter from one table through the matching request method.
     */
    void showData() {
        List<ListItem> list = new ArrayList<ListItem>();
        list.add(new ListItem(0, "运动数据", new Runnable() {
            @Override
            public void run() {
                requestSportsData();
            }
        }));
        list.add(new ListItem(0, "睡眠设定", new Runnable() {
            @Override
            public void run() {
                requestSleepSetting();
            }
        }));
        list.add(new ListItem(0, "睡眠数据", new Runnable() {
            @Override
            public void run() {
                requestSleepData();
            }
        }));
        showListDialog(list);
    }


    /**
     * The adapter is cleared before the query, so when Utils.isEmpty reports no rows the list is
     * left empty and a toast is shown instead of old rows. Each row reads the date as
     * year-month-day, a tab, the step count followed by 步, a tab, and the mode string; for
     * example, 1234 steps gives the middle field 1234步.
     */
    void requestSportsData() {
        getBaseTitle().setTitle("运动数据");
        mAdapter.clear();

        List<SportsData> list = PrivateDbHelper.getInstance().queryList(SportsData.class, null);
        if (Utils.isEmpty(list)) {
            ToastUtils.showToast("数据为空");
        } else {
            List<String> data = new ArrayList<String>();
            for (SportsData e : list) {
                data.add(DateUtils.long2Str(e.getDate(), DateUtils.YMD)
                        + "\t" + e.getStep() + "步"
                        + "\t" + e.getModeStr());

            }
            mAdapter.replaceAll(data);
        }
    }


    /**
     * Same steps as requestSportsData but for SleepSetting rows, whose middle field is the bare
     * minutes value with no unit.
     */
    void requestSleepSetting() {
        getBaseTitle().setTitle("睡眠设定");
        mAdapter.clear();

        List<SleepSetting> list = PrivateDbHelper.getInstance().queryList(SleepSetting.class, null);
        if (Utils.isEmpty(list)) {
            ToastUtils.showToast("数据为空");
        } else {
            List<String> data = new ArrayList<String>();
            for (SleepSetting e : list) {
                data.add(DateUtils.long2Str(e.getDate(), DateUtils.YMD)
                        + "\t" + e.getMinutes()
                        + "\t" + e.getModeStr());

            }
            mAdapter.replaceAll(data);
        }
    }


    /**
     * Same as requestSleepSetting but reads SleepData; the sample records from the test menu would
     * show minutes 501 through 504 here.
     */
    void requestSleepData() {
        getBaseTitle().setTitle("睡眠数据");
        mAdapter.clear();

        List<SleepData> list = PrivateDbHelper.getInstance().queryList(SleepData.class, null);
        if (Utils.isEmpty(list)) {
            ToastUtils.showToast("数据为空");
        } else {
            List<String> data = new ArrayList<String>();
            for (SleepData e : list) {
                data.add(DateUtils.long2Str(e.getDate(), DateUtils.YMD)
                        + "\t" + e.getMinutes()
                        + "\t" + e.getModeStr());

            }
            mAdapter.replaceAll(data);
        }
    }

}
