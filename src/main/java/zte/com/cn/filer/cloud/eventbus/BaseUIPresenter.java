/*
 * Lets a UI presenter receive bus events on the main thread. The constructor registers it with the
 * bus, postEvent copies each message onto a main-looper handler, and that handler calls onEvent.
 * onPrensenterStop unregisters, drops pending messages and clears the handler, after which
 * postEvent ignores any further events.
 */
package zte.com.cn.filer.cloud.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseUIPresenter implements IEventBusContract.ISubscriber {
	private final IEventBusContract.IPublisher mEventBus;
	protected Handler mHandler;

	public BaseUIPresenter(IEventBusContract.IPublisher bus) {
		mEventBus = bus;
		mHandler = new MyHandler(Looper.getMainLooper(), this);
		if (bus != null) {
			bus.register(this);
		}
	}

	public IEventBusContract.IPublisher getEventBus() {
		return mEventBus;
	}

	@Override
	public void postEvent(Message msg) {
		try{
			if (mHandler != null) {
				Message destMsg = Message.obtain(msg);
				mHandler.sendMessage(destMsg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void onEvent(Message msg) {

	};

	protected void onPrensenterStop() {
		if (mEventBus != null) {
			mEventBus.unregister(this);
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	private static class MyHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep a discarded presenter alive; events that
		 * arrive after it is collected are dropped.
		 */
		private final WeakReference<BaseUIPresenter> mUIPresenter;

		private MyHandler(Looper looper, BaseUIPresenter p) {
			super(looper);
			mUIPresenter = new WeakReference<BaseUIPresenter>(p);

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseUIPresenter presenter = mUIPresenter.get();
			if (presenter!= null) {
				presenter.onEvent(msg);
			}
		}
	}

}
