/*
 * Lists the ids of the device's users through the system UserManager.
 */
package zte.com.cn.filer.DB;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MultiUser {
    private UserManager mUserManager = null;
    Context mContext;
    public MultiUser(Context ctx) {
        mContext = ctx;
        mUserManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
    }

    /**
     * Returns an empty list when the user service is unavailable, otherwise one id per user in the
     * order getUsers returns them.
     */
    public List<Integer> getUserIdList() {
        List<Integer> userIdList = new ArrayList<Integer>();
        if (mUserManager == null) {
            return userIdList;
        }

        List<UserInfo> userinfoArray = mUserManager.getUsers();
        for (UserInfo user : userinfoArray) {
            Log.d("MultiUser", "multi-user user.id = " + user.id);
            userIdList.add(user.id);
        }
        return userIdList;
    }
}
