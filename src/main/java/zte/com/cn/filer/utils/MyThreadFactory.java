package zte.com.cn.filer.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of one pool after the pool, e.g. dataLoaderThread-1, dataLoaderThread-2.
 */
public class MyThreadFactory implements ThreadFactory {
    private final String mNamePrefix;
    private final AtomicInteger mCount = new AtomicInteger(1);

    public MyThreadFactory(String namePrefix) {
        mNamePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, mNamePrefix + "-" + mCount.getAndIncrement());
    }
}
