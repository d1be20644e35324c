/*
 * Database row of one day's step, distance and calorie totals for one movement mode, stored
 * through BaseSqliteOpenHelper by its Property fields.
 */
package com.midaza.ring.data.model;

import com.midaza.abc.data.db.Property;

/**
 * 运动数据：每天每种模式一行
 */
public class SportsData {
    /**
     * TYPE_FOR_ID keeps it out of values(), so saving never writes it.
     */
    @Property(type = Property.TYPE_FOR_ID)
    private int id;
    // 日期（当天0点的毫秒数）
    @Property
    private long date;
    // 运动模式 0-慢走 1-快走 2-跑步
    @Property
    private int mode;
    @Property
    private int step;
    // 米
    @Property
    private int distance;
    // 千分之一卡
    @Property
    private int calory;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Returns thousandths as stored: 1500 stands for 1.5 of the unit.
     */
    public int getCalory() {
        return calory;
    }

    public void setCalory(int calory) {
        this.calory = calory;
    }

    public String getModeStr() {
        // Any mode outside 0 to 2, negative ones included, shows the unknown-mode text.
        return mode == 0 ? "慢走" : (mode == 1 ? "快走" : (mode == 2 ? "跑步" : "未知Mode"));
    }
}
