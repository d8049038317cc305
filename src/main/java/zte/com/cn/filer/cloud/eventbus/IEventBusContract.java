/*
 * Declares the two bus roles: a publisher that sends events with a delay and tracks subscribers,
 * and a subscriber that receives posted messages.
 */
package zte.com.cn.filer.cloud.eventbus;

import android.os.Message;

public interface IEventBusContract {
	public interface IPublisher {
		boolean sendEvent(Message msg, long delay);

		boolean register(ISubscriber subscriber);

		boolean unregister(ISubscriber subscriber);

	}

	public interface ISubscriber {
		void postEvent(Message msg);
	}
}
