/*
 * Opens one SQLite database per user, named from the current user's id plus "_private.db", and
 * creates the sports, sleep, sleep-setting and alarm tables when the file is first made. The
 * singleton is built when the class loads, so the first getInstance call needs a stored login id;
 * without one UserManager.getUser ends the process.
 */
package com.midaza.ring.data.db;

import android.database.sqlite.SQLiteDatabase;

import com.midaza.abc.data.db.BaseSqliteOpenHelper;
import com.midaza.ring.RingApplication;
import com.midaza.ring.data.UserManager;
import com.midaza.ring.data.model.AlarmInfo;
import com.midaza.ring.data.model.SleepData;
import com.midaza.ring.data.model.SleepSetting;
import com.midaza.ring.data.model.SportsData;

/**
 * 工程的私有数据库管理类，每个用户一个数据库，用于存储私有数据。不可更新。
 */
public class PrivateDbHelper extends BaseSqliteOpenHelper {
    private static PrivateDbHelper instace = new PrivateDbHelper();
    public static PrivateDbHelper getInstance() {
        return instace;
    }

    private PrivateDbHelper() {
        // The file name is fixed at construction, so the process keeps the first user's database
        // even if the user changes later.
        super(RingApplication.getInstance(), UserManager.getInstance().getUser().getId() + "_private.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each class becomes one table through getCreateTableSql, and onCreate runs only when the
        // file is new, so an added model gets no table in an existing database.
        @SuppressWarnings("all")
        Class[] clazzs = {SportsData.class, SleepData.class, SleepSetting.class, AlarmInfo.class};
        for (Class clazz : clazzs) {
            db.execSQL(getCreateTableSql(clazz));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
