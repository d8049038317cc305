/*
 * Binder that wraps an arbitrary object; get returns it with an unchecked cast to the caller's
 * expected type.
 */
package cn.dradaria.cloud.utils.ipcclient;

import android.os.Binder;

public class ObjHolderBinder extends Binder {

	private final Object mObj;

	public ObjHolderBinder(Object obj) {
		mObj = obj;
	}

	@SuppressWarnings("unchecked")
	public <T> T get() {
		return (T) mObj;
	}
	
}
