/*
 * Gives callers a bound service object of type T and a way to release the binding.
 */
package cn.dradaria.cloud.utils.ipcclient;

import android.os.RemoteException;

interface ConnectionManager<T> {

	T getService() throws RemoteException;

	void close();
}
