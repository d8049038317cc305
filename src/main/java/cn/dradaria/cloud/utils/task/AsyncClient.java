/*
 * Runs submitted tasks one at a time, in order, on a private single-thread pool that close shuts
 * down and the next submit recreates.
 */
package cn.dradaria.cloud.utils.task;

public class AsyncClient {

	private final NBExecutor mNBExecutor;
	
	public AsyncClient() {
		mNBExecutor = NBExecutor.newSinglePool();
	}

	protected void summitTask(Runnable runnable) {
		mNBExecutor.execute(runnable);
	}
	
	public void close() {
		mNBExecutor.shutdown();
	}
}
