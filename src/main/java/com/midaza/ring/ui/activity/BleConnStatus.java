/*
 * Keeps a connection-status label and a real-time-sync label in step with the band's Bluetooth
 * state by listening on MessageDispatcher for six commands, from construction until onDestory.
 * initStatus is the entry point: when disconnected it either runs autoTask, which reconnects to
 * the saved address or opens device scanning, or asks to turn Bluetooth on; when already logged in
 * it shows success. After a fresh band login, onLogined sends the phone time and, once the band
 * acks, turns real-time sync on and sends today's summed sports totals. Connection changes hide
 * the sync label, which reappears 800 ms after login.
 */
package com.midaza.ring.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.midaza.abc.data.db.Condition;
import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.ui.activity.BaseActivity;
import com.midaza.abc.ui.dialog.DialogShower;
import com.midaza.abc.utils.DateUtils;
import com.midaza.ring.RingApplication;
import com.midaza.ring.ble.BLE;
import com.midaza.ring.ble.BleService;
import com.midaza.ring.ble.DeviceScanActivity;
import com.midaza.ring.ble.Message;
import com.midaza.ring.ble.model.Time;
import com.midaza.ring.ble.protocol.RequestData;
import com.midaza.ring.ble.utils.RingReceiver;
import com.midaza.ring.ble.utils.Utils;
import com.midaza.ring.data.RingParserImpl;
import com.midaza.ring.data.UserManager;
import com.midaza.ring.data.db.PrivateDbHelper;
import com.midaza.ring.data.model.SportsData;
import com.midaza.ring.data.sp.SpUtils;
import com.midaza.ring.ui.dialog.RingBindRemindDialog;
import com.midaza.ring.ui.dialog.ScanCurrentDeviceDialog;

import java.util.List;

public class BleConnStatus implements MessageDispatcher.MessageListener {
    TextView mStatusTv;
    TextView mRealTimeSyncTv;
    BaseActivity mActivity;

    // 蓝牙已打开, 蓝牙被系统关闭, 连接状态变化, 手环绑定检查, 手环登录, 实时同步状态变化
    int[] mCmds = new int[]{Message.CMD_BLUETOOTH_OPENED, Message.CMD_BLUETOOTH_CLOSED, Message.CMD_BLE_CONN_STATE_CHANGED, Message.CMD_BIND_START, Message.CMD_LOGIN_RET, Message.CMD_REAL_TIME_SYNC_CHANGED};

    /**
     * The sync label starts hidden until a login is reported. Every command in mCmds is registered
     * here, so the owner must call onDestory, or this object keeps receiving messages after its
     * activity is gone.
     */
    public BleConnStatus(BaseActivity activity, TextView statusTv, TextView realTimeSyncTv) {
        mActivity = activity;
        mStatusTv = statusTv;
        mRealTimeSyncTv = realTimeSyncTv;
        mRealTimeSyncTv.setVisibility(View.GONE);
        for (int cmd : mCmds) {
            MessageDispatcher.addListener(cmd, this);
        }
    }

    /**
     * Unregisters exactly the commands registered in the constructor.
     */
    public void onDestory() {
        for (int cmd : mCmds) {
            MessageDispatcher.removeListener(cmd, this);
        }
    }

    @Override
    public void onMessage(int cmd, Object msg) {
        // Each case casts msg to the type its command carries: int for connection and sync state,
        // boolean for login; any other payload type throws ClassCastException.
        switch (cmd) {
            case Message.CMD_BLE_CONN_STATE_CHANGED: // 连接状态变化
                onConnStatusChange((int) msg);
                break;
            case Message.CMD_REAL_TIME_SYNC_CHANGED: // 实时同步状态变化, 1 为已打开
                onRealTimeSyncChanged((int) msg == 1);
                break;
            case Message.CMD_LOGIN_RET: // 手环登录
                // A false login result is ignored, leaving whatever status text is showing.
                if ((boolean) msg)
                    onLogined(true);
                break;
            case Message.CMD_BIND_START: // 手环绑定检查
                RingBindRemindDialog.show(BaseActivity.getTopActivity());
                break;
            case Message.CMD_BLUETOOTH_OPENED: // 蓝牙已打开
                autoTask();
                break;
            case Message.CMD_BLUETOOTH_CLOSED: // 蓝牙被系统关闭
                // Only the instance whose activity is on top shows the prompt; other registered
                // instances do nothing.
                if (mActivity == BaseActivity.getTopActivity()) {
                    final BluetoothManager bluetoothManager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                    showBluetoothDialog(bluetoothAdapter);
                }
                break;
        }
    }

