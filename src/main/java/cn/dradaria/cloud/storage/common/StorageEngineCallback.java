/*
 * Adapts the engine's binder callback to a SimpleListener. Every result method, such as onLogin or
 * onGetQuota, has an empty body, so results arriving through the stub are dropped unless a
 * subclass overrides the matching method. Only errors reach the listener, through onException.
 */
package cn.dradaria.cloud.storage.common;

import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.List;

public class StorageEngineCallback extends IStorageEngineCallback.Stub {
    /**
     * May be null; onException checks it before each use, so an instance built without a listener
     * ignores errors.
     */
    private final SimpleListener<?> mListener;
    /**
     * The listener's type argument plays no part here, since only its onException is called.
     */
    public StorageEngineCallback(SimpleListener<?> listener){
        mListener = listener;
    }
    /**
     * Like the other result methods below, this does nothing unless overridden; a subclass
     * overrides it to act on the account info delivered.
     */
    @Override
    public void onLogin(PCSAccountInfo info) {

    }

    @Override
    public void onMakeDir(FileInfoRes fileInfoRes) {

    }

    @Override
    public void onGetFileList(ListInfoRes listInfoRes) {

    }

    @Override
    public void onGetFileMeta(MetaRes meta) {

    }

    @Override
    public void onCopyFiles(FromToRes fromToRes) {

    }

    @Override
    public void onTrashFile(SimpleRes simpleRes) {

    }

    @Override
    public void onDeleteFiles(SimpleRes simpleRes) {

    }

    @Override
    public void onRestoreFile(SimpleRes simpleRes) {

    }

    @Override
    public void onClearRecyclebin(SimpleRes simpleRes) {

    }

    @Override
    public void onMoveFiles(FromToRes fromToRes) {

    }

    @Override
    public void onRenameFiles(FromToRes fromToRes) {

    }

    @Override
    public void onAddCloudDownloadTask(CloudDownloadRes cloudDownloadRes) {

    }

    @Override
    public void onCancelCloudDownloadTask(CloudDownloadRes cloudDownloadRes) {

    }

    @Override
    public void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes cloudDownloadQueryStatusRes) {

    }

    @Override
    public void onGetCloudDownloadTaskList(CloudDownloadListRes cloudDownloadListRes) {

    }

    @Override
    public void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes cloudDownloadQueryProgressRes) {

    }

    @Override
    public void onCloudMatch(FileInfoRes fileInfoRes) {

    }

    @Override
    public void onStreamWithMediaType(ListInfoRes listMediaFileRes) {

    }

    @Override
    public void onThumbnail(ThumbnailRes thumbnailRes) {

    }

    @Override
    public void onCheckCloudFilesExit(ListInfoRes listMediaFileRes) {

    }

    @Override
    public void onSearch(ListInfoRes listMediaFileRes) {

    }

    @Override
    public void onGetUserInfo(UserInfoRes userInfoRes) {

    }

    @Override
    public void onGetQuota(QuotaRes quotaRes) {

    }

    @Override
    public void onDiffWithCursor(DiffRes diffRes) {

    }

    @Override
    public void onGetRecyclebinList(RecyclebinListInfoRes recyclebinListInfoRes) {

    }

    /**
     * Receives the task list reported by the engine; the empty body discards it unless a subclass
     * overrides this method.
     */
    @Override
    public void onGetFileTaskListFinished(List<FileTransferTask> tasks) {

    }

    /**
     * Passes the error code and message through unchanged. When the call comes from another
     * process, this runs on a binder thread rather than the main thread, so the listener may need
     * to switch threads.
     */
    @Override
    public void onException(int errCode, String errMsg) {
        if(mListener != null){
            mListener.onException(errCode, errMsg);
        }
    }
}
