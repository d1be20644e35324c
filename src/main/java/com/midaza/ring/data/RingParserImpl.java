/*
 * Receives decoded ring packets as a command code, a key and a raw payload, and routes each pair
 * to a handler. The handler turns the payload into model objects and publishes them through
 * MessageDispatcher under Message codes. The sports, sleep and sleep-setting handlers write into
 * the per-user private database before publishing, so a listener reacting to the message can read
 * the stored rows. Alarm, bind and login results are dispatched but not stored, and command codes
 * with no handler are logged as warnings and dropped.
 */
package com.midaza.ring.data;

import com.midaza.abc.data.db.Condition;
import com.midaza.abc.data.message.MessageDispatcher;
import com.midaza.abc.log.debug.ALogger;
import com.midaza.abc.utils.DateUtils;
import com.midaza.abc.utils.ToastUtils;
import com.midaza.ring.ble.Message;
import com.midaza.ring.ble.model.P_Header32_1_6_4_5_16;
import com.midaza.ring.ble.model.P_SleepData;
import com.midaza.ring.ble.model.P_SleepSetting;
import com.midaza.ring.ble.model.P_SportsData;
import com.midaza.ring.ble.protocol.ParseException;
import com.midaza.ring.ble.protocol.Protocol;
import com.midaza.ring.ble.utils.RingReceiver;
import com.midaza.ring.ble.utils.Utils;
import com.midaza.ring.data.db.PrivateDbHelper;
import com.midaza.ring.data.model.AlarmInfo;
import com.midaza.ring.data.model.SleepData;
import com.midaza.ring.data.model.SleepSetting;
import com.midaza.ring.data.model.SportsData;

import java.util.ArrayList;
import java.util.List;

/**
 * 指环数据解析处理类
 */
public class RingParserImpl implements RingReceiver.RingParser {
    final static String TAG = "RingParserImpl";

