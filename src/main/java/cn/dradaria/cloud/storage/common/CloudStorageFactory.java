/*
 * Hands out CloudStorage instances from CloudStorageEngine; the deprecated one-argument form
 * always asks for the ALI_PCS engine type.
 */
package cn.dradaria.cloud.storage.common;

import android.content.Context;

public class CloudStorageFactory {
    @Deprecated
    public static CloudStorage get(Context context) {
        return get(context, StorageEngineType.ALI_PCS);
    }

    public static CloudStorage get(Context context, StorageEngineType engineType) {
        return CloudStorageEngine.get(context, engineType);
    }
}
