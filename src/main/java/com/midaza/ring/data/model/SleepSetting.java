/*
 * Database row marking one sleep start or end time of a day, stored through BaseSqliteOpenHelper.
 */
package com.midaza.ring.data.model;

import com.midaza.abc.data.db.Property;

/**
 * 睡眠设定：某天某分钟进入或退出睡眠
 */
public class SleepSetting {
    /**
     * Declared TYPE_FOR_ID, so values() never writes it and queries fill it from the table.
     */
    @Property(type = Property.TYPE_FOR_ID)
    private int id;
    // 日期（当天0点的毫秒数）
    @Property
    private long date;
    // 当天0点起的分钟数
    @Property
    private int minutes;
    // 0：退出睡眠, 1：进入睡眠
    @Property
    private int mode;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getModeStr() {
        // Values other than 0 and 1 show the unknown-mode text.
        return mode == 1 ? "进入睡眠" : (mode == 0 ? "退出睡眠" : "未知Mode");
    }
}
