/*
 * Executor wrapper that creates its ThreadPoolExecutor lazily and replaces it whenever the old one
 * has been shut down, so an instance stays usable after shutdown. All instance methods are
 * synchronized, so replacing the pool and the queue operations do not interleave. Shared pools
 * live in a lazily initialized holder, while newSinglePool makes a private one-thread instance on
 * each call.
 */
package cn.dradaria.cloud.utils.task;

import cn.dradaria.cloud.utils.LogUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NBExecutor implements Executor {

	/**
	 * Null until the first execute; replaced by init after shutdown.
	 */
	private ThreadPoolExecutor mPool;
	private long mKeepAliveTime;
	private int mCorePoolSize;
	private int mMaximumPoolSize;

	private NBExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
		mCorePoolSize = corePoolSize;
		mMaximumPoolSize = maximumPoolSize;
		mKeepAliveTime = keepAliveTime;
	}

	/**
     * Executes the given command on the pool, recreating the pool if it
     * has been shut down. A null command is ignored.
     *
     * @param command the runnable task
     */
	@Override
	public synchronized void execute(Runnable command) {
		if (command == null) {
            if(LogUtil.DEBUG){
				LogUtil.e("execute Runnable is null");
			}
			return;
		}
		// isTerminating is true between shutdown and termination, so any stage of shutdown leads
		// to a fresh pool rather than a rejected task.
		if(mPool == null || mPool.isShutdown() || mPool.isTerminated() || mPool.isTerminating()){
			init();
		}
		mPool.execute(command);
	}

	private void init() {
		// Because the queue is unbounded, the pool stays at its core size, e.g. 3 threads for the
		// short pool, and extra tasks wait in the queue instead of adding threads up to the
		// maximum; keep-alive is in milliseconds and applies only to threads above the core size.
		mPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, mKeepAliveTime, TimeUnit.MILLISECONDS,
	                new LinkedBlockingQueue(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
	}
	
	public synchronized void cancel(Runnable r) {
		// Acts unless the pool is null or fully terminated; only tasks still queued can be
		// removed, not ones already running.
		if(mPool != null && !(mPool.isShutdown() && !mPool.isTerminating()))
			mPool.getQueue().remove(r);
	}
	
	/**
	 * Reports whether r is still waiting in the queue; tasks that have started or finished are not
	 * found.
	 */
	public synchronized boolean contains(Runnable r) {
		if(!(mPool == null || (mPool.isShutdown() && !mPool.isTerminating())))
			return mPool.getQueue().contains(r);
		return false;
	}
	
	public synchronized void shutdown() {
		// shutdownNow interrupts running tasks and drops queued ones; the next execute builds a
		// new pool.
		if(mPool != null && !(mPool.isShutdown() && !mPool.isTerminating()))
			mPool.shutdownNow();
	}

	public static NBExecutor getDownloadPool() {
		return InnerClass.sDownloadPool;
	}

	public static NBExecutor getLongPool() {
		return InnerClass.sLongPool;
	}

	public static NBExecutor getShortPool() {
		return InnerClass.sShortPool;
	}

	public static NBExecutor getImageDownloadPool() {
		return InnerClass.sImageDownloadPool;
	}

	public static NBExecutor getSinglePool() {
		return InnerClass.sSinglePool;
	}

	/**
	 * Unlike getSinglePool, returns a new instance on each call.
	 */
	public static NBExecutor newSinglePool() {
		return new NBExecutor(1, 1, 5L);
	}

	/**
	 * Holder class: all five shared pools are created together on first use of any getter, and
	 * each getter returns the same instance every time.
	 */
	private static class InnerClass {
		static NBExecutor sDownloadPool = new NBExecutor(2, 3, 5L);
		static NBExecutor sLongPool = new NBExecutor(6, 7, 5L);
		static NBExecutor sShortPool = new NBExecutor(3, 4, 5L);
		static NBExecutor sImageDownloadPool = new NBExecutor(3, 4, 5L);
		static NBExecutor sSinglePool = new NBExecutor(1, 1, 5L);
	}
}
