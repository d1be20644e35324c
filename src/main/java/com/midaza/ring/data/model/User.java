/*
 * Database row of one user's profile, keyed by a string id; body data and the step target are kept
 * as numbers, and the Str getters turn sex and birthdate into display text.
 */
package com.midaza.ring.data.model;

import com.midaza.abc.data.db.Property;
import com.midaza.abc.utils.DateUtils;

/**
 * 用户数据类
 */
public class User {
    /**
     * Primary key, so replace with no Condition overwrites the row with the same id instead of
     * adding one.
     */
    @Property(primaryKey = true)
    private String id;
    @Property
    private String username;
    @Property
    private String nickname;
    // 1：男, 2：女
    @Property
    private int sex;
    // 身高 cm
    @Property
    private float stature;
    // 体重 kg
    @Property
    private float weight;
    @Property
    private int targetStep;
    // 生日（毫秒数），0为未设置
    @Property
    private long birthdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSexStr() {
        // Any value other than 1 or 2, including the default 0, gives an empty string.
        return sex == 1 ? "男" : (sex == 2 ? "女" : "");
    }

    /**
     * values() stores it widened to double and queries read it back with getFloat, so precision
     * stays that of a float.
     */
    public float getStature() {
        return stature;
    }

    public void setStature(float stature) {
        this.stature = stature;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    public long getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    /**
     * yyyy-MM-dd, or "" when unset.
     */
    public String getBirthdateStr() {
        return birthdate == 0 ? "" : DateUtils.long2Str(birthdate, "yyyy-MM-dd");
    }
}
