package zte.com.cn.filer.utils;

/**
 * The handle of a job submitted to {@link ThreadPool}.
 */
public interface Future<T> {

    /**
     * Asks the job to stop. The job sees it through {@link ThreadPool.JobContext#isCancelled()}.
     */
    void cancel();

    /**
     * Waits until the job has finished and returns what it returned (null when it failed).
     */
    T get();
}
