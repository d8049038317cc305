package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root of a video folder's grid cell (video_folder_list_item). GridSpacingItemDecoration gives it a fixed top spacing.
 */
public class VideoFolderLayout extends RelativeLayout {
    public VideoFolderLayout(Context context) {
        super(context);
    }

    public VideoFolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
