/*
 * Central publisher running on its own handler thread. sendEvent queues messages there, and each
 * one is fanned out as a separate copy to every registered subscriber's postEvent. Add-subscriber
 * and remove-subscriber codes are handled by the bus instead of being broadcast, and removal also
 * passes the message to the removed subscriber so it can shut itself down. Events sent before the
 * looper is ready are held in a list and flushed once the handler exists; the list is then set to
 * null, which marks the bus as ready.
 */
package zte.com.cn.filer.cloud.eventbus;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBusMgr extends HandlerThread implements IEventBusContract.IPublisher {
	private static final String TAG = "FileManager:[EventBusMgr]";
	private CopyOnWriteArrayList<IEventBusContract.ISubscriber> mSubscribers = new CopyOnWriteArrayList<IEventBusContract.ISubscriber>();
	private Handler mHandle;
	private ArrayList<Message> mEarlyMsgs = new ArrayList<Message>();
	private final Object mEarlyLock = new Object();

	public EventBusMgr(String name) {
		super(name);
		start();
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		mHandle = new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == EventCodeContract.EVENT_BUS_ADD_SUBSCRIBER) {
					IEventBusContract.ISubscriber subscriber = (IEventBusContract.ISubscriber) msg.obj;
					register(subscriber);
				} else if (msg.what == EventCodeContract.EVENT_BUS_REMOVE_SUBSCRIBER) {
					IEventBusContract.ISubscriber subscriber = (IEventBusContract.ISubscriber) msg.obj;
					unregister(subscriber);

					// obj is set again to the subscriber so that BaseSubscriber's this == msg.obj
					// check matches.
					Message cmdMsg = Message.obtain(msg);
					cmdMsg.obj = subscriber;
					if (subscriber != null) {
						subscriber.postEvent(cmdMsg);
					}
				} else {
					try {
						for (int i = 0; i < mSubscribers.size(); i++) {
							IEventBusContract.ISubscriber subscriber = mSubscribers.get(i);
							// Each subscriber gets its own copy, so no two subscribers share a
							// Message.
							Message message = Message.obtain(msg);
							if (subscriber != null) {
								subscriber.postEvent(message);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};

		synchronized (mEarlyLock) {
			if (mEarlyMsgs != null) {
				for (int i = 0; i < mEarlyMsgs.size(); i++) {
					mHandle.sendMessage(mEarlyMsgs.get(i));
				}
				mEarlyMsgs.clear();
				mEarlyMsgs = null;
			}
		}
	}

	@Override
	public boolean sendEvent(Message msg, long delay) {
		// Returns false when the message is only buffered; it is still delivered once the looper
		// starts, but with any delay ignored.
		synchronized (mEarlyLock) {
			if (mEarlyMsgs == null) {
				mHandle.sendMessageDelayed(msg, delay);
				return true;
			} else {
				mEarlyMsgs.add(msg);
			}
		}
		return false;
	}

	@Override
	public boolean register(IEventBusContract.ISubscriber subscriber) {
		if (mSubscribers != null && subscriber != null) {
			synchronized (mSubscribers) {
				mSubscribers.add(subscriber);
			}

			return true;
		}

		return false;
	}

	@Override
	public boolean unregister(IEventBusContract.ISubscriber subscriber) {
		if (mSubscribers != null && subscriber != null) {
			synchronized (mSubscribers) {
				mSubscribers.remove(subscriber);
			}

			return true;
		}

		return false;
	}

}
