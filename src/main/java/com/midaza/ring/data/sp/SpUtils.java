/*
 * Defines the keys and login helpers for one shared-preference store, "ring.sp", which holds the
 * login flag, the last logged-in user id and the address of the last connected band; everything is
 * static.
 */
package com.midaza.ring.data.sp;

import com.midaza.abc.data.BaseSharedPreference;
import com.midaza.ring.data.model.User;

/**
 * 功能：shared preference配置
 *
 */

public class SpUtils {
    public static BaseSharedPreference sp = new BaseSharedPreference("ring.sp");

    //======================= 手环设置相关 ===========================
    public static final String INT_ANTI_LOST_LV = "anti_lost_lv";

    public static final String STRING_LAST_LOGINED_USER_ID = "last_logined_user_id";//上次登录过的用户id
    public static final String BOOL_IS_LOGINED = "is_login";
    //======================= 蓝牙手环连接相关 ===========================
    public static final String STRING_LAST_CONN_DEVICE_ADDRESS = "last_conn_device_address";//最后一次连接的设备的地址
    public static final String BOOL_STEP_TARGET_CHANGED = "step_target_changed";

    /**
     * Sets the login flag and records the user's id as the last logged-in user; user must not be
     * null.
     */
    public static void saveLoginState(User user) {
        sp.put(BOOL_IS_LOGINED, true);
        sp.put(STRING_LAST_LOGINED_USER_ID, user.getId());
    }

    /**
     * Clears only login state and the saved band address, so the next autoTask in BleConnStatus
     * finds no address and opens device scanning. Other keys, such as the anti-lost level, are
     * kept.
     */
    public static void clearWhenExit() {
        sp.remove(BOOL_IS_LOGINED);
        sp.remove(STRING_LAST_LOGINED_USER_ID);
        sp.remove(STRING_LAST_CONN_DEVICE_ADDRESS);
    }
}
