/*
 * Binds to an Android service on demand and hands its converted interface to callers on worker
 * threads. getService starts bindService with the handler's intent, then waits on mLock for up to
 * five seconds until the connection callback stores the converted service and wakes it. mService
 * and mBound are guarded by mLock and shared between caller threads and the callbacks. disconnect
 * clears both and unbinds, so the next getService binds afresh, and connection events are
 * forwarded to the status monitor.
 */
package cn.dradaria.cloud.utils.ipcclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.LogUtil;

final class ConnectionManagerIml<T> implements ConnectionManager<T> {

	private final Context mContext;
	private final IServiceHandler<T> mServiceHandler;
	private final Object mLock = new Object();
	private final StatuMonitor<T> mStatuMonitor;
	private T mService;
	/**
	 * True once bindService succeeded, even before the service connects, so disconnect still
	 * unbinds a pending binding.
	 */
	private boolean mBound;

	ConnectionManagerIml(Context context, IServiceHandler<T> serviceHandler, StatuMonitor<T> statuMonitor) {
		// The application context keeps the binding independent of any shorter-lived component
		// passed in.
		mContext = context.getApplicationContext();
		mServiceHandler = serviceHandler;
		mStatuMonitor = statuMonitor;
	}
	
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears and unbinds first, so the monitor sees no stale service and the next
			// getService starts a new binding.
			disconnect();
			mStatuMonitor.onServiceDisconnected();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (mLock) {
				mService = mServiceHandler.onTransact(service);
				mStatuMonitor.onServiceConnected(mService);
				// Wakes any thread waiting in synchronizedLock; the store happens under the same
				// lock, so the woken thread sees the new value.
				mLock.notifyAll();
			}
		}
	};

	private boolean bindService() {
		final Intent intent = mServiceHandler.onServiceIntent();
		LogUtil.d_tag1("ConnectionManager", "bindService intent:" + (intent != null ? intent.toString() : "intent is null"));
		// A null intent counts as a failed bind, so no wait happens and getService throws
		// RemoteException.
		return intent != null && mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindService() {
		// Exceptions from unbinding are printed and dropped so disconnect still resets both
		// fields.
		try {
			mContext.unbindService(mServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void disconnect() {
		synchronized (mLock) {
			if (mService != null || mBound) {
				unbindService();
				mService = null;
				mBound = false;
			}
		}
	}
	
	private void synchronizedLock() throws InterruptedException {
		if (mService == null) {
			synchronized (mLock) {
				// Checked again under the lock so a thread that was waiting for the lock does not
				// bind a second time.
				if (mService == null) {
					if (bindService()) {
						mBound = true;
						// wait releases mLock so onServiceConnected can take it and store the
						// service; it returns on notifyAll or after 5000 ms, whichever comes
						// first.
						mLock.wait(5000);
					}
				}
			}
		}
	}

	@Override
	public final T getService() throws RemoteException {
		// Connection callbacks are delivered on the main thread, so waiting there would block the
		// very callback that ends the wait.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("can not be called from main thread");
		}
		try {
			synchronizedLock();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the method then falls through to the null check and
			// throws RemoteException if no service arrived.
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		T service = mService;
		// Null here when the bind failed or the 5000 ms wait elapsed, for example when the service
		// starts slowly.
		if (service == null) {
			throw new RemoteException("can't get service");
		}
		return service;
	}
	
	
	@Override
	public void close() {
		disconnect();
	}
}
