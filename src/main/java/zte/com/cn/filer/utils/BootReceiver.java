/*
 * On each broadcast it receives, it initializes the tracking manager with the given context and
 * then starts a storage upload controller on the application context.
 */
package zte.com.cn.filer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zte.com.cn.filer.FileMgrAppImpl;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ZteTrackManager.getInstance().init(context);
        new StorageUploadController(FileMgrAppImpl.getApplication()
                .getAndroidContext()).start();
    }
}
