package com.talletia.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import cn.dradaria.cloud.storage.common.CloudStorageEngine;
import cn.dradaria.cloud.storage.common.StorageEngineType;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Installs the local storage engine service the way the device has the cloud app: package
 * com.talletia.cloud's service for action nubia.cloud.action.StorageManager, bound in process.
 */
public final class CloudServiceInstaller {
    public static final String PACKAGE = CloudStorageEngine.AppPackageName;

    private CloudServiceInstaller() {
    }

    public static StorageEngineService install(Application app) {
        // The SDK keeps one engine per type in a static map; a new sandbox run must bind anew.
        ReflectionHelpers.setStaticField(CloudStorageEngine.class, "sInstances",
                new HashMap<StorageEngineType, CloudStorageEngine>());
        StorageEngineService service = Robolectric.setupService(StorageEngineService.class);

        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PACKAGE;
        info.serviceInfo.name = StorageEngineService.class.getName();
        info.serviceInfo.applicationInfo = new ApplicationInfo();
        info.serviceInfo.applicationInfo.packageName = PACKAGE;
        info.serviceInfo.exported = true;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(CloudStorageEngine.ACTION).setPackage(PACKAGE), info);

        ComponentName component = new ComponentName(PACKAGE, StorageEngineService.class.getName());
        Intent bind = new Intent().setComponent(component).setAction(StorageEngineType.ALI_PCS.getAction());
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(bind));
        return service;
    }

    /** The file that holds a cloud path in the service's folder. */
    public static File cloudFile(Application app, String cloudPath) {
        return new File(new File(app.getFilesDir(), "cloud"), cloudPath);
    }

    /** Waits for the latch while running the main looper, where service connections arrive. */
    public static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer from the cloud service");
            }
        }
    }
}
