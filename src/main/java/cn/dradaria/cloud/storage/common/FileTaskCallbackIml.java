/*
 * Adapts a ProgressListener to the binder callback, so a remote service calling this stub reaches
 * the listener. Progress interval queries, status updates and errors are forwarded unchanged, with
 * onFileTaskStatus mapped to onStatus. The constructor rejects a null listener.
 */
package cn.dradaria.cloud.storage.common;

import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.utils.ProgressListener;

import java.util.Objects;

public class FileTaskCallbackIml extends IFileTaskCallback.Stub {
    private ProgressListener<FileTransferTask> mFileTaskListener;

    public FileTaskCallbackIml(ProgressListener<FileTransferTask> listener) {
        mFileTaskListener = Objects.requireNonNull(listener);
    }

    @Override
    public long progressInterval() {
        return mFileTaskListener.progressInterval();
    }

    @Override
    public void onFileTaskStatus(int type, long progress, long total, FileTransferTask task) {
        mFileTaskListener.onStatus(type, progress, total, task);
    }

    @Override
    public void onException(int code, String msg) {
        mFileTaskListener.onException(code, msg);
    }
}
