/*
 * Runs the phone's side of the ring link. It builds one shared BLE object in onCreate and answers
 * dispatcher messages so that each connection logs in, and a failed login starts binding. Calls,
 * SMS and adapter on/off changes are turned into reminder packets or dispatcher messages. The
 * static methods all work through sBle and sUserId, so they only succeed while a created service
 * holds sBle. A caller first connects with a user id, then a CMD_BLE_READ_WRITE_ENABLED message
 * triggers login with that id.
 */
package com.midaza.ring.ble;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.log.debug.ALogger;
import com.midaza.abc.utils.DateUtils;
import com.midaza.abc.utils.ToastUtils;
import com.midaza.ring.RingApplication;
import com.midaza.ring.ble.model.L1Packet;
import com.midaza.ring.ble.protocol.Protocol;
import com.midaza.ring.ble.protocol.RequestData;
import com.midaza.ring.ble.utils.RingReceiver;

public class BleService extends Service implements MessageDispatcher.MessageListener {
    static final String TAG = "BleService";

    /**
     * Shared by every static method; it stays null before onCreate, when the BLE constructor
     * throws, and after onDestroy, and each static method checks for that.
     */
    private static BLE sBle;
    /**
     * Lets the call-state listener skip its first callback, which only reports the current state
     * and not a real change.
     */
    private boolean mPhoneStateFirst = true;
    private boolean mReceiversRegistered;
    /**
     * Becomes true once the ring confirms login, either through a login result or a successful
     * bind acknowledgement; any change of the connection state, and onDestroy, clear it.
     */
    private static boolean sIsLogined = false;
    /**
     * Set only when a connect call succeeds and used as the account in the login and bind packets;
     * reConnect refuses to run while it is empty.
     */
    private static String sUserId;
    /**
     * Only stored and read through the static accessors; nothing in this service acts on it.
     */
    private static boolean sRealTimeSyncOpened;
    /**
     * The same array drives registration in onCreate and removal in onDestroy, so both always
     * cover the same set of commands.
     */
    int[] mCmds = new int[]{
            Message.CMD_BLE_CAN_NOT_CONN_WHEN_CONNING,
            Message.CMD_BLE_CONN_STATE_CHANGED,
            Message.CMD_BLE_READ_WRITE_ENABLED,
            Message.CMD_BIND_RET,
            Message.CMD_LOGIN_RET
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // An IllegalStateException from the BLE constructor or from the first dispatch ends the
        // service before any receiver or phone listener is registered.
        try {
            // 初始化BLE对象
            sBle = new BLE(getApplicationContext());
            // 注册接收消息
            for (int cmd : mCmds) {
                MessageDispatcher.addListener(cmd, this);
            }
            MessageDispatcher.dispatch(Message.CMD_BLE_ENABLED);
        } catch (IllegalStateException e) {
            // mReceiversRegistered stays false here, which tells onDestroy not to unregister
            // receivers that were never added.
            stopSelf();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // 注册来电事件
        TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // 注册短信事件
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mSmsReceiver, intentFilter);
        // 注册蓝牙开关事件
        IntentFilter blueFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBluetoothStateReceiver, blueFilter);
        mReceiversRegistered = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册消息
        for (int cmd : mCmds) {
            MessageDispatcher.removeListener(cmd, this);
        }
        // 释放BLE
        if (sBle != null) {
            sBle.release();
            sBle = null;
        }
        sUserId = null;
        sIsLogined = false;
        // The listeners were removed above, so this disconnected notice reaches only the app's
        // other listeners and not this service.
        MessageDispatcher.dispatch(Message.CMD_BLE_CONN_STATE_CHANGED, BLE.STATE_DISCONNECTED);
        // 取消注册来电事件
        TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // The receivers were registered only when onCreate made BLE.
        if (mReceiversRegistered) {
            // 取消注册短信事件
            unregisterReceiver(mSmsReceiver);
            // 注销蓝牙开关事件
            unregisterReceiver(mBluetoothStateReceiver);
        }
        ALogger.d(TAG, "onDestory");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Drives the handshake: read/write enabled sends a login; a failed login sends a bind request;
     * a successful bind sends a login again, this time with an ack listener. Casting msg to
     * boolean means senders of the bind and login results must pass a Boolean.
     */
    @Override
    public void onMessage(int cmd, Object msg) {
        if (cmd == Message.CMD_BLE_CAN_NOT_CONN_WHEN_CONNING) {
            ToastUtils.showToast("当前正在连接中，请先断开连接");

        } else if (cmd == Message.CMD_BLE_CONN_STATE_CHANGED) {
            // A new or lost link has no login yet.
            sIsLogined = false;

        } else if (cmd == Message.CMD_BLE_READ_WRITE_ENABLED) {
            // 登录
            request(RequestData.login(sUserId));

        } else if (cmd == Message.CMD_BIND_RET) {
            boolean bindRet = (boolean) msg;
            if (bindRet) {
                // 登录
                request(RequestData.login(sUserId).setAckListener(new RingReceiver.AckListener() {
                    @Override
                    public void onAck(boolean success) {
                        if (success) {
                            MessageDispatcher.dispatch(Message.CMD_LOGIN_RET, true);
                            sIsLogined = true;
                        }
                    }
                }));

            } else {
                ToastUtils.showToast("绑定失败");
            }

        } else if (cmd == Message.CMD_LOGIN_RET) {
            boolean loginRet = (boolean) msg;
            if (!loginRet) {
                // 绑定
                if(request(RequestData.bindRing(sUserId))) {
                    ToastUtils.showToast("按下设备按钮，确定绑定。");
                    MessageDispatcher.dispatch(Message.CMD_BIND_START);
                }
            } else {
                sIsLogined = true;
            }
        }
    }

