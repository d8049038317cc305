/*
 * Builds a FileTransferTask from a local source path and a remote directory, passing the fixed
 * value 1 as its last argument.
 */
package cn.dradaria.cloud.storage.common.bean;

public class UploadFileTask extends FileTransferTask {
    public UploadFileTask(String srcFilePath, String desRemoteFileDir, boolean isOverrideLocalFile, UpDownloadPolicy upDownloadPolicy) {
        super(srcFilePath, desRemoteFileDir, isOverrideLocalFile, upDownloadPolicy, 1);
    }
}
