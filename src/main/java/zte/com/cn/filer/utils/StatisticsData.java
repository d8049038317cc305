package zte.com.cn.filer.utils;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Holds the event names and parameter strings used for analytics, and builds the Bundle that
 * StatisticsInterface.sendEvent forwards. getBundle always writes the owner and event name under
 * two fixed keys. It adds one extra key/value pair only when both the key and the value are
 * non-empty. The constants are plain strings passed in as those arguments, so any change to their
 * text changes what is sent.
 */
public class StatisticsData {

    /**
     * Written under OWNER_NAME in every bundle from getBundle; OWNER_NAME and EVENT_NAME are the
     * two fixed keys.
     */
    private static final String OWNER = "talletia.com.cn.filer";
    private static final String OWNER_NAME = "owner_name";
    private static final String EVENT_NAME = "event_name";


    //Event
    public static final String EVENT_CLICK_MAIN = "event_main_click";
    /**
     * Event names go into the event_name entry. Some values differ in case or spelling from their
     * constant names, and they are sent exactly as written.
     */
    public static final String EVENT_OPTION_MENU_CLICK = "event_option_menu_click";
    public static final String EVENT_MORE_MENU_CLICK = "event_more_menu_click";
    public static final String EVENT_BUTTOM_MENU_CLICK = "event_buttom_menu_click";
    public static final String EVENT_FOLDER_SOURCE_MENU_CLICK = "event_folder_source_menu_click";
    public static final String EVENT_CHOOSE_FILE_TYPE = "event_choose_file_type";
    public static final String EVENT_DISK_SWITCH_CLICK = "event_disk_switch_click";
    public static final String EVENT_CLICK_STORAGE_ANALYSIS = "event_click_storage_analysis";
    public static final String EVENT_CLICK_CLEAN_STORAGE_BUTTON = "event_click_clean_storage_button";
    public static final String EVENT_CLICK_RECENT_FILES = "event_click_recent_files";
    public static final String EVENT_CLICK_CATEGORY_ITEM = "event_click_category_Item";
    public static final String EVENT_CLICK_CATE_WECHAT = "event_click_cata_wechat";
    public static final String EVENT_CLICK_CATE_PIC = "event_click_cata_pic";
    public static final String EVENT_CLICK_CATE_MUSIC = "event_click_cata_music";
    public static final String EVENT_CLICK_CATE_VIDEO = "event_click_cata_video";
    public static final String EVENT_CLICK_CATE_APK = "event_click_cata_apk";
    public static final String EVENT_CLICK_CATE_PRIVACY = "event_click_cata_privacy";
    public static final String EVENT_CLICK_CATE_DOC = "event_click_cata_doc";
    public static final String EVENT_CLICK_CATE_ZIP = "event_click_cata_zip";
    public static final String EVENT_CLICK_CATE_DOWNLOAD = "event_click_cata_download";
    public static final String EVENT_CLICK_CATE_QQ = "event_click_cata_qq";
    public static final String EVENT_CLICK_CATE_FAV = "event_click_cata_fav";
    public static final String EVENT_CLICK_LOCAL_FILELIST = "event_click_local_filelist";
    public static final String EVENT_CLICK_SEARCH = "event_click_search";

    //Parameter
    public static final String PARA_SEARCH_DATA_OPERATE = "search_data_operate";
    /**
     * Parameter strings can be used as either argument to getBundle. For example,
     * getBundle(EVENT_OPTION_MENU_CLICK, PARA_OPTION_MENU, PARA_OPTION_MENU_SORT) stores
     * "option_menu_sort" under the key "option_menu_Item".
     */
    public static final String PARA_OPTION_MENU = "option_menu_Item";
    public static final String PARA_OPTION_MENU_NEW_FOLDER = "option_menu_new_folder";
    public static final String PARA_OPTION_MENU_SORT = "option_menu_sort";
    public static final String PARA_OPTION_MENU_MULTI_SELECT = "option_menu_multi_select";
    public static final String PARA_FOLDER_SOURCE_MENU = "folder_source_menu_item";
    public static final String PARA_FILE_TYPE = "file_type";
    public static final String PARA_DISK_SWICH_ON_OFF = "disk_switch_on_off";