    public static void startService() {
        Intent service = new Intent(RingApplication.getInstance(), BleService.class);
        RingApplication.getInstance().startService(service);
    }

    public static void stopService() {
        Intent service = new Intent(RingApplication.getInstance(), BleService.class);
        RingApplication.getInstance().stopService(service);
    }

    /**
     * 蓝牙状态
     */
    public static int getBluetoothState() {
        // Returns -1 as a "not started" marker so callers can tell it apart from the BLE states.
        if (sBle == null) {
            ALogger.w(TAG, "BleService not started!BLE is null!");
            return -1;
        }
        return sBle.getState();
    }

    /**
     * 是否已登录
     */
    public static boolean isLogined() {
        return sIsLogined;
    }

    /**
     * 是否打开了实时同步
     */
    public static boolean isRealTimeSyncOpened() {
        return sRealTimeSyncOpened;
    }

    /**
     * 打开关闭实时同步
     */
    public static void setRealTimeSyncOpened(boolean opened) {
        sRealTimeSyncOpened = opened;
    }

    /**
     * 根据蓝牙地址连接
     */
    public static boolean connect(String previousAddress, RingReceiver.RingParser parser, String userId) {
        // The parser and user id are stored only when sBle accepts the connection, so a failed
        // attempt keeps the previous user id.
        boolean success = false;
        if (sBle == null) {
            ToastUtils.showToast("connect:BLE not init");
        } else if (sBle.connect(previousAddress)) {
            sBle.getReceiver().setRingParser(parser);
            sUserId = userId;
            success = true;
        }
        return success;
    }

    /**
     * 连接蓝牙设备
     */
    public static boolean connect(BluetoothDevice device, RingReceiver.RingParser parser, String userId) {
        boolean success = false;
        if (sBle == null) {
            ToastUtils.showToast("connect:BLE not init");
        } else if (sBle.connect(device)) {
            sBle.getReceiver().setRingParser(parser);
            sUserId = userId;
            success = true;
        }
        return success;
    }

    /**
     * Unlike connect, it keeps the current parser and user id and needs a user id left by an
     * earlier successful connect.
     */
    public static boolean reConnect(BluetoothDevice device){
        boolean reConnect = false;
        if (sBle == null) {
            ToastUtils.showToast("connect:BLE not init");
        } else if(TextUtils.isEmpty(sUserId)){
            ToastUtils.showToast("不可重连");
        } else {
            reConnect = sBle.connect(device);
        }
        return reConnect;
    }

    /**
     * 断开与设备的连接
     */
    public static void disconnect() {
        if (sBle != null) {
            sBle.disconnect();
        }
    }

    /**
     * 发送请求
     */
    public static boolean request(L1Packet packet) {
        // True only when the packet was queued. It is false when the service isn't running or when
        // addSendTask throws IllegalStateException, which is logged and swallowed.
        boolean queueSuccess = false;
        if (sBle == null) {
            ToastUtils.showToast("request:BLE not init");
        } else {
            try {
                queueSuccess = sBle.addSendTask(packet);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return queueSuccess;
    }

    // 电话状态监听
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (mPhoneStateFirst) {//首次会回调一次TelephonyManager.CALL_STATE_IDLE
                mPhoneStateFirst = false;
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {// 电话挂断
                request(RequestData.callRemind(Protocol.KEY_REMIND_CALL_NOTIFICATION_REJECT, incomingNumber));
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {// 接通电话
                request(RequestData.callRemind(Protocol.KEY_REMIND_CALL_NOTIFICATION_ANSWER, incomingNumber));
            } else if (state == TelephonyManager.CALL_STATE_RINGING) {// 有电话打来
                request(RequestData.callRemind(Protocol.KEY_REMIND_CALL_NOTIFICATION, incomingNumber));
            }
        }
    };

    // 短信收取广播
    private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object[] pdus = (Object[]) bundle.get("pdus");

                    // Builds one SmsMessage for each PDU in the broadcast, and the loop below only
                    // logs each part.
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < messages.length; i++) {
                        byte[] pdu = (byte[]) pdus[i];
                        messages[i] = SmsMessage.createFromPdu(pdu);
                    }
                    // The reminder carries the last part's sender, or an empty string if the
                    // broadcast held no parts.
                    String sender = "";

                    for (SmsMessage message : messages) {
                        long time = message.getTimestampMillis();
                        sender = message.getOriginatingAddress();
                        String body = message.getMessageBody();

                        ALogger
                                .d(TAG, DateUtils.long2Str(time, DateUtils.YMDHMSS) + '\n' + sender + '\n' + body);
                    }

                    // Sent once per broadcast, not once per PDU.
                    request(RequestData.smsRemind(sender));
                }
            }
        }
    };

    // 监听蓝牙开关状态
    private BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Only the fully on and fully off states are passed on; the turning states and the
                // -1 default are ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_ON) {
                    MessageDispatcher.dispatch(Message.CMD_BLUETOOTH_OPENED);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    MessageDispatcher.dispatch(Message.CMD_BLUETOOTH_CLOSED);
                }
            }
        }
    };


    /**
     * 获取当前此Service对象是否存在
     */
    public static boolean isRunning() {
        // Finds the service by matching this process id and the class name among the running
        // services.
        ActivityManager manager = (ActivityManager) RingApplication.getInstance().getSystemService(
            Context.ACTIVITY_SERVICE);
        // Only the first 300 running services are checked.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(300)) {
            if (service.pid == android.os.Process.myPid()
                && service.service.getClassName().equals(BleService.class.getName())) {
                return true;
            }
        }
        return false;
    }


}
