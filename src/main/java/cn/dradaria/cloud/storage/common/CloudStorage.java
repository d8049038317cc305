/*
 * Extends the general storage operations with calls to open a transfer page, list a remote
 * directory in full or by page, and report the storage engine's version.
 */
package cn.dradaria.cloud.storage.common;

import android.app.Activity;

import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.utils.SimpleListener;

public interface CloudStorage extends IStorage {
    boolean switchToTransferPage(Activity activity, int position);

    void queryRemoteFileList(String dirPath, String orderBy, String order, SimpleListener<ListInfoRes> simpleListener);

    void queryRemoteFileListByPage(String dirPath, String orderBy, String order, String cursor, int covers, SimpleListener<ListInfoRes> simpleListener);

    int getStorageEngineVersion();

}
