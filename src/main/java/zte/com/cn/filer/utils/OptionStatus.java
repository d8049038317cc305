/*
 * Holds shared constants: broadcast actions, the extra keys that carry a request's source path,
 * current directory and type, and the request codes for copy, move, extract, compress, upload and
 * path pickers.
 */
package zte.com.cn.filer.utils;

public class OptionStatus {

    //选项的点击响应广播Action
    public static final String ACTION_REFRESH_DIR = "talletia.com.cn.filer.intent.action.ACTION_REFRESH_DIR";
    //通知媒体库扫描状态的广播Action
    public static final String ACTION_MEDIA_SCAN_FINISHED = "talletia.com.cn.filer.intent.action.ACTION_MEDIA_SCAN_FINISHED";

    /**
     * Result action paired with the add-privacy action that IntentUtils sends.
     */
    public static final String ACTION_ENCRYPT_SUCCESS = "com.talletia.heartyservice.intent.action.ADD_PRIVACY_FILE_RESULT";
    public static final String REQUEST_SOURCE_PATH = "request_source_path";
    public static final String REQUEST_CURRENT_DIR = "request_current_dir";
    public static final String REQUEST_TYPY = "request_type_int";
    /**
     * Request codes 2 through 10 are all distinct, so a result handler can tell the operations
     * apart.
     */
    public static final int REQUEST_CODE_COPY = 2;
    public static final int REQUEST_CODE_MOVE = 3;
    public static final int REQUEST_CODE_EXTRACT = 4;
    public static final int REQUEST_CODE_COMPRESS = 5;
    public static final int REQUEST_CODE_ATTACH_PATH = 6;
    public static final int REQUEST_CODE_DIRPATH = 7;
    public static final int REQUEST_CODE_UPLOAD = 8;
    public static final int REQUEST_CODE_EXTRACT_PART = 9;
    // request code for choosing a path to upload.
    public static final int REQUEST_CODE_UPLOAD_FILE = 10;
    /**
     * Code for the storage read-permission request, kept well away from the 2–10 range.
     */
    public static final int REQUEST_READ_EXTERNAL_STORAGE_PERMISSIONS = 500;
    // the tag for directory or files.
    public static final String RESULT_DIR_OR_FILE = "result_dir_or_file";

}