    public static final String PARA_LOCAL_FILELIST_CLICK = "local_filelist_click";

    public static final String PARA_CATEGORY = "Category";
    public static final String PARA_HIDE_THIS_ITEM_MENU = "hide_this_item_menu";

    public static final String PARA_MORE_MENU = "more_menu_Item";
    public static final String PARA_BUTTOM_MENU = "buttom_menu_Item";

    /**
     * These upper-case strings are plain values with no link to resource or menu ids in this
     * class, so they must stay in step with the text used on the receiving side.
     */
    public static final String PARA_FOLDER_SOURCE_MENU_HIDE_FILES = "ACTION_ITEM_HIDE_FILES";

    public static final String PARA_MORE_MENU_MOVE = "ACTION_ITEM_MOVE";
    public static final String PARA_MORE_MENU_RENAME = "ACTION_ITEM_RENAME";
    public static final String PARA_MORE_MENU_ZIP = "ACTION_ITEM_ZIP";
    public static final String PARA_MORE_MENU_UNZIP = "ACTION_ITEM_UNZIP";
    public static final String PARA_MORE_MENU_SET_AS = "ACTION_ITEM_SET_AS";
    public static final String PARA_MORE_MENU_ENCRYPT = "ACTION_ITEM_ENCRYPT";
    public static final String PARA_MORE_MENU_INFO = "ACTION_ITEM_INFO";
    public static final String PARA_MORE_MENU_ADD_HOME = "ACTION_ITEM_ADD_HOME";

    public static final String PARA_BUTTOM_MENU_DELETE = "DELETE_ITEM_ID";
    public static final String PARA_BUTTOM_MENU_COPY = "COPY_ITEM_ID";
    public static final String PARA_BUTTOM_MENU_SHARE = "SHARE_ITEM_ID";
    public static final String PARA_BUTTOM_MENU_ADD_FAV = "ADD_FAV_ITEM_ID";
    public static final String PARA_BUTTOM_MENU_REMOVE_FAV = "REMOVE_FAV_ITEM_ID";
    public static final String PARA_BUTTOM_MENU_MORE = "SHOW_MORE_ITEM_ID";


    /**
     * Search parameter strings; PARA_SEARCH_DATA_OPERATE, declared above, is another string in
     * this group.
     */
    public static final String PARA_SEARCH = "StartSearchCategory";
    public static final String PARA_SEARCH_DATA_CLICK = "ACTION_CLICK";
    public static final String PARA_SEARCH_DATA_LONG_CLICK = "ACTION_LONG_CLICK";

    public static final String PARA_PRIVACY_SPACE = "privacy_space";
    public static final String PARA_DUAL_APPS = "dual_apps";

    public static final String PARA_CLOUD_DISK = "cloud_disk";
    public static final String PARA_PHONE = "phone";


    /**
     * Category codes are decimal strings, not integers, because the bundle stores every parameter
     * with putString.
     */
    public static final String PARA_CATEGORY_PICS = "1";
    public static final String PARA_CATEGORY_MUSIC = "2";
    public static final String PARA_CATEGORY_VIDEOS = "3";
    public static final String PARA_CATEGORY_DOCS = "4";
    public static final String PARA_CATEGORY_ZIPS = "5";
    public static final String PARA_CATEGORY_APKS = "6";
    public static final String PARA_CATEGORY_DOWNLOAD = "7";
    public static final String PARA_CATEGORY_FAV = "8";
    public static final String PARA_CATEGORY_QQ = "9";
    public static final String PARA_CATEGORY_WECHAT = "10";


    /**
     * Returns a new Bundle on each call, and no argument is checked for null before it is stored.
     */
    public static Bundle getBundle(String event_name, String para_action, String para_item) {
        Bundle bundle=new Bundle();
        bundle.putString(OWNER_NAME, OWNER);
        bundle.putString(EVENT_NAME,event_name);
        // If either string is null or empty, the pair is dropped and only the owner and event name
        // are sent.
        if(!TextUtils.isEmpty(para_action)&&!TextUtils.isEmpty(para_item)) {
            // para_action becomes the key; if it equals "owner_name" or "event_name", it
            // overwrites the entry written above.
            bundle.putString(para_action, para_item);

        }
        return bundle;
    }
}
