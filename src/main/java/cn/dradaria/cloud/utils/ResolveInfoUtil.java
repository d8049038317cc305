package cn.dradaria.cloud.utils;

import android.content.pm.ComponentInfo;
import android.content.pm.ResolveInfo;

public class ResolveInfoUtil {

    /**
     * The component that a ResolveInfo stands for: the service, activity or provider it holds.
     */
    public static ComponentInfo getComponentInfo(ResolveInfo info) {
        if (info.serviceInfo != null) {
            return info.serviceInfo;
        }
        if (info.activityInfo != null) {
            return info.activityInfo;
        }
        return info.providerInfo;
    }
}
