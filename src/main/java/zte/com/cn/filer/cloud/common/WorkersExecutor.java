/*
 * Runs tasks on one shared thread pool with 3 core threads, up to 10 threads, and a queue of 3
 * slots. When the pool and queue are both full, the task is not failed; it is appended to a list
 * of rejected tasks instead. Each time a task finishes, afterExecute takes one parked task and
 * resubmits it if the queue holds fewer than 3 entries, so parked work drains at most one task per
 * completion. The single instance is created by a holder class the first time getInstance is
 * called.
 */
package zte.com.cn.filer.cloud.common;

import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkersExecutor implements Executor {

	private static final int POOL_SIZE = 3;
	private static final int TIMEOUT = 15;
	private static final int MAX_POOL_SIZE = 10;

	private ThreadPoolExecutor mThreadPoolExecutor;
	private LinkedList<Runnable> mRejectedTasks = new LinkedList<Runnable>();

	WorkersExecutor() {
		mThreadPoolExecutor = new ThreadPoolExecutor(POOL_SIZE, MAX_POOL_SIZE,
				TIMEOUT, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(POOL_SIZE),
				new WorkersFactory()) {
			@Override
			protected void afterExecute(Runnable r, Throwable t) {
				super.afterExecute(r, t);

				// The list is locked because rejection happens on the submitting thread while
				// afterExecute runs on pool threads.
				synchronized (mRejectedTasks) {
					if (mRejectedTasks.size() <= 0) {
						return;
					}
				}

				// Resubmit a previously rejected task once the queue has room
				if (getQueue().size() < POOL_SIZE) {
					Runnable runnable = null;
					synchronized (mRejectedTasks) {
						if (!mRejectedTasks.isEmpty()) {
							runnable = mRejectedTasks.poll();
						}
					}
					if (runnable != null) {
						// This goes back through the pool's execute, so a task rejected again is
						// appended to the end of the list.
						execute(runnable);
					}
				}
			}
		};

		mThreadPoolExecutor
				.setRejectedExecutionHandler(new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable r,
							ThreadPoolExecutor executor) {
						synchronized (mRejectedTasks) {
							mRejectedTasks.add(r);
						}
					}
				});
	}

	public static WorkersExecutor getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final WorkersExecutor INSTANCE = new WorkersExecutor();
	}

	private static class WorkersFactory implements ThreadFactory {
		private int counter = 0;

		@Override
		public Thread newThread(Runnable r) {
			// Threads are named DiskIO_0, DiskIO_1 and so on, in creation order.
			return new Thread(r, "DiskIO_" + counter++);
		}
	}

	@Override
	public void execute(Runnable command) {
		mThreadPoolExecutor.execute(command);
	}

}
