/*
 * Builds the settings screen from two lists of entries, with the logo and title colour taken from
 * PkgManager. Each list has its own MyAdapter, which also serves as that list's click listener, so
 * a tap runs the Runnable stored in the ListItem at that row. The lists are filled in
 * onFirstVisible, which needs the adapters that onCreateView creates. The step-target entry opens
 * a dialog that sends the new goal through BleService, saves the user to the database, and records
 * in shared preferences whether the change was fully applied.
 */
package com.midaza.ring.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.adapter.HoldViewAdapter;
import com.midaza.abc.ui.adapter.ListItem;
import com.midaza.abc.ui.view.utils.inject.ViewInject;
import com.midaza.abc.ui.view.utils.inject.ViewInjecter;
import com.midaza.abc.utils.DimensionUtils;
import com.midaza.abc.utils.ShapeUtils;
import com.midaza.abc.utils.ToastUtils;
import com.midaza.ring.PkgManager;
import com.midaza.ring.ble.BleService;
import com.midaza.ring.ble.Message;
import com.midaza.ring.ble.protocol.RequestData;
import com.midaza.ring.data.UserManager;
import com.midaza.ring.data.db.PublicDbHelper;
import com.midaza.ring.data.model.User;
import com.midaza.ring.data.sp.SpUtils;
import com.midaza.ring.ui.activity.AboutActivity;
import com.midaza.ring.ui.activity.MyAlarmActivity;
import com.midaza.ring.ui.activity.MyDeviceActivity;
import com.midaza.ring.ui.activity.MyRingActivity;
import com.midaza.ring.yadi.R;

import java.util.ArrayList;
import java.util.List;

public class SetupFragment extends BaseFragment {

    @ViewInject(id = R.id.iv_logo_title)
    ImageView    mLogoTitleIv;
    @ViewInject(id = R.id.listView)
    ListView     mListView;
    @ViewInject(id = R.id.listView2)
    ListView     mListView2;
    @ViewInject(id = R.id.textView)
    TextView     mSetupTv;

    MyAdapter mAdapter;
    MyAdapter mAdapter2;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the container's layout params are not applied to
        // the root. SuppressLint only silences the lint warning about this.
        View view = inflater.inflate(R.layout.fragment_setup, null);
        // Injection must run before any annotated field is touched, or the calls below fail on
        // null views.
        ViewInjecter.inject(this, view);
        mLogoTitleIv.setImageResource(PkgManager.getInstance().getLogoTitle());
        mSetupTv.setTextColor(PkgManager.getInstance().getThemeColor());
        // Both adapters are kept in fields because onFirstVisible later fills them with
        // replaceAll.
        mListView.setAdapter(mAdapter = new MyAdapter());
        mListView2.setAdapter(mAdapter2 = new MyAdapter());

