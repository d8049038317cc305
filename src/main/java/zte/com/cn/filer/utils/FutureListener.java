package zte.com.cn.filer.utils;

/**
 * Functional interface for receiving a callback when a future's result is
 * available.
 */
public interface FutureListener<T> {

    /**
     * Invoked when the future is done.
     *
     * @param future
     *            the future
     */
    void onFutureDone(Future<T> future);
}
