/*
 * Manages the single shared "public.db", which holds only the User table that UserManager reads
 * the signed-in user from; the singleton is created when the class loads.
 */
package com.midaza.ring.data.db;

import android.database.sqlite.SQLiteDatabase;

import com.midaza.abc.data.db.BaseSqliteOpenHelper;
import com.midaza.ring.RingApplication;
import com.midaza.ring.data.model.User;

/**
 * 工程的公共数据库管理类，数据库仅一个，存储公用数据。
 */
public class PublicDbHelper extends BaseSqliteOpenHelper {
    private static PublicDbHelper instance = new PublicDbHelper();
    public static PublicDbHelper getInstance() {
        return instance;
    }

    private PublicDbHelper() {
        super(RingApplication.getInstance(), "public.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file does not yet exist, so a model added to this array has
        // no table in an existing database.
        @SuppressWarnings("all")
        Class[] clazzs = {User.class};
        for (Class clazz : clazzs) {
            db.execSQL(getCreateTableSql(clazz));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
