/*
 * Defines the command ids passed to MessageDispatcher for Bluetooth, link, bind, login and
 * ring-data events. Listeners register for each id, so every value must differ from all the
 * others; the numbers' order and gaps carry no meaning.
 */
package com.midaza.ring.ble;

public class Message {

    /**
     * 蓝牙开启
     */
    public static final int CMD_BLUETOOTH_OPENED = 97;
    /**
     * 蓝牙关闭
     */
    public static final int CMD_BLUETOOTH_CLOSED = 98;
    /**
     * 蓝牙连接可用
     */
    public static final int CMD_BLE_ENABLED = 99;
    /**
     * 蓝牙连接状态改变
     */
    public static final int CMD_BLE_CONN_STATE_CHANGED = 100;
    /**
     * 蓝牙不可连接
     */
    public static final int CMD_BLE_CAN_NOT_CONN_WHEN_CONNING = 101;
    /**
     * 蓝牙绑定开始
     */
    public static final int CMD_BIND_START = 202;
    /**
     * 可以读写
     */
    public static final int CMD_BLE_READ_WRITE_ENABLED = 200;
    /**
     * 绑定返回
     */
    public static final int CMD_BIND_RET = 201;
    /**
     * 登录返回
     */
    public static final int CMD_LOGIN_RET = 204;
    /**
     * 日运动信息
     */
    public static final int CMD_SPORTS_DATA = 205;
    /**
     * 睡眠信息
     */
    public static final int CMD_SLEEP_DATA = 206;
    /**
     * These three ids are not handled by BleService.
     */
    public static final int CMD_REAL_TIME_SYNC_CHANGED = 207;
    public static final int CMD_TARGET_STEP_CHANGED = 208;
    public static final int CMD_USER_CHANGED = 209;
    /**
     * 闹钟列表
     */
    public static final int CMD_ALARM_LIST = 210;
    /**
     * 睡眠设置
     */
    public static final int CMD_SLEEP_SETTING = 2061;

}
