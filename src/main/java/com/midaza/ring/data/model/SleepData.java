/*
 * Database row for one sleep mode sample, stored through BaseSqliteOpenHelper by its Property
 * fields.
 */
package com.midaza.ring.data.model;

import com.midaza.abc.data.db.Property;

/**
 * 睡眠数据：某天某分钟起的睡眠模式
 */
public class SleepData {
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
    // 1：深睡, 2：浅睡, 3：非睡眠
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
        // Any mode other than 1 or 2 shows the non-sleep text.
        return mode == 1 ? "深睡眠" : (mode == 2 ? "浅睡眠" : "未进入睡眠");
    }
}
