package cn.dradaria.cloud.utils;

import android.os.Build;
import android.os.Environment;

public class CommonUtil {

    /**
     * 判断是不是中兴的设备
     */
    public static boolean isZteRom() {
        return Build.MODEL.contains("NX667");
    }
    
    public static boolean isSafePath(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        String[] invalidPaths = new String[] {
                Environment.getExternalStorageDirectory().getPath() + "/Android/data/",
                Environment.getExternalStorageDirectory().getPath() + "/Android/obb/",
        };
        boolean isValidPath = true;

        //路径禁止带..返回上级目录
        if (path.contains("../") || path.contains("~") || "/".equals(path)) {
            isValidPath = false;
        } else {
            for (String p : invalidPaths) {
                if (path.startsWith(p)) {
                    isValidPath = false;
                    break;
                }
            }
        }
        return isValidPath;
    }

}
