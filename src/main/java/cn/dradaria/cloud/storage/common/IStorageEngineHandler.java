/*
 * Supplies the binding intent for the storage engine service and converts the bound IBinder into
 * an IStorageEngine. The constructor resolves a service for a fixed action inside one fixed
 * package and logs both the intent and the lookup result. When a service is found, the intent
 * names that component explicitly; otherwise onServiceIntent returns null.
 */
package cn.dradaria.cloud.storage.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ResolveInfoUtil;
import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

class IStorageEngineHandler implements IServiceHandler<IStorageEngine> {

    private final Intent mServiceIntent;

    IStorageEngineHandler(final Context context,  StorageEngineType type) {
        Intent originIntent = new Intent("nubia.cloud.action.StorageManager");
        originIntent.setPackage("com.talletia.cloud");
        final ResolveInfo info = context.getPackageManager().resolveService(originIntent, 0);
        LogUtil.d_tag1("IStorageEngineHandler()"," intent:"+originIntent.toString());
        LogUtil.d_tag1("IStorageEngineHandler()"," info:"+(info !=null ? info.toString():"info is null" ));

        if (info != null) {
            mServiceIntent = new Intent();
            final ComponentInfo componentInfo = ResolveInfoUtil.getComponentInfo(info);
            mServiceIntent.setClassName(componentInfo.packageName, componentInfo.name);
            // The fixed action only locates the component; the intent used for binding carries the
            // chosen engine type's own action instead.
            mServiceIntent.setAction(type.getAction());
        } else {
            mServiceIntent = null;
        }
    }

    @Override
    public IStorageEngine onTransact(final IBinder service) {
        return IStorageEngine.Stub.asInterface(service);
    }

    @Override
    public Intent onServiceIntent() {
        return mServiceIntent;
    }
}
