package cn.dradaria.cloud.utils;

/**
 * Result of one storage request: either onComplete with the result bean or onException with the
 * error code and message that the service reported.
 */
public interface SimpleListener<T> {
    void onComplete(T result);

    void onException(int code, String msg);
}
