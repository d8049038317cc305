package zte.com.cn.filer.testing;

import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The device's volume list, which the framework's storage service would give: one mounted,
 * visible, primary emulated volume whose path for the current user is the device's storage root
 * (Environment.getExternalStorageDirectory()). Robolectric's own StorageManager shadow has no
 * getVolumes() and an empty volume list; getVolumeList() and getStorageVolumes() give the same
 * primary volume. Named in robolectric.properties.
 */
@Implements(StorageManager.class)
public class HostStorageManager extends ShadowStorageManager {

    @Implementation
    protected List<VolumeInfo> getVolumes() {
        List<VolumeInfo> volumes = new ArrayList<VolumeInfo>();
        File root = Environment.getExternalStorageDirectory();
        VolumeInfo primary = new VolumeInfo(VolumeInfo.ID_EMULATED_INTERNAL, VolumeInfo.TYPE_EMULATED, null, null);
        // getPathForUser(user) of an emulated volume is <path>/<user>.
        primary.path = new File(root.getParentFile(), "").getPath();
        primary.internalPath = primary.path;
        primary.state = VolumeInfo.STATE_MOUNTED;
        primary.mountFlags = VolumeInfo.MOUNT_FLAG_PRIMARY | VolumeInfo.MOUNT_FLAG_VISIBLE_FOR_WRITE;
        primary.mountUserId = UserHandle.myUserId();
        volumes.add(primary);
        return volumes;
    }

    @Implementation
    protected static StorageVolume[] getVolumeList(int userId, int flags) {
        return new StorageVolume[] {new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                "Internal storage", UserHandle.of(userId), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build()};
    }

    @Override
    public StorageVolume[] getVolumeList() {
        return getVolumeList(UserHandle.myUserId(), 0);
    }

    @Implementation
    protected List<StorageVolume> getStorageVolumes() {
        return Arrays.asList(getVolumeList());
    }
}
