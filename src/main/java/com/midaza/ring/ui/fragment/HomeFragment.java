/*
 * Home tab showing one day's steps against the user's step target, plus a sleep score for that
 * day. refreshData records the day in mCurrentMillis, reads the target from UserManager, sums
 * steps from the database, and scores sleep from SleepFragment.SleepDataSet. onFirstVisible,
 * forced in onViewCreated, loads today and subscribes to sports-data and target-change messages;
 * onDestroyView unsubscribes and tears down BleConnStatus. Clicks open a date picker, toggle
 * real-time sync or open the device scan screen. A long press on the date control opens a menu of
 * debug entries.
 */
package com.midaza.ring.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.midaza.abc.data.db.Condition;
import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.log.debug.ALogcat;
import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.adapter.ListItem;
import com.midaza.abc.ui.dialog.DialogShower;
import com.midaza.abc.ui.view.utils.inject.ViewInject;
import com.midaza.abc.ui.view.utils.inject.ViewInjecter;
import com.midaza.abc.utils.DateUtils;
import com.midaza.base.AwesomeTextView;
import com.midaza.base.RatingView;
import com.midaza.ring.PkgManager;
import com.midaza.ring.ble.BleService;
import com.midaza.ring.ble.DeviceScanActivity;
import com.midaza.ring.ble.Message;
import com.midaza.ring.ble.protocol.RequestData;
import com.midaza.ring.data.UserManager;
import com.midaza.ring.data.db.PrivateDbHelper;
import com.midaza.ring.data.model.SportsData;
import com.midaza.ring.ui.activity.BleConnStatus;
import com.midaza.ring.ui.activity.TestListActivity;
import com.midaza.ring.ui.view.CircleBar;
import com.midaza.ring.yadi.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("InflateParams")
public class HomeFragment extends BaseFragment implements MessageDispatcher.MessageListener, View.OnClickListener {

    @ViewInject(id = R.id.circleBar)
    CircleBar mCircleBar;
    @ViewInject(id = R.id.tv_target_step)
    TextView mTargetStepTv;
    @ViewInject(id = R.id.tv_date)
    TextView mDateTv;
    @ViewInject(id = R.id.awesomeTextView)
    AwesomeTextView mChooseDateTv;
    @ViewInject(id = R.id.tv_real_time_sync)
    TextView mRealTimeSyncTv;
    @ViewInject(id = R.id.tv_status)
    TextView mStatusTv;
    @ViewInject(id = R.id.ratingView)
    RatingView mRatingView;
    @ViewInject(id = R.id.tv_sleep_score)
    TextView mSleepScoreTv;

    @ViewInject(id = R.id.iv_logo_title)
    ImageView mLogoTitleIv;
    @ViewInject(id = R.id.tv_home)
    TextView mHomeTv;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent ignores the root's layout params from XML, which is why the
        // class suppresses InflateParams.
        View view = inflater.inflate(R.layout.fragment_home, null);
        // Fills the annotated fields from this view; every field use below depends on it running
        // first.
        ViewInjecter.inject(this, view);

        mLogoTitleIv.setImageResource(PkgManager.getInstance().getLogoTitle());

        mHomeTv.setTextColor(PkgManager.getInstance().getThemeColor());
        mChooseDateTv.setTextColor(PkgManager.getInstance().getThemeColor());
        mDateTv.setTextColor(PkgManager.getInstance().getThemeColor());

        mChooseDateTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The same list supplies the menu labels and the click handler, so the index
                // "which" maps back to the item at that position.
                final List<ListItem> items = new ArrayList<>();

                items.add(new ListItem(0, "Logcat", new Runnable() {
                    @Override
                    public void run() {
                        ALogcat.open();
                    }
                }));

