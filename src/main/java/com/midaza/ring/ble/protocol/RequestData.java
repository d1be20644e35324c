/*
 * Builds the requests the phone sends to the ring. Each method encodes its arguments into a value
 * array and wraps it as a single L2Packet.Item under a protocol key, with 0 as the second
 * argument. That item goes into an L2Packet whose header names the command type, and the result
 * goes into an L1Packet built with new L1Header(0, 0). unBindRing instead returns the bytes
 * produced by L1Header.mergePayload. The methods share no state beyond the log tag, so they may be
 * called in any order, and every method except unBindRing writes a log line through ALogger.e.
 */
package com.midaza.ring.ble.protocol;

import com.midaza.abc.log.debug.ALogger;
import com.midaza.ring.ble.model.L1Header;
import com.midaza.ring.ble.model.L1Packet;
import com.midaza.ring.ble.model.L2Packet;
import com.midaza.ring.ble.utils.Utils;
import com.midaza.ring.data.model.AlarmInfo;

import java.util.ArrayList;
import java.util.List;

public class RequestData {

    /**
     * Log tag for every ALogger.e call in this class.
     */
    static final String TAG = "RequestData";

    /**
     * 解绑指环
     */
    public static byte[] unBindRing() {

        //2 l2Packet
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        // The unbind request carries no value bytes.
        items.add(new L2Packet.Item(Protocol.KEY_BIND_UNBIND, 0, null));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_BIND, 0), items);

        //3 L1
        L1Header l1Header = new L1Header(0, 0);

        // Returns raw bytes rather than an L1Packet, unlike the other builders.
        return l1Header.mergePayload(l2Packet);
    }

    /**
     * 绑定指环
     */
    public static L1Packet bindRing(String userId) {
        // The limit counts the id's bytes in the platform default charset, as getBytes() encodes
        // it. Unused tail bytes stay zero, so the payload is always 32 bytes.
        if (userId == null || userId.getBytes().length > 32) {
            throw new IllegalArgumentException("userId is null or length error");
        }
        byte[] values = new byte[32];
        byte[] temp = userId.getBytes();
        System.arraycopy(temp, 0, values, 0, temp.length);
        //2 l2Packet
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        items.add(new L2Packet.Item(Protocol.KEY_BIND_BIND_REQ, 0, values));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_BIND, 0), items);
        //3 L1
        ALogger.e(TAG, "绑定");
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }


    /**
     * 登录
     */
    public static L1Packet login(String userId) {
        // The same default-charset byte limit and zero padding to 32 bytes as bindRing.
        if (userId == null || userId.getBytes().length > 32) {
            throw new IllegalArgumentException("userId is null or length error");
        }
        byte[] values = new byte[32];
        byte[] temp = userId.getBytes();
        System.arraycopy(temp, 0, values, 0, temp.length);
        //2 l2Packet
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        items.add(new L2Packet.Item(Protocol.KEY_BIND_LOGIN_REQ, 0, values));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_BIND, 0), items);
        //3 L1
        ALogger.e(TAG, "登录：" + userId);
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }


    /**
     * 时间设置
     */
    public static L1Packet setTime(byte[] timeInfo) {

        //2 l2Packet
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        // timeInfo is sent exactly as given; its layout is left to the caller.
        items.add(new L2Packet.Item(Protocol.KEY_SETUP_TIME, 0, timeInfo));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_SETUP, 0), items);

        //3 L1
        ALogger.e(TAG, "设置时间");
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }


    /**
     * 设置闹钟
     */
    public static L1Packet setAlarm(List<AlarmInfo> alarms) {
        // A null list throws NullPointerException here; more than ALARM_MAX_COUNT alarms are
        // rejected.
        if (alarms.size() > Protocol.ALARM_MAX_COUNT) {
            throw new IllegalArgumentException("alarm max count is " + Protocol.ALARM_MAX_COUNT + ", current is " + alarms.size());
        }
        //2 l2Packet
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();

        // Exactly 5 bytes are copied from each AlarmInfo.toBytes(), which must return at least
        // that many. Alarm i lands at 5*i, so 3 alarms fill bytes 0, 5 and 10 of a 15-byte value,
        // and an empty list sends a zero-length value.
        byte[] values = new byte[alarms.size() * 5];
        int pos = 5;
        for (int i = 0; i < alarms.size(); i++) {
            System.arraycopy(alarms.get(i).toBytes(), 0, values, pos * i, 5);
        }
        items.add(new L2Packet.Item(Protocol.KEY_SETUP_ALARM, 0, values));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_SETUP, 0), items);

        //3 L1
        ALogger.e(TAG, "设置闹钟:" + alarms.size() + "个");
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }


    /**
     * 获取闹钟列表
     */
    public static L1Packet getAlarmList() {
        //2 l2Packet
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        items.add(new L2Packet.Item(Protocol.KEY_SETUP_ALARM_LIST_REQ, 0, null));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_SETUP, 0), items);

        //3 L1
        ALogger.e(TAG, "获取闹钟列表");
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }


    /**
     * 设置Profile
     *
     * @param sex     性别 0-女，1-男
     * @param age     年龄 0~127岁
     * @param stature 身高(cm)
     * @param weight  体重(kg)
     * @param reserve 保留位
     */
    public static L1Packet setProfile(int sex, int age, float stature, float weight, int reserve) {
        byte[] values = new byte[32];
        // Only the first 4 of the 32 bytes are filled: sex in bit 7 and age in bits 0–6 of byte 0;
        // height in half centimetres as 9 bits (byte 1 and bit 7 of byte 2); weight in half
        // kilograms as 10 bits (bits 0–6 of byte 2 and bits 5–7 of byte 3); reserve in bits 0–4 of
        // byte 3. Nothing is range-checked, so the inputs must fit these widths.
        values[0] = (byte) ((sex << 7) | age);
        values[1] = (byte) ((int) (stature * 2) >> 1);
        // Example: 175.5 cm doubles to 351, so byte 1 is 175 and bit 7 of byte 2 is 1. 70 kg
        // doubles to 140, so the low bits of byte 2 are 17 and byte 3 is 4 << 5 = 128 plus
        // reserve. Fractions below half a unit are dropped by the int cast.
        values[2] = (byte) ((((int) (stature * 2) & 1) << 7) | ((int) (weight * 2) >> 3));
        values[3] = (byte) ((((int) ((weight * 2)) & 7) << 5) | (reserve));

        //2 l2Packet
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        items.add(new L2Packet.Item(Protocol.KEY_SETUP_USER_PROFILE, 0, values));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_SETUP, 0), items);

        //3 L1
        ALogger.e(TAG, "设置Profile：" + (sex == 0 ? "女" : "男") + "," + age + "岁," + stature + "cm," + weight + "kg");
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }


    /**
     * 防丢设置
     *
     * @param lv ANTI_LOST_LV_NOT-0（取消防丢）, ANTI_LOST_LV_MIDDLE-1（中级）, ANTI_LOST_LV_HIGH-2（高级）
     */
    public static L1Packet setAntiLost(int lv) {
        // Only the three levels are accepted; any other value throws IllegalArgumentException.
        if (lv != Protocol.ANTI_LOST_LV_NOT && lv != Protocol.ANTI_LOST_LV_MIDDLE && lv != Protocol.ANTI_LOST_LV_HIGH) {
            throw new IllegalArgumentException("lv error!");
        }
        //2 l2Packet
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        byte[] values = new byte[1];
        values[0] = (byte) lv;
        items.add(new L2Packet.Item(Protocol.KEY_SETUP_ANTI_LOST, 0, values));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_SETUP, 0), items);

        //3 L1
        ALogger.e(TAG, "设置防丢：" + (lv == 0 ? "无" : (lv == 1 ? "中级" : "高级")));
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }


    /**
     * 设置目标步数
     *
     * @param step 目前最大值为0xFFFFFFFF
     */
    public static L1Packet setTargetStep(int step) {

        if (step > Utils.maxValue(32)) {
            throw new IllegalArgumentException("step max value is:" + Utils.maxValue(32));
        }
        byte[] values = new byte[4];
        // The value is written high byte first, and each cast keeps the low 8 bits of the shifted
        // value. Example: 10000 (0x2710) becomes 00 00 27 10.
        values[0] = (byte) (step >> 24);
        values[1] = (byte) (step >> 16);
        values[2] = (byte) (step >> 8);
        values[3] = (byte) (step & 0xff);

        //2 l2Packet
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        items.add(new L2Packet.Item(Protocol.KEY_SETUP_STEP_GOAL, 0, values));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_SETUP, 0), items);

        //3 L1
        ALogger.e(TAG, "设置目标步数");
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }


    /**
     * 来电提醒
     *
     * @param key 0x01-来电提醒,0x02-接听通知,0x03-拒接通知
     * @param tel 电话号码
     */
    public static L1Packet callRemind(int key, String tel) {
        //2 l2Packet
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        // The key is not validated. tel is encoded in the default charset, and a null tel gives a
        // null value. The log treats key 1 as a call alert, key 2 as answered and any other key as
        // rejected.
        items.add(new L2Packet.Item(key, 0, tel == null ? null : tel.getBytes()));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_REMIND, 0), items);

        //3 L1
        ALogger.e(TAG, "来电" + (key == 1 ? "提醒" : (key == 2 ? "接听" : "拒接")));
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }


    /**
     * 短信提醒
     *
     * @param tel 电话号码
     */
    public static L1Packet smsRemind(String tel) {
        //2 l2Packet
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        items.add(new L2Packet.Item(Protocol.KEY_REMIND_SMS, 0, tel == null ? null : tel.getBytes()));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_REMIND, 0), items);

        //3 L1
        ALogger.e(TAG, "短信提醒");
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }


    /**
     * 获取运动数据
     */
    public static L1Packet getSportsData() {
        //2 l2Packet
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        // Builds the same packet as getSleepData; only the log text differs.
        items.add(new L2Packet.Item(Protocol.KEY_SPORTS_DATA_REQ, 0, null));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_SPORTS_DATA, 0), items);

        //3 L1
        ALogger.e(TAG, "获取运动数据");
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }


    /**
     * 获取睡眠数据
     */
    public static L1Packet getSleepData() {
        //2 l2Packet
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        items.add(new L2Packet.Item(Protocol.KEY_SPORTS_DATA_REQ, 0, null));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_SPORTS_DATA, 0), items);

        //3 L1
        ALogger.e(TAG, "获取睡眠数据");
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }


    /**
     * 实时模式同步数据开关
     *
     * @param isOpen true 开启  false 关闭
     */
    public static L1Packet switchRealTimeSync(boolean isOpen) {
        //2 l2Packet
        byte[] values = new byte[1];
        // One byte: 1 turns real-time sync on and 0 turns it off.
        if (isOpen) {
            values[0] = 0x01;
        } else {
            values[0] = 0x00;
        }
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        items.add(new L2Packet.Item(Protocol.KEY_SPORTS_DATA_SETUP_REAL_TIME_SYNC, 0, values));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_SPORTS_DATA, 0), items);

        //3 L1
        ALogger.e(TAG, (isOpen ? "开启" : "关闭") + "时时同步数据");
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }


    /**
     * 同步当天运动状态
     *
     * @param step     步数
     * @param distance 距离
     * @param cal      卡路里
     */
    public static L1Packet setTodaySportsStatus(int step, int distance, int cal) {
        //2 l2Packet
        byte[] values = new byte[12];
        int[] ints = {step, distance, cal};
        for (int i = 0; i < 12; i++) {
            // i / 4 picks the int and 24 - (i % 4) * 8 picks its byte, high byte first. Example: i
            // = 5 takes distance >> 16, and step 5000 (0x1388) fills bytes 0–3 as 00 00 13 88.
            values[i] = (byte) (ints[i / 4] >> (24 - i % 4 * 8));
        }
        List<L2Packet.Item> items = new ArrayList<L2Packet.Item>();
        items.add(new L2Packet.Item(Protocol.KEY_SPORTS_DATA_SYNC_TODAY_SPORTS_STATUS, 0, values));
        L2Packet l2Packet = new L2Packet(new L2Packet.Header(Protocol.CMD_SPORTS_DATA, 0), items);


        //3 L1
        ALogger.e(TAG, "同步当天运动状态");
        return new L1Packet(new L1Header(0, 0), l2Packet);
    }
}
