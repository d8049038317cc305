/*
 * Gives the app one shared thread pool, created on first use and created again after release shut
 * it down. The pool keeps 16 core threads and grows to at most 32, with a 10-second keep-alive and
 * a queue with no size limit. Tasks run through addExecuteTask, or through submit, which returns a
 * Future.
 */
package zte.com.cn.filer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import zte.com.cn.filer.utils.MyThreadFactory;

public class DataLoader {

	private static volatile DataLoader mInstance;
	private ExecutorService pool = null;

	private static final int CORE_POOL_SIZE = 16;
	private static final int MAX_POOL_SIZE = 32;
	private static final int KEEP_ALIVE_TIME = 10;
	private BlockingQueue<Runnable> mWorkQueue;

	private void initPool() {
		// The pool is rebuilt with a new queue when it is null or shut down, so calls made after
		// release still work.
		if (pool == null || pool.isShutdown()) {

			mWorkQueue = new LinkedBlockingDeque<Runnable>();
			pool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
					KEEP_ALIVE_TIME, TimeUnit.SECONDS, mWorkQueue,
					new MyThreadFactory("dataLoaderThread"));
		}
	}

	public static DataLoader getInstance() {
		if (mInstance == null) {
			synchronized (DataLoader.class) {
				if (mInstance == null)
					mInstance = new DataLoader();
			}
		}
		return mInstance;
	}

	public synchronized void release() {
		if (pool != null) {
			// shutdownNow interrupts running tasks and drops queued ones; the next task added
			// builds a new pool.
			pool.shutdownNow();
			pool = null;
		}
	}

	public void clear() {
		// Drops only the tasks still waiting in the queue; tasks already running keep going.
		if (mWorkQueue != null) {
			mWorkQueue.clear();
		}
	}

	public synchronized void addExecuteTask(Runnable runnable) {
		initPool();
		if (runnable != null) {
			pool.execute(runnable);
		}
	}

	public synchronized Future submit(Callable runnable) {
		initPool();
		return pool.submit(runnable);
	}

	@Override
	public boolean equals(Object other) {
		return super.equals(other);
	}
}
