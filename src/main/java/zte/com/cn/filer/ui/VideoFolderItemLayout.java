package zte.com.cn.filer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root of a video's grid cell inside an expanded video folder (video_grid_item). GridSpacingItemDecoration gives it a fixed top spacing.
 */
public class VideoFolderItemLayout extends RelativeLayout {
    public VideoFolderItemLayout(Context context) {
        super(context);
    }

    public VideoFolderItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
