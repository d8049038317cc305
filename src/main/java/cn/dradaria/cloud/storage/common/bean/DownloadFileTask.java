/*
 * Builds a download task whose source is the cloud path and whose target is the local path.
 */
package cn.dradaria.cloud.storage.common.bean;

public class DownloadFileTask extends FileTransferTask{

    public DownloadFileTask(String cloudPath, String localPath, boolean isDir, UpDownloadPolicy uPolicy) {
        super(cloudPath, localPath, isDir, uPolicy, TYPE_TASK_DOWNLOAD);
    }

}
