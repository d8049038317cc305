package cn.dradaria.cloud.utils;

/**
 * Progress of transfer tasks. status is one of the FileTransferTask.STATE_TASK_ codes or a
 * negative error code.
 */
public interface ProgressListener<T> {
    void onStatus(int status, long progress, long total, T task);

    void onException(int code, String msg);

    /**
     * Wanted interval between two progress reports, in milliseconds; 0 leaves it to the service.
     */
    long progressInterval();
}
