/*
 * Holds the signed-in user for the process: the eager singleton loads the User row on first
 * request, using the last logged-in id kept in SpUtils, and caches it.
 */
package com.midaza.ring.data;

import android.text.TextUtils;

import com.midaza.abc.data.db.Condition;
import com.midaza.abc.log.debug.ALogger;
import com.midaza.ring.data.db.PublicDbHelper;
import com.midaza.ring.data.model.User;
import com.midaza.ring.data.sp.SpUtils;

public class UserManager {
    final static String TAG = "UserManager";
    private static UserManager instace = new UserManager();
    public static UserManager getInstance() {
        return instace;
    }

    private User mUser;

    public User getUser() {
        // If the query returns null, mUser stays null and the next call queries again.
        if(mUser == null) {
            String id = SpUtils.sp.getString(SpUtils.STRING_LAST_LOGINED_USER_ID, null);
            // With no stored id, preferences are cleared and the process ends via System.exit.
            if(TextUtils.isEmpty(id)) {
                ALogger.e(TAG, "sp.id is empty!");
                SpUtils.clearWhenExit();
                System.exit(0);
            } else {
                mUser = PublicDbHelper.getInstance().query(User.class,new Condition().equal("id", id));
            }
        }
        return mUser;
    }
}