                items.add(new ListItem(0, "测试列表", new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).launchActivity(TestListActivity.class);
                    }
                }));

                String[] strings = new String[items.size()];
                for (int i = 0; i < strings.length; i++) {
                    strings[i] = items.get(i).getText();
                }
                DialogShower.show(
                        new DialogShower.DialogParams(getActivity())
                                .setItems(
                                        strings,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                items.get(which).onItemClick();
                                            }
                                        }
                                )
                );

                return true;
            }
        });

        mChooseDateTv.setOnClickListener(this);
        mRealTimeSyncTv.setOnClickListener(this);
        mStatusTv.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is added and mShowed was just reset, so this runs onFirstVisible now: today's
        // data loads and listeners register without waiting for a visibility hint.
        setUserVisibleHint(true);//第一页就要刷新
        // The sleep score computed in refreshData ranges from 0 to 10, matching this maximum.
        mRatingView.setMaxValue(10);

        // Created once per view and released in onDestroyView through onDestory.
        mBleConnStatus = new BleConnStatus((BaseActivity) getActivity(), mStatusTv, mRealTimeSyncTv);
        mBleConnStatus.initStatus();
    }

    @Override
    protected void onFirstVisible() {
        refreshData(DateUtils.getCurrYmd());

        // Listeners are added only here, and the matching removal is in onDestroyView.
        for (int cmd : mCmds) {
            MessageDispatcher.addListener(cmd, this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        for (int cmd : mCmds) {
            MessageDispatcher.removeListener(cmd, this);
        }

        mBleConnStatus.onDestory();
    }

    int[] mCmds = new int[]{
            Message.CMD_SPORTS_DATA,
            Message.CMD_TARGET_STEP_CHANGED,
    };

    /**
     * The day shown, in the form DateUtils returns. It is compared with getCurrYmd() and used as
     * the database "date" key; it is 0 until refreshData first runs.
     */
    long mCurrentMillis;

    @Override
    public void onClick(View v) {
        if (v == mChooseDateTv) {
            // The picker opens on the day currently shown. Calendar.MONTH is zero-based, as is
            // monthOfYear in the callback, hence the +1 for ymd2long: picking March 5 gives 2,
            // passed as 3.
            Calendar curr = Calendar.getInstance();
            curr.setTimeInMillis(mCurrentMillis);
            final int year = curr.get(Calendar.YEAR);
            final int month = curr.get(Calendar.MONTH);
            final int date = curr.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog d = new DatePickerDialog(
                    getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            refreshData(DateUtils.ymd2long(year, monthOfYear + 1, dayOfMonth));
                        }
                    },
                    year,
                    month,
                    date
            ) {
                // The empty override replaces DatePickerDialog's own onStop handling, so only
                // onDateSet triggers a refresh.
                @Override
                protected void onStop() {
                }
            };
            d.show();
        } else if (v == mRealTimeSyncTv) {
            // Toggles the current state. The change is broadcast, as 1 for opened and 0 for
            // closed, only when BleService accepts the request.
            boolean b = BleService.isRealTimeSyncOpened();
            if (BleService.request(
                    RequestData.switchRealTimeSync(!b)
            )) {
                MessageDispatcher.dispatch(Message.CMD_REAL_TIME_SYNC_CHANGED, !b ? 1 : 0);
            }
        } else if (v == mStatusTv) {
            // Opens the device scan screen when the connection status text is tapped.
            Intent intent = new Intent(getActivity(), DeviceScanActivity.class);
            startActivity(intent);
        }
    }

    BleConnStatus mBleConnStatus;

    @Override
    public void onMessage(int cmd, Object obj) {
        if (cmd == Message.CMD_SPORTS_DATA) {
            // Live steps apply only while today is shown: the circle shows today's sum again, so a
            // record of another day leaves it. The update is not animated (0).
            if (DateUtils.getCurrYmd() == mCurrentMillis) {
                mCircleBar.update(getStep(mCurrentMillis), 0);
            }
        } else if (cmd == Message.CMD_TARGET_STEP_CHANGED) {
            refreshData(mCurrentMillis);
        }
    }

    void refreshData(long millis) {
        mCurrentMillis = millis;
        mDateTv.setText(DateUtils.long2Str(millis, "yyyy年M月d日"));

        // A target of 0 or below falls back to 1000, so the circle's maximum is always positive.
        int target_step = UserManager.getInstance().getUser().getTargetStep();
        target_step = target_step > 0 ? target_step : 1000;
        mTargetStepTv.setText("目标:" + target_step + "步");

        int step = getStep(millis);

        // The maximum is set before the update so the new step count is drawn against the current
        // target; this update uses 700 where the live update uses 0.
        mCircleBar.setMaxstepnumber(target_step);
        mCircleBar.update(step, 700);

        SleepFragment.SleepDataSet set = SleepFragment.SleepDataSet.get(millis);
        // Deep sleep earns up to 10 points by its share of the night and shallow sleep counts
        // half. For example, 120 deep and 360 shallow minutes give 2.5 + 7.5 × 0.5 = 6.25, cast to
        // 6. Any sleep scores 5 to 10; no sleep scores 0.
        int totalSleepMinutes = set.deepSleepMinutes + set.shallowSleepMinutes;
        int score = 0;
        if (totalSleepMinutes > 0) {
            float deep_score = (set.deepSleepMinutes * 10) / (float) totalSleepMinutes;
            float shallow_score = (set.shallowSleepMinutes * 10) / (float) totalSleepMinutes;
            score = (int) (deep_score + shallow_score * 0.5f);
        }
        mSleepScoreTv.setText("睡眠得分：" + score);
        mRatingView.setCurValue(score);
    }

    /**
     * The day's steps: the sum over its rows, one per mode.
     */
    int getStep(long millis) {
        int step = 0;
        // Every row whose date equals the given day is summed; a day with no rows gives 0.
        for (SportsData data : PrivateDbHelper.getInstance().queryList(SportsData.class, new Condition().equal("date", millis))) {
            step += data.getStep();
        }
        return step;
    }
}
