/*
 * Gives each subscriber its own handler thread, started in the constructor, and onEvent runs on
 * that thread for every posted event. Until the thread's looper is ready, postEvent buffers
 * messages in a list, and onLooperPrepared then creates the handler and flushes them in arrival
 * order. A remove-subscriber event whose obj is this instance quits the thread and drops the
 * publisher link. sendEventToEventBus forwards outgoing events to that publisher and does nothing
 * once the link is gone.
 */
package zte.com.cn.filer.cloud.eventbus;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;

public abstract class BaseSubscriber extends HandlerThread implements
		IEventBusContract.ISubscriber {

	private static String TAG = "FileManager:[BaseSubscriber]";

	private ArrayList<Message> mEarlyMsgs = new ArrayList<Message>();
	private IEventBusContract.IPublisher mPublisher;

	private Handler mHandle;

	public BaseSubscriber(String name, int priority, IEventBusContract.IPublisher publisher) {
		super(name, priority);
		mPublisher = publisher;
		start();
	}

	@Override
	public void postEvent(Message msg) {
		if (mHandle != null) {
			if (msg.what == EventCodeContract.EVENT_BUS_REMOVE_SUBSCRIBER) {
				if (this == msg.obj) {
					this.quit();
					mPublisher = null;
					mHandle = null;
				}
			} else {
				// A copy is sent because one Message instance cannot sit in two queues at once.
				Message destMsg = Message.obtain(msg);
				mHandle.sendMessage(destMsg);
			}
		} else {
			// Looper not ready yet: keep the message until the handler exists
			if (msg.what == EventCodeContract.EVENT_BUS_REMOVE_SUBSCRIBER) {
				if (this == msg.obj) {
					this.quit();
					mPublisher = null;
				}
				return;
			}
			// mHandle is checked again under the lock that onLooperPrepared also holds, so a
			// message added during the flush is still sent rather than stranded.
			synchronized (this) {
				mEarlyMsgs.add(msg);
				if (mHandle != null) {
					for (Message message : mEarlyMsgs) {
						mHandle.sendMessage(message);
					}
					mEarlyMsgs.clear();
				}
			}

		}
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();

		synchronized (this) {
			mHandle = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					onEvent(msg);
				}
			};

			if (mEarlyMsgs != null && mEarlyMsgs.size() > 0) {
				for (int i = 0; i < mEarlyMsgs.size(); i++) {
					if (mHandle != null) {
						mHandle.sendMessage(mEarlyMsgs.get(i));
					}
				}
				mEarlyMsgs.clear();
			}
		}

	}

	public void onEvent(Message msg) {

	}

	public void sendEventToEventBus(Message msg) {
		if (null != mPublisher) {
			mPublisher.sendEvent(msg, 0);
		}
	}
}