    void toast(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * The command is matched first and the key second; a known command with an unknown key is
     * ignored silently, except under CMD_SPORTS_DATA, which logs it.
     */
    @Override
    public void parse(int cmd, int key, byte[] value) {
        if (cmd == Protocol.CMD_SETUP) {
            // 闹钟相关
            if (key == Protocol.KEY_SETUP_ALARM_LIST_RET) {
                alarmList(value);
            }
        } else if (cmd == Protocol.CMD_BIND) {
            // 登录相关
            if (key == Protocol.KEY_BIND_BIND_RET) {
                bind(value);
            } else if (key == Protocol.KEY_BIND_LOGIN_RET) {
                login(value);
            }
        } else if (cmd == Protocol.CMD_SPORTS_DATA) {
            // 睡眠运动相关
            if (key == Protocol.KEY_SPORTS_DATA_SPORTS_RET) {
                // 运动数据返回
                sportsData(value);
            } else if (key == Protocol.KEY_SPORTS_DATA_SLEEP_RET) {
                // 睡眠数据返回
                sleepData(value);
            } else if (key == Protocol.KEY_SPORTS_DATA_SLEEP_SET_RET) {
                // 睡眠起始时间返回
                sleepSetData(value);
            } else {
                ALogger.w(TAG, "未处理运动数据：key-" + key + " , vlaue-" + Utils.bytes2String(value));
            }
        } else {
            ALogger.w(TAG, "未处理请求包：\n命令-" + cmd + " ,  key-" + key + " , value" + Utils.bytes2String(value));
        }
    }

    /**
     * 闹钟列表获取
     */
    void alarmList(byte[] value) {
        // A null payload is still reported, with null in place of the list, so listeners must
        // handle null as well as an empty list.
        if (value == null) {
            MessageDispatcher.dispatch(Message.CMD_ALARM_LIST, null);
        } else if (value.length % 5 != 0) {
            // A length that is not a whole number of 5-byte records, such as 12, is rejected with
            // a toast and nothing is dispatched.
            toast("闹钟数据异常");
        } else {
            try {
                List<AlarmInfo> list = new ArrayList<>();
                // 每个闹钟占5个字节
                for(int i = 0; i <= value.length - 5; i += 5) {
                    // Each record is copied into its own array because AlarmInfo.parse reads
                    // indexes 0 to 4; a 15-byte payload yields three alarms from offsets 0, 5 and
                    // 10, and a zero-length payload dispatches an empty list.
                    byte[] alarmBytes = new byte[5];
                    System.arraycopy(value, i, alarmBytes, 0, 5);
                    list.add(AlarmInfo.parse(alarmBytes));
                }
                MessageDispatcher.dispatch(Message.CMD_ALARM_LIST, list);
            } catch (Exception e) {
                // If any record fails to parse, the whole list is dropped and none of the alarms
                // already parsed are dispatched.
                ALogger.e(TAG, e);
                toast("闹钟数据解析异常");
            }
        }
    }


    /**
     * 绑定处理
     * 原数据：00
     * 00：成功；其他：失败
     */
    void bind(byte[] value) {
        try {
            // Only a first byte of 0 counts as success; a null or empty payload throws inside the
            // try, so a toast is shown and no CMD_BIND_RET is dispatched.
            if (value[0] == 0) {
                MessageDispatcher.dispatch(Message.CMD_BIND_RET, true);
            } else {
                MessageDispatcher.dispatch(Message.CMD_BIND_RET, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            toast("绑定失败:" + e.getMessage());
        }
    }

    /**
     * 登录返回
     * 原数据：00
     * 00：成功；其他：失败
     */
    void login(byte[] value) {
        try {
            // Same rule as bind: first byte 0 is success, and a missing first byte ends in a toast
            // with no CMD_LOGIN_RET sent.
            if (value[0] == 0) {
                MessageDispatcher.dispatch(Message.CMD_LOGIN_RET, true);
            } else {
                MessageDispatcher.dispatch(Message.CMD_LOGIN_RET,false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            toast("登录失败:" + e.getMessage());
        }
    }

    /**
     * 运动数据处理
     */
    void sportsData(byte[] value) {
        try {
            // ParseException is the only exception handled here; anything else thrown while
            // querying or writing propagates to the caller of parse.
            P_SportsData pSportsData = new P_SportsData(value);
            List<P_SportsData.Item> items = pSportsData.getItems();
            if(!Utils.isEmpty(items)) {
                P_SportsData.Header header = pSportsData.getHeader();
                // The header holds the year as an offset from 2000, so a header value n becomes
                // year 2000 + n; every item in the packet shares this one date.
                long date = DateUtils.ymd2long(header.getDateYear() + 2000 , header.getDateMonth(), header.getDateDay());

                for(P_SportsData.Item item : items) {
                    SportsData sportsData = PrivateDbHelper.getInstance().query(SportsData.class,
                            new Condition().equal("date",date).and().equal("mode", item.getMode()));
                    if(sportsData == null) {
                        sportsData = new SportsData();
                        sportsData.setDate(date);
                        sportsData.setStep(item.getStepCount());
                        sportsData.setMode(item.getMode());
                        sportsData.setDistance(item.getDistance());
                        sportsData.setCalory(item.getCalory());
                    } else {
                        // An existing row is added to, not overwritten: a stored 300 steps plus an
                        // item of 200 becomes 500, so the same packet delivered twice is counted
                        // twice.
                        sportsData.setStep(sportsData.getStep() + item.getStepCount());
                        sportsData.setDistance(sportsData.getDistance() + item.getDistance());
                        sportsData.setCalory(sportsData.getCalory() + item.getCalory());
                    }

                    // The same date and mode condition is passed to replace so it targets the row
                    // just read, and listeners get one CMD_SPORTS_DATA message per item carrying
                    // the running totals.
                    PrivateDbHelper.getInstance().replace(sportsData,
                            new Condition().equal("date",date).and().equal("mode", item.getMode()));
                    MessageDispatcher.dispatch(Message.CMD_SPORTS_DATA, sportsData);
                }
            }
        }catch (ParseException e) {
            e.printStackTrace();
            toast("运动数据获取异常");
        }
    }

    /**
     * 睡眠数据返回
     */
    void sleepData(byte[] value) {
        try {
            P_SleepData pSleepData = new P_SleepData(value);
            List<P_SleepData.Item> items = pSleepData.getItems();
            if(!Utils.isEmpty(items)) {
                P_Header32_1_6_4_5_16 header = pSleepData.getHeader();
                long date = DateUtils.ymd2long(header.getDateYear() + 2000 , header.getDateMonth(), header.getDateDay());

                for(P_SleepData.Item item : items) {
                    SleepData sleepData = new SleepData();
                    sleepData.setDate(date);
                    int minutes = item.getMinutes();
                    // When the packet date equals DateUtils.getCurrYmd(), entries whose minute
                    // value exceeds DateUtils.getCurrMinutes() are logged and skipped; entries for
                    // any other date are all kept.
                    if(date == DateUtils.getCurrYmd() && minutes > DateUtils.getCurrMinutes()) {
                        ALogger.w(TAG, "minutes > currMinutes，ignored!");
                        continue;
                    }
                    sleepData.setMinutes(minutes);
                    sleepData.setMode(item.getMode());

                    // Sleep rows are keyed by date and minutes, so an entry for an already stored
                    // minute is written through that same condition; a failed write is only logged
                    // and the loop goes on.
                    boolean suc = PrivateDbHelper.getInstance().replace(sleepData,
                            new Condition().equal("date",date).and().equal("minutes",minutes));
                    if(!suc) {
                        ALogger.w(TAG, "睡眠数据插入数据库失败");
                    }
                }
                // One CMD_SLEEP_DATA message with no payload follows the whole batch, so listeners
                // must reload from the database; it is sent even if every entry was skipped, but
                // not when the item list is empty.
                MessageDispatcher.dispatch(Message.CMD_SLEEP_DATA);
            } else {
                ALogger.w(null, "睡眠数据为空");
            }
        }catch (ParseException e) {
            e.printStackTrace();
            toast("睡眠数据获取异常");
        }
    }

    /**
     * 睡眠设定返回
     */
    void sleepSetData(byte[] value) {
        try {
                P_SleepSetting setting = new P_SleepSetting(value);
            List<P_SleepSetting.Item> items = setting.getItems();
                if(!Utils.isEmpty(items)) {
                    // Only the first item is used; any further items in the packet are ignored.
                    P_SleepSetting.Item item = items.get(0);
                    SleepSetting sleepSetting = new SleepSetting();
                    sleepSetting.setDate(DateUtils.ymd2long(setting.getHeader().getDateYear() + 2000,
                            setting.getHeader().getDateMonth(), setting.getHeader().getDateDay()));
                    sleepSetting.setMinutes(item.getMinutes());
                    sleepSetting.setMode(item.getMode());

                    // Stored before it is dispatched, and with no condition passed to replace,
                    // unlike the keyed writes for sports and sleep rows.
                    PrivateDbHelper.getInstance().replace(sleepSetting, null);
                    MessageDispatcher.dispatch(Message.CMD_SLEEP_SETTING, sleepSetting);
                }
        }catch (ParseException e) {
            e.printStackTrace();
            toast("睡眠设定返回异常");
        }
    }
}
