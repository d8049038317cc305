/*
 * Client base that owns a connection manager and a single-thread executor for background work. The
 * client passes itself as the status monitor, so subclasses can override the empty connection
 * callbacks. getService blocks a worker thread until the service connects. close tears down both
 * the executor and the binding.
 */
package cn.dradaria.cloud.utils.ipcclient;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import cn.dradaria.cloud.utils.task.NBExecutor;

import java.io.Closeable;

public class IPCClient<T> implements StatuMonitor<T>, Closeable {

	private final ConnectionManager<T> mConnManager;
	private final NBExecutor mNBExecutor;

	public IPCClient(Context context, IServiceHandler<T> serviceHandler) {
		mConnManager = new ConnectionManagerIml<T>(context, serviceHandler, this);
		mNBExecutor = NBExecutor.newSinglePool();
	}

	final ConnectionManager<T> getConnectionManager() {
		return mConnManager;
	}
	
	public void connect() {
		try {
			// Blocks for up to five seconds and must run off the main thread; a failed connect is
			// only printed.
			mConnManager.getService();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public final T getService() throws RemoteException {
		return mConnManager.getService();
	}
	
	public void onRemoteExceptionOccurred(Exception e) {
		Log.e("IPCClient", "remote service exception, closing service");
		// Dropping the binding makes the next getService bind again.
		mConnManager.close();
		e.printStackTrace();
	}

	@Override
	public void onServiceConnected(T iInterface) {
		
	}

	@Override
	public void onServiceDisconnected() {
		
	}
	
	@Override
	public void close() {
		// shutdown interrupts running tasks and discards queued ones; a later summitTask creates a
		// new pool.
		mNBExecutor.shutdown();
		mConnManager.close();
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Unbinds if the client is collected without close having been called.
		mConnManager.close();
		super.finalize();
	}
	
	protected void summitTask(Runnable runnable) {
		mNBExecutor.execute(runnable);
	}
}
