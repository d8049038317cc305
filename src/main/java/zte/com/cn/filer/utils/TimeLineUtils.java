package zte.com.cn.filer.utils;

import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Locale;

import zte.com.cn.filer.FileMgrAppImpl;

/**
 * State of the recent files timeline shared by its fragment, its adapters and its grids: the
 * selection mode with the selected paths, the number of picture columns for the current width,
 * and the file type of each recent file. The types are numbered from 1 in the order of the home
 * tab's categories (FileClassAdapter.mTitleIds): picture, music, video, APK, archive, document.
 */
public class TimeLineUtils {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_APK = 4;
    public static final int TYPE_ARCHIVE = 5;
    public static final int TYPE_DOCUMENT = 6;

    /** Rows of a picture card shown while it is folded. */
    public static final int PICTURE_EXPAND_ROWS_NUMBER = 2;
    /** Rows of any other card shown while it is folded. */
    public static final int OTHERS_EXPAND_ROWS_NUMBER = 3;

    private static final int MIN_PIC_COLUMNS = 4;
    private static final int PIC_ITEM_WIDTH_DP = 90;
    private static final String[] ARCHIVE_EXTENSIONS = {"7z", "zip", "jar", "tar", "rar"};

    private static TimeLineUtils sInstance;
    private static boolean sSelectMode = false;
    private static final ArrayList<String> sSelectedList = new ArrayList<String>();

    private int mPicNumColumns = MIN_PIC_COLUMNS;
    private float mSlideOffSet = 0;
    private OnSelectedModeExitListener mOnSelectedModeExitListener;

    public interface OnSelectedModeExitListener {
        void onSelectedModeExit();
    }

    public static synchronized TimeLineUtils getInstance() {
        if (sInstance == null) {
            sInstance = new TimeLineUtils();
        }
        return sInstance;
    }

    public static boolean getSelectMode() {
        return sSelectMode;
    }

    /**
     * Leaving the selection mode tells the timeline, which then hides its check boxes.
     */
    public static void setSelectMode(boolean selectMode) {
        boolean exit = sSelectMode && !selectMode;
        sSelectMode = selectMode;
        OnSelectedModeExitListener listener = getInstance().mOnSelectedModeExitListener;
        if (exit && listener != null) {
            listener.onSelectedModeExit();
        }
    }

    public static ArrayList<String> getSelectedList() {
        return sSelectedList;
    }

    public static void setSelectedList(String path) {
        if (!sSelectedList.contains(path)) {
            sSelectedList.add(path);
        }
    }

    public static void removeSelectedList(String path) {
        sSelectedList.remove(path);
    }

    public static void clearSelectedList() {
        sSelectedList.clear();
    }

    public void setOnSelectedModeExitListener(OnSelectedModeExitListener listener) {
        mOnSelectedModeExitListener = listener;
    }

    /**
     * Fits as many picture columns into the content width (pixels) as items of 90 dp, at least 4.
     */
    public void updatePicNumColumns(float width) {
        float density = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDisplayMetrics().density;
        int columns = (int) (width / (PIC_ITEM_WIDTH_DP * density));
        mPicNumColumns = Math.max(MIN_PIC_COLUMNS, columns);
    }

    public int getPicNumColumns() {
        return mPicNumColumns;
    }

    public void setSlideOffSet(float slideOffSet) {
        mSlideOffSet = slideOffSet;
    }

    public float getSlideOffSet() {
        return mSlideOffSet;
    }

    /**
     * The type of a recent file as the number string that the timeline groups by: from the media
     * provider's media type for pictures, music and videos, else from the name's extension.
     */
    public String getFileType(String path, int mediaType) {
        int type;
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            type = TYPE_IMAGE;
        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
            type = TYPE_AUDIO;
        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            type = TYPE_VIDEO;
        } else {
            String name = path.toLowerCase(Locale.US);
            String extension = name.substring(name.lastIndexOf('.') + 1);
            type = TYPE_DOCUMENT;
            if ("apk".equals(extension)) {
                type = TYPE_APK;
            } else {
                for (String archive : ARCHIVE_EXTENSIONS) {
                    if (archive.equals(extension)) {
                        type = TYPE_ARCHIVE;
                    }
                }
            }
        }
        return Integer.toString(type);
    }
}