    /**
     * Disconnected with Bluetooth on runs autoTask, with it off shows the prompt, and with no
     * adapter does nothing. Any other state shows success only if already logged in, and passes
     * false so the band is not set up again; a connecting, not-logged-in state changes nothing.
     */
    public void initStatus() {
        if (BleService.getBluetoothState() == BLE.STATE_DISCONNECTED) {
            final BluetoothManager bluetoothManager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    autoTask();
                } else {
                    showBluetoothDialog(bluetoothAdapter);
                }
            }
        } else if (BleService.isLogined()) {
            onLogined(false);
        }
    }

    /**
     * Without a saved address, the scan screen opens after a 1000 ms delay. Otherwise it connects
     * with the saved address, a new parser and the current user's id, so a user must be loaded; if
     * connect returns false the failure is shown as a disconnection, with the red label and the
     * scan dialog.
     */
    void autoTask() {
        String lastConnDeviceAddress = SpUtils.sp.getString(SpUtils.STRING_LAST_CONN_DEVICE_ADDRESS, null);
        if (TextUtils.isEmpty(lastConnDeviceAddress)) {
            RingApplication.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mActivity, DeviceScanActivity.class);
                    mActivity.startActivity(intent);
                }
            }, 1000);
        } else if (!BleService.connect(lastConnDeviceAddress, new RingParserImpl(), UserManager.getInstance().getUser().getId())) {
            //搜索设备
            onConnStatusChange(BLE.STATE_DISCONNECTED);
        }
    }

    /**
     * Cancel leaves Bluetooth off; only the positive button calls adapter.enable().
     */
    void showBluetoothDialog(final BluetoothAdapter adapter) {
        DialogShower.show(new DialogShower.DialogParams(mActivity).setTitle("提示").setMessage("蓝牙未打开，是否打开蓝牙连接设备？").setButton("取消", "打开",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            adapter.enable();
                        }
                    }
                }));
    }

    /**
     * Shows success at once, then after 800 ms hides it and shows the sync label from the flag
     * stored in BleService. With needInitRing it first sets the band's clock to the phone's time;
     * the rest of the setup runs only on a positive ack.
     */
    void onLogined(boolean needInitRing) {
        mStatusTv.setText("连接成功");
        RingApplication.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mStatusTv.setVisibility(View.GONE);
                onRealTimeSyncChanged(BleService.isRealTimeSyncOpened());
            }
        }, 800);

        if (needInitRing) {
            BleService.request(RequestData.setTime(Time.getCurrTime()).setAckListener(new RingReceiver.AckListener() {
                @Override
                public void onAck(boolean ok) {
                    if (ok) {
                        //开启实时同步
                        SportsData sportsData = PrivateDbHelper.getInstance().query(SportsData.class, new Condition().equal("date", DateUtils.getCurrYmd()));
                        // The sync label is updated by dispatching the change with 1, which every
                        // registered listener handles, and only when the request is accepted.
                        if (BleService.request(RequestData.switchRealTimeSync(true))) {
                            MessageDispatcher.dispatch(Message.CMD_REAL_TIME_SYNC_CHANGED, 1);
                        }

                        // Rows are matched on today's date from DateUtils.getCurrYmd; with no rows
                        // nothing is sent. For two rows of 300 and 200 steps the band receives
                        // 500.
                        List<SportsData> list = PrivateDbHelper.getInstance().queryList(SportsData.class, new Condition().equal("date", DateUtils.getCurrYmd()));
                        if (!Utils.isEmpty(list)) {
                            // Today's totals are the sums over its rows, one per mode.
                            int step = 0, distance = 0, calory = 0;
                            for (SportsData data : list) {
                                step += data.getStep();
                                distance += data.getDistance();
                                calory += data.getCalory();
                            }
                            BleService.request(RequestData.setTodaySportsStatus(step, distance, calory));
                        }
                    }
                }
            }));
        }
    }

    /**
     * Every state change hides the sync label and shows the status label. Connecting keeps the
     * previous background color, and any value outside the three states changes only visibility.
     */
    void onConnStatusChange(int status) {
        mRealTimeSyncTv.setVisibility(View.GONE);
        mStatusTv.setVisibility(View.VISIBLE);
        if (status == BLE.STATE_DISCONNECTED) {
            mStatusTv.setText("蓝牙断开");
            mStatusTv.setBackgroundColor(Color.RED);
            // The scan dialog goes on whichever activity is on top, which need not be mActivity.
            ScanCurrentDeviceDialog.show(BaseActivity.getTopActivity());
        } else if (status == BLE.STATE_CONNECTING) {
            mStatusTv.setText("蓝牙连接中...");
        } else if (status == BLE.STATE_CONNECTED) {
            mStatusTv.setText("蓝牙已连接");
            mStatusTv.setBackgroundColor(Color.BLUE);
        }
    }

    /**
     * Also writes the flag back to BleService, so the delayed read in onLogined shows the last
     * state displayed here.
     */
    void onRealTimeSyncChanged(boolean opened) {
        mRealTimeSyncTv.setVisibility(View.VISIBLE);
        if (opened) {
            mRealTimeSyncTv.setText("实时同步已打开");
            mRealTimeSyncTv.setBackgroundColor(Color.BLUE);
        } else {
            mRealTimeSyncTv.setText("实时同步未打开");
            mRealTimeSyncTv.setBackgroundColor(Color.RED);
        }
        BleService.setRealTimeSyncOpened(opened);
    }
}
