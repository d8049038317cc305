/*
 * Supplies the intent used to bind and converts the returned binder into the service type T.
 */
package cn.dradaria.cloud.utils.ipcclient;

import android.content.Intent;
import android.os.IBinder;

public interface IServiceHandler<T> {
	Intent onServiceIntent();
	T onTransact(IBinder binder);
}
