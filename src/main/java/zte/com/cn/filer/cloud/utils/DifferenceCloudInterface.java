/*
 * Provides account checks for the cloud file list screen. getUserInfo asks the storage library for
 * the current user and, when the callback arrives, picks which view the activity builds;
 * getAccount always reports true.
 */
package zte.com.cn.filer.cloud.utils;

import android.text.TextUtils;
import android.util.Log;

import cn.dradaria.cloud.storage.common.CloudStorage;
import cn.dradaria.cloud.storage.common.CloudStorageFactory;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;
import cn.dradaria.cloud.utils.SimpleListener;

import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.cloud.ui.CloudFileListActivity;

public class DifferenceCloudInterface {

    public static final String TAG = "DifferenceCloudInterface";

    public static final boolean IS_NUBIA_CLOUD = false;

    public static boolean getAccount() {
        return true;
    }

    public static void getUserInfo(final CloudFileListActivity cloudFileListActivity) {
        final CloudStorage mCloudStorage = CloudStorageFactory.get(FileMgrAppImpl.getApplication()
                .getAndroidContext());
        // Both callbacks close the storage instance before acting on the result.
        mCloudStorage.getUserInfo(new SimpleListener<UserInfoRes>() {
            @Override
            public void onComplete(UserInfoRes userInfoRes) {
                mCloudStorage.close();
                // A result counts as a cloud user only with a non-empty user id and a positive
                // creation time; any other result leaves the view untouched.
                if (userInfoRes != null && !TextUtils.isEmpty(userInfoRes.getUserId())
                        && userInfoRes.getCreatedAt() > 0) {
                    Log.d(TAG, "getUserInfo is A cloud user");
                    cloudFileListActivity.initCloudView();
                }
            }

            @Override
            public void onException(int i, String s) {
                Log.d(TAG, "GetUserInfo onException i = " + i + " s = " + s);
                mCloudStorage.close();
                // Error -10003 finishes the activity, -10004 shows the local view, and every other
                // code still opens the cloud view.
                if (i == -10003) {
                    cloudFileListActivity.finish();
                } else if (i == -10004) {
                    cloudFileListActivity.initLocalView();
                } else {
                    cloudFileListActivity.initCloudView();
                }
            }
        });
    }

}
