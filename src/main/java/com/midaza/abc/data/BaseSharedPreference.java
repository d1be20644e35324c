/*
 * Wraps one private SharedPreferences file, named at construction, with typed put, get and remove
 * calls; each write opens its own editor and commits it before returning.
 */
package com.midaza.abc.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.midaza.abc.Abc;

/**
 * One SharedPreferences file. It is opened on first use, since instances may be made in static
 * fields before Abc.init runs. Writes are committed at once.
 */
public class BaseSharedPreference {
    private String name;
    private SharedPreferences sp;

    public BaseSharedPreference(String name) {
        this.name = name;
    }

    /**
     * Needs Abc.getContext() to be ready at the first call; later calls reuse the cached instance.
     */
    private SharedPreferences sp() {
        if (sp == null) {
            sp = Abc.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return sp;
    }

    public boolean put(String key, boolean value) {
        // commit writes synchronously and returns false when the write failed.
        return sp().edit().putBoolean(key, value).commit();
    }

    public boolean put(String key, String value) {
        return sp().edit().putString(key, value).commit();
    }

    public boolean put(String key, int value) {
        return sp().edit().putInt(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public boolean remove(String key) {
        return sp().edit().remove(key).commit();
    }
}
