/*
 * Constants shared by the phone and the ring: layer header sizes, command types, per-command keys,
 * setting levels and limits, mode codes and the L1 magic byte. A message is addressed by a command
 * type plus a key, and key values repeat across commands: 0x01 is the bind request under CMD_BIND,
 * the time setting under CMD_SETUP and the data query under CMD_SPORTS_DATA. A key therefore means
 * something only together with its command. RequestData pairs each key with its command when it
 * builds requests.
 */
package com.midaza.ring.ble.protocol;

/**
 * 通讯协议(设备与手机之间的协议)
 */
public interface Protocol {

    public static final int VERSION = 0x00;

    /*-------------------------------------------------分割-----------------------------------------------------*/

    /**
     * Header长度
     */
    public static final int L1_HEADER_SIZE = 8;

    /**
     * 帧头长度
     */
    public static final int L2_HEADER_SIZE = 2;

    /**
     * 命令类型：OTA升级
     */
    public static final int CMD_DFU = 0x01;

    /**
     * 命令类型：设置
     */
    public static final int CMD_SETUP = 0x02;

    /**
     * 命令类型：绑定/登录
     */
    public static final int CMD_BIND = 0x03;

    /**
     * 命令类型：通知/提醒
     */
    public static final int CMD_REMIND = 0x04;

    /**
     * 命令类型：运动数据
     */
    public static final int CMD_SPORTS_DATA = 0x05;

    /**
     * 命令类型：工厂测试
     */
    public static final int CMD_FACTORY_TEST = 0x06;

    /**
     * 命令类型：控制
     */
    public static final int CMD_CONTROL = 0x07;

    /**
     * 命令类型：Dump stack
     */
    public static final int CMD_DUMP_STACK = 0x08;

    /**
     * 命令类型：Test flash read
     */
    public static final int CMD_TEST_FLASH_READ = 0x09;

    /*------------------------------------------------------分割-----------------------------------------------------------*/
    //通知/提醒命令
    public static final int KEY_REMIND_CALL_NOTIFICATION = 0x01;//来电提醒
    /**
     * callRemind passes its key argument straight into the L2 item, so these three values are the
     * ones it expects; smsRemind uses KEY_REMIND_SMS itself.
     */
    public static final int KEY_REMIND_CALL_NOTIFICATION_ANSWER = 0x02;//通知来电已接听
    public static final int KEY_REMIND_CALL_NOTIFICATION_REJECT = 0x03;//通知来电已拒接
    public static final int KEY_REMIND_SMS = 0x04;//短信提醒

    //运动数据命令
    public static final int KEY_SPORTS_DATA_REQ = 0x01;//运动数据查询
    /**
     * Keys under CMD_SPORTS_DATA; getSportsData and getSleepData both send KEY_SPORTS_DATA_REQ.
     */
    public static final int KEY_SPORTS_DATA_SPORTS_RET = 0x02;//返回运动数据
    public static final int KEY_SPORTS_DATA_SLEEP_RET = 0x03;//返回睡眠数据
    public static final int KEY_SPORTS_DATA_SLEEP_SET_RET = 0x05;//配置睡眠模式返回
    /**
     * Declared out of numeric order; the values in this group are still distinct.
     */
    public static final int KEY_SPORTS_DATA_MORE_FLAG = 0x04;//继续发送
    public static final int KEY_SPORTS_DATA_SETUP_REAL_TIME_SYNC = 0x06;//开始/停止实时模式同步数据
    public static final int KEY_SPORTS_DATA_SYNC_HISTORY_DATA_START = 0x07;//开始同步历史数据
    public static final int KEY_SPORTS_DATA_SYNC_HISTORY_DATA_END = 0x08;//结束同步历史数据
    public static final int KEY_SPORTS_DATA_SYNC_TODAY_SPORTS_STATUS = 0x09;//同步当天运动状态
    public static final int KEY_SPORTS_DATA_SYNC_LAST_TIME_SPORTS_STATUS = 0x0A;//同步上次运动状态


    //设置
    public static final int KEY_SETUP_TIME = 0x01;//设置时间
    /**
     * These keys and the 0x10 and 0x2x setup keys below all travel under CMD_SETUP, and their
     * values do not overlap.
     */
    public static final int KEY_SETUP_ALARM = 0x02;//设置闹钟
    public static final int KEY_SETUP_ALARM_LIST_REQ = 0x03;//获取闹钟列表请求
    public static final int KEY_SETUP_ALARM_LIST_RET = 0x04;//获取闹钟列表返回
    public static final int KEY_SETUP_STEP_GOAL = 0x05;//设置目标步数

    //绑定/登录
    public static final int KEY_BIND_BIND_REQ = 0x01;//绑定请求
    /**
     * bindRing and login send a 32-byte zero-padded user id under their request keys.
     */
    public static final int KEY_BIND_LOGIN_REQ = 0x03;//登录请求
    public static final int KEY_BIND_LOGIN_RET = 0x04;//登录返回
    public static final int KEY_BIND_SUPER_BIND = 0x06;//令牌盗取

    public static final int KEY_BIND_BIND_RET = 0x02;//绑定返回
    /**
     * unBindRing sends this key with no value bytes.
     */
    public static final int KEY_BIND_UNBIND = 0x05;//解绑

    /*-------------------------------------------------分割-----------------------------------------------------*/

    public static final int KEY_SETUP_USER_PROFILE = 0x10;//个人信息设置
    public static final int KEY_SETUP_ANTI_LOST = 0x20;//防丢设置
    public static final int KEY_SETUP_SITTING_WARN = 0x21;//久坐提醒
    public static final int KEY_SETUP_LEFT_RIGHT_HAND = 0x22;//使用左右手
    public static final int KEY_SETUP_MOBILE_OS = 0x23;//手机系统设置
    public static final int KEY_SETUP_CALL_NOTIFICATION_TEL_LIST = 0x24;//通知白名单
    public static final int KEY_SETUP_CALL_NOTIFICATION_SWITCH = 0x25;//通知开关设置


    /**
     * 防丢提醒级别
     */
    public static final int ANTI_LOST_LV_NOT = 0;//关闭
    /**
     * setAntiLost rejects any level other than these three and sends the level as one byte.
     */
    public static final int ANTI_LOST_LV_MIDDLE = 1;//中级
    public static final int ANTI_LOST_LV_HIGH = 2;//高级

    /**
     * 闹钟最大支持设置数
     */
    public static final int ALARM_MAX_COUNT = 8;

    /**
     * 运动模式  0-slow  1-fast  2-RUN
     */
    public final static int SPORTS_MODE_SLOW = 0;
    /**
     * All three codes fit the 2-bit mode field of a P_SportsData item.
     */
    public final static int SPORTS_MODE_FAST = 1;
    public final static int SPORTS_MODE_RUN = 2;

    /*-------------------------------------------------分割-----------------------------------------------------*/

    /**
     * L1 HEADER
     */
    public static final int L1_HEADER_MAGIC = 0xAB;

    /*-------------------------------------------------分割-----------------------------------------------------*/

    /**
     * 睡眠模式 0x01-深睡，0x02-浅睡，0x03-非睡眠
     */
    public static final int SLEEP_MODE_DEEP_SLEEP = 0x01;
    public static final int SLEEP_MODE_SHALLOW_SLEEP = 0x02;
    public static final int SLEEP_MODE_NOT_SLEEP = 0x03;

    /**
     * 睡眠配置模式 0x00-退出，0x01-进入
     */
    public static final int SLEEP_SETTING_MODE_EXIT = 0x00;
    public static final int SLEEP_SETTING_MODE_ENTER = 0x01;
}
