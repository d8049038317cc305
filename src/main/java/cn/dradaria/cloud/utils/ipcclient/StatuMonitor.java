/*
 * Callbacks from the connection manager: connected with the converted service, and disconnected
 * after state is cleared.
 */
package cn.dradaria.cloud.utils.ipcclient;

interface StatuMonitor<T> {
	void onServiceConnected(T iInterface);
	void onServiceDisconnected() ;
}
