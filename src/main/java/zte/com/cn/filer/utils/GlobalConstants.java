/*
 * Holds shared string constants named as intent keys for title, view type, initial path, storage
 * origin, pick mode and upload file.
 */
package zte.com.cn.filer.utils;

public class GlobalConstants {

    public static final String INTENT_TITLE = "title_res_id";
    public static final String INTENT_VIEW_TYPE = "view_type";
    public static final String INTENT_PATH = "init_path";
    public static final String IS_FROM_STORAGE = "is_from_storage";
    public static final String INTENT_PICK_MODE = "pick_mode";
    public static final String INTENT_UPLOAD_FILE = "upload_file";

}
