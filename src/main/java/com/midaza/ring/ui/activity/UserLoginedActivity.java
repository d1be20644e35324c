/*
 * Splash screen that shows a full-screen loading image, removes sports and sleep rows older than
 * three months, makes sure the Bluetooth service is running, and then opens MainActivity. When the
 * service had to be started, the move to the main screen waits for CMD_BLE_ENABLED; when it was
 * already running, onMessage is called directly. In both cases the move is delayed so the splash
 * lasts about three seconds from construction.
 */
package com.midaza.ring.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.midaza.abc.data.db.Condition;
import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.activity.BaseTitle;
import com.midaza.abc.utils.DateUtils;
import com.midaza.ring.PkgManager;
import com.midaza.ring.RingApplication;
import com.midaza.ring.ble.BleService;
import com.midaza.ring.ble.Message;
import com.midaza.ring.data.UserManager;
import com.midaza.ring.data.db.PrivateDbHelper;
import com.midaza.ring.data.db.PublicDbHelper;
import com.midaza.ring.data.model.SleepData;
import com.midaza.ring.data.model.SportsData;

import java.util.Calendar;

public class UserLoginedActivity extends BaseActivity implements MessageDispatcher.MessageListener {
    /**
     * Set when the instance is constructed; onMessage measures the splash time from this value.
     */
    long mStartTime = System.currentTimeMillis();

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageResource(PkgManager.getInstance().getLoadingPicId());
        setContentView(iv);

        // Both calls are made only for their side effects; their return values are not used.
        UserManager.getInstance().getUser();
        PublicDbHelper.getInstance();

        // 删除3个月前的数据
        Calendar cal = Calendar.getInstance();
        // The cutoff is today's date value moved back three calendar months; sports and sleep rows
        // with a date below it are deleted, and SleepSetting rows are not touched.
        cal.setTimeInMillis(DateUtils.getCurrYmd());
        cal.add(Calendar.MONTH, -3);
        long dateLimit = cal.getTimeInMillis();
        PrivateDbHelper.getInstance().delete(SportsData.class, new Condition().less("date", dateLimit));
        PrivateDbHelper.getInstance().delete(SleepData.class, new Condition().less("date", dateLimit));

        // 连接蓝牙
        if (!BleService.isRunning()) {
            BleService.startService();
            // This listener is removed again in onDestroy.
            MessageDispatcher.addListener(Message.CMD_BLE_ENABLED, this);
        } else {
            onMessage(Message.CMD_BLE_ENABLED, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageDispatcher.removeListener(Message.CMD_BLE_ENABLED, this);
    }

    @Override
    protected BaseTitle.BaseTitleParams getBaseTitleParams() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回
    }

    @Override
    public void onMessage(int what, Object object) {
        if (what == Message.CMD_BLE_ENABLED) {
            // The delay covers whatever remains of 3000 ms: after 1200 ms it is 1800; after 3500
            // ms it is -500 and is clamped to 0.
            long delay = 3000 - (System.currentTimeMillis() - mStartTime);
            if (delay < 0) delay = 0;

            RingApplication.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 跳转到主页
                    Intent intent = new Intent(UserLoginedActivity.this, MainActivity.class);
                    // Calling finish right after startActivity takes the splash off the back
                    // stack.
                    startActivity(intent);

                    // 关闭自己
                    UserLoginedActivity.this.finish();
                }
            }, delay);
        }
    }
}
