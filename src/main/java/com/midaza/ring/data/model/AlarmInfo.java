/*
 * Models one ring alarm that is stored as a table row and converted to and from the ring's 5-byte
 * record. toBytes and parse pack and unpack the same 40-bit layout, high bit first: date, hour,
 * minute, id, a reserve field and seven weekday flags. equals and list lookups compare by id
 * alone, while equalsValue compares the fields the ring echoes back, and isDifferent uses both to
 * compare a sent list with the returned one. localStatus is kept only locally and is not in the
 * byte record.
 */
package com.midaza.ring.data.model;

import com.midaza.abc.data.db.Property;
import com.midaza.abc.utils.DateUtils;
import com.midaza.ring.ble.utils.Utils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 闹钟数据类
 */
public class AlarmInfo {
    // 有效闹钟（未删除）
    public static final int STATUS_VALID = 0;
    // 无效闹钟（已删除）
    public static final int STATUS_INVALID = 1;

    /**
     * Only 3 bits of the id go into the record, so ids must stay within 0 to 7 to survive a
     * toBytes and parse round trip.
     */
    @Property(primaryKey = true)
    private int id;
    /**
     * toBytes reads this as epoch milliseconds and keeps only its year, month and day.
     */
    @Property
    private long date;
    @Property
    private int hour;
    @Property
    private int minute;
    // bit值，代表周日~周一：0111 1111
    @Property
    private int dayFlags;
    /**
     * Takes 4 bits in the record: three at the end of byte 3 and one at the top of byte 4.
     */
    @Property
    private int reserve;
    // 本地状态：0有效闹钟; 1无效闹钟
    @Property
    private int localStatus;

    @Override
    public boolean equals(Object o) {
        // Equality is by id only, so indexOf in isDifferent finds the alarm with the same id
        // whatever its time or flags.
        if(o instanceof AlarmInfo) {
            AlarmInfo info = (AlarmInfo) o;
            return id == info.getId();
        } else {
            return false;
        }
    }

    /**
     * Compares every field carried in the byte record except id, which equals has already matched;
     * localStatus is left out.
     */
    public boolean equalsValue(AlarmInfo info) {
        return date == info.getDate()
                && hour == info.getHour()
                && minute == info.getMinute()
                && dayFlags == info.getDayFlags()
                && reserve == info.getReserve();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getDayFlags() {
        return dayFlags;
    }

    public void setDayFlags(int dayFlags) {
        this.dayFlags = dayFlags;
    }

    public int getReserve() {
        return reserve;
    }

    public void setReserve(int reserve) {
        this.reserve = reserve;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    /**
     * 根据week设置是否重复（从右到左0~6: 周日~周一）
     */
    public void setRepeat(int week, boolean isRepeat) {
        // Setting ORs in the bit 2^(7 - week), and clearing ANDs with that bit XORed against
        // Utils.maxValue(7); for example, week 3 sets 16.
        if (isRepeat) {
            dayFlags = dayFlags | (int) Math.pow(2, (7 - week));
        } else {
            dayFlags = dayFlags & (((int) Math.pow(2, (7 - week))) ^ Utils.maxValue(7));
        }
    }

    /**
     * 根据week(1~7)判断是否重复
     */
    public boolean isRepeat(int week) {
        // Week 1 maps to the highest of the seven flag bits (64) and week 7 to the lowest (1);
        // week 3 tests 16.
        if(week < 1|| week > 7) {
            throw new IllegalArgumentException("week must be [1~7]");
        }
        return (dayFlags & (int) Math.pow(2, (7 - week))) != 0;
    }

    /**
     * 获取重复的值，如： 周一 周三 周五 周日
     */
    public String getRepeatValue() {
        // Labels are appended from week 1 to week 7, each with a leading space, and an alarm with
        // no flags gives an empty string.
        StringBuilder sb = new StringBuilder();
        if(isRepeat(1)) sb.append(" 周一");
        if(isRepeat(2)) sb.append(" 周二");
        if(isRepeat(3)) sb.append(" 周三");
        if(isRepeat(4)) sb.append(" 周四");
        if(isRepeat(5)) sb.append(" 周五");
        if(isRepeat(6)) sb.append(" 周六");
        if(isRepeat(7)) sb.append(" 周日");

        return sb.toString();
    }

    /**
     * 将对象转换为byte数组给指环
     */
    public byte[] toBytes() {
        // The year is stored as its offset from 2000 in 6 bits, so only offsets 0 to 63 fit. Month
        // (4 bits), day (5) and hour (5) straddle byte boundaries, with their high bits at the end
        // of one byte and their low bits at the start of the next.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        byte[] bits = new byte[5];
        bits[0] = (byte) (year << 2 | (month >> 2)); // 从左往右数，6位年，2位月
        bits[1] = (byte) (((month & 0x3) << 6) | (day << 1) | (hour >> 4)); // 2位月，5位日，1位小时（24进制）
        bits[2] = (byte) (((hour & 0xF) << 4) | (minute >> 2)); // 4位小时（24进制），4位分钟（60进制）
        bits[3] = (byte) ((minute & 0x3) << 6 | (id << 3) | (reserve >> 1)); // 2位分钟，3位ID，3位保留字节
        // dayFlags is ORed in without a mask, so it must stay below 128 to leave the reserve bit
        // intact.
        bits[4] = (byte) (((reserve & 0x1) << 7) | (dayFlags)); // 1位保留字节，7位dayFlags
        return bits;
    }

    /**
     * 将指环发送回来的byte数组转换为对象
     */
    public static AlarmInfo parse(byte[] bits) {
        // Java bytes are signed and right shifts sign-extend, so each field is masked after
        // shifting, and byte 0 is masked with 0xFF first. For month 11, byte 0 ends in binary 10
        // and byte 1 starts with 11, giving (2 << 2) | 3 = 11.
        int year = ((bits[0] & 0xFF) >> 2) + 2000;
        int month = ((bits[0] & 0x3) << 2) | ((bits[1] >> 6) & 0x3);
        int day = (bits[1] >> 1) & Utils.maxValue(5);
        int hour = ((bits[1] & 0x1) << 4) | ((bits[2] >> 4) & 0xF);
        int min = ((bits[2] & Utils.maxValue(4)) << 2) | ((bits[3] >> 6) & 0x3);
        int id = (bits[3] >> 3) & Utils.maxValue(3);
        int reserve = ((bits[3] & Utils.maxValue(3)) << 1)| ((bits[4] >> 7) & 1);
        int dayFlags = bits[4] & Utils.maxValue(7);

        AlarmInfo info = new AlarmInfo();
        info.setId(id);
        info.setDate(DateUtils.ymd2long(year, month, day));
        info.setHour(hour);
        info.setMinute(min);
        info.setDayFlags(dayFlags);
        info.setReserve(reserve);
        return info;
    }

    /**
     * 判断两个list内的值是否一致（指环更新时，原数据和返回值需要对比）
     * true:不一致
     * false:一致
     */
    public static boolean isDifferent(List<AlarmInfo> list1, List<AlarmInfo> list2) {
        // Returns true when the sizes differ, when an alarm in list1 has no id match in list2, or
        // when a matched pair fails equalsValue; two empty lists give false. With duplicate ids,
        // indexOf compares only against the first match.
        if(Utils.getSize(list1) == Utils.getSize(list2)) {
            if(!Utils.isEmpty(list1)) {
                for(AlarmInfo info1 : list1) {
                    int index = list2.indexOf(info1);
                    if(index == -1) return true;
                    AlarmInfo info2 = list2.get(index);
                    if(!info1.equalsValue(info2)) return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }
}