        // The adapter is the listener, so onItemClick looks the row up in the same adapter that
        // drew it.
        mListView.setOnItemClickListener(mAdapter);
        mListView2.setOnItemClickListener(mAdapter2);
        return view;
    }

    @Override
    protected void onFirstVisible() {
        //运动
        List<ListItem> listItems = new ArrayList<>();
        listItems.add(new ListItem(0, "我的目标", new Runnable() {
            @Override
            public void run() {
                setupTarget();
            }
        }));
        listItems.add(new ListItem(0, "我的手环", new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) getActivity()).launchActivity(MyRingActivity.class);
            }
        }));
        listItems.add(new ListItem(0, "我的设备", new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) getActivity()).launchActivity(MyDeviceActivity.class);
            }
        }));
        listItems.add(new ListItem(0,"我的闹钟", new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) getActivity()).launchActivity(MyAlarmActivity.class);
            }
        }));
        // replaceAll swaps in the whole list at once, so the first list shows exactly these four
        // entries.
        mAdapter.replaceAll(listItems);
        //其它
        List<ListItem> listItems2 = new ArrayList<>();
        listItems2.add(new ListItem(0, "勿扰模式", new Runnable() {
            @Override
            public void run() {

            }
        }));
        listItems2.add(new ListItem(0, "同步升级", new Runnable() {
            @Override
            public void run() {

            }
        }));
        listItems2.add(new ListItem(0, "关于我们", new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) getActivity()).launchActivity(AboutActivity.class);
            }
        }));
        mAdapter2.replaceAll(listItems2);
    }

    void setupTarget() {
        // The user is dereferenced right away, so a user must already be loaded in UserManager.
        final User user = UserManager.getInstance().getUser();
        final EditText et = new EditText(getActivity());
        et.setText(user.getTargetStep() + "");
        // Only digits and a decimal point can be typed, with no sign. Input like "1.5", or a
        // number beyond int range, fails parseInt below: the dialog closes with nothing saved and
        // asks for the steps again.
        et.setKeyListener(new DigitsKeyListener(false, true));
        // The title shows the current target, so the value before editing stays visible while the
        // user types.
        new AlertDialog.Builder(getActivity())
                .setTitle("请输入目标步数：" + user.getTargetStep())
                .setIcon(android.R.drawable.ic_dialog_alert).setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = et.getText().toString();
                        if (TextUtils.isEmpty(s)) {
                            ToastUtils.showToast("请输入步数");
                        } else {
                            int step;
                            try {
                                step = Integer.parseInt(s);
                            } catch (Exception e) {
                                ToastUtils.showToast("请输入步数");
                                return;
                            }

                            // Entering the current goal unchanged returns without sending a
                            // request or touching the preference flag.
                            if (step == user.getTargetStep()) {
                                return;
                            }

                            //存
                            if (BleService.request(RequestData.setTargetStep(step))) {
                                // The in-memory user is updated only after BleService.request
                                // returns true. For example, changing 8000 to 10000 sends the
                                // request, sets the user's target to 10000, and then saves the
                                // user.
                                user.setTargetStep(step);
                                // The message and the cleared flag happen only when the save also
                                // succeeds. Listeners then receive CMD_TARGET_STEP_CHANGED with
                                // the new step.
                                if (PublicDbHelper.getInstance().replace(user, null)) {
                                    MessageDispatcher.dispatch(Message.CMD_TARGET_STEP_CHANGED, step);
                                    SpUtils.sp.put(SpUtils.BOOL_STEP_TARGET_CHANGED, false);
                                    return;
                                }
                            }
                            // This line is reached when either the request or the save fails. If
                            // only the save failed, the in-memory user already holds the new step
                            // while the flag is set to true.
                            SpUtils.sp.put(SpUtils.BOOL_STEP_TARGET_CHANGED, true);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The adapter holds the ListItems and handles clicks on them, so each entry's action is
     * carried in its data and not in a switch on position.
     */
    class MyAdapter extends HoldViewAdapter<ListItem> implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListItem item = getItem(position);
            item.onItemClick();
        }

        @Override
        protected ViewHolder<ListItem> onCreateViewHolder() {
            return new ViewHolder<ListItem>() {

                @ViewInject(id = R.id.view)
                View     view;
                @ViewInject(id = R.id.tv_name)
                TextView tv;
                View     root;

                @Override
                public View createView(int position, ViewGroup parent) {
                    // Each row gets a fresh view from fragment_setup_item, and injection then
                    // binds view and tv inside it.
                    root = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_setup_item, null);
                    ViewInjecter.inject(this, root);
                    // The small marker view gets a shape with 3dp corners, no stroke and the theme
                    // colour, so it matches the tinted title.
                    this.view.setBackground(ShapeUtils.getShape(new ShapeUtils.ShapeParams().setCorner(DimensionUtils.getPixelFromDp(3)).setStrokeWidth(0).setBgColor(PkgManager.getInstance().getThemeColor())));
                    return root;
                }

                @Override
                public void fillData(int position, ListItem listItem) {
                    // The background depends on the row's place in the list. With four items, row
                    // 0 gets the first-item background, rows 1 and 2 the middle one, and row 3 the
                    // last one. A single item counts as first, because position 0 is checked
                    // before the last-row test.
                    if (position == 0) {
                        root.setBackgroundResource(R.drawable.preference_first_item);
                    } else if (position == getCount() - 1) {
                        root.setBackgroundResource(R.drawable.preference_last_item);
                    } else {
                        root.setBackgroundResource(R.drawable.preference_item);
                    }
                    tv.setText(listItem.getText());
                }
            };
        }
    }
}
