/*
 * Backs a timeline card's list or grid of recent files. initAdapter or updateData hands it a list
 * of parallel lists read by row position: index 1 holds paths, index 2 holds video durations and
 * index 3 holds sizes. initAdapter must run before any view is built, because it fixes the file
 * type and the row layout that getView inflates. While folded, getCount caps the number of rows,
 * and after setExpand(true) it returns every path. getExpandedHeight must run before
 * getFoldedHeight, because it stores the per-row height that getFoldedHeight multiplies. getView
 * binds thumbnails or icons and the selection state from TimeLineUtils, and it passes taps and
 * long presses, with the row's path, to the registered listeners.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.TimeLineUtils;
import zte.com.cn.filer.utils.gallary.LoadBitmapJobDrawable;

public class RecentFileAdapter extends BaseAdapter {
    public static final String TAG = "RecentFileAdapter";
    /**
     * Parallel lists indexed by row position. getView reads index 3 as sizes and, for videos only,
     * index 2 as durations.
     */
    private ArrayList<ArrayList> mFileList = new ArrayList<ArrayList>();
    /**
     * Holds the same list object as mFileList.get(1), not a copy. It sets the row count and the
     * value getPath returns.
     */
    private ArrayList<String> mFilePathList = new ArrayList<String>();
    /**
     * One of the TimeLineUtils TYPE_ constants. It chooses the row layout, the folded count cap,
     * the icon and the height formula.
     */
    private int mType;
    public Context mContext;
    private OnClickListener mOnClickListener;
    private OnLongClickListener mOnLongClickListener;
    private boolean mIsExpand = false;
    /**
     * Layout that is inflated for each new row, as chosen by initAdapter.
     */
    private int mItemResId;
    /**
     * Per-row height in pixels, computed by getExpandedHeight. It stays 0 until that method runs,
     * so getFoldedHeight returns 0 before then.
     */
    private int mItemHeight = 0;
    /**
     * Position of the row bound most recently. It is reset to -1 by each notifyDataSetChanged and
     * is used to skip reloading the APK icon when row 0 is bound twice in a row.
     */
    private int mLastPosition = -1;

    public RecentFileAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Caches a row's child views on the row's tag. Any field whose view is absent from the
     * inflated layout stays null, because findViewById returns null for ids it cannot find.
     */
    public static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView size;
        CheckBox checkbox;
        TextView videoDuration;
        ImageView checkMask;
        ImageView mGridCheckBox;
    }

    /**
     * This is a click interface. When the user click a card, it need to call this interface
     * to deal with the event.
     *
     */
    public interface OnClickListener {
        void onClick(View view, String path);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * when user long click a card, the app need to show a bottomsheet. The fragment use this interface
     * to deal with the event.
     *
     */
    public interface OnLongClickListener {
        void onLongClick(View view, String path);
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.mOnLongClickListener = onLongClickListener;
    }

    /**
     * Update the data of DataSet.
     *
     * @param fileList the data to add in adapter
     */
    public void updateData(ArrayList<ArrayList> fileList) {
        // Keeps the current type and layout and does not refresh the view, so the caller must call
        // notifyDataSetChanged. Throws if fewer than two lists are passed.
        this.mFileList = fileList;
        mFilePathList = fileList.get(1);
    }

    /**
     * Set the information of adapter, it will update the item Resource Id based on the file type.
     *
     * @param fileList the data to init adapter
     * @param type the type of file category
     */
    public void initAdapter(ArrayList<ArrayList> fileList, int type) {
        this.mFileList = fileList;
        mFilePathList = fileList.get(1);
        mType = type;
        // Several pictures use the grid cell layout. A single picture uses a layout that getView
        // also gives wrap-content params.
        if (mType == TimeLineUtils.TYPE_IMAGE) {
            if (mFilePathList.size() > 1) {
                mItemResId = R.layout.pic_grid_item;
            } else {
                mItemResId = R.layout.timeline_one_pic_item;
            }
        } else if (mType == TimeLineUtils.TYPE_VIDEO) {
            mItemResId = R.layout.video_card_list_item;
        } else {
            mItemResId = R.layout.file_card_list_item;
        }
    }

    public void setExpand(boolean isExpand) {
        this.mIsExpand = isExpand;
        // Refreshes so that getCount switches between the capped count and the full count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An expanded card shows every path, whatever its type.
        if (mIsExpand)
            return mFilePathList.size();
        if (mType == TimeLineUtils.TYPE_IMAGE) {
            return getPicNumber();
        } else {
            return getOtherNumber();
        }
    }

    private int getPicNumber() {
        // The folded picture cap is rows times grid columns. For example, 2 rows and 4 columns
        // allow 8 thumbnails, so a card of 10 pictures shows 8.
        int Num = TimeLineUtils.PICTURE_EXPAND_ROWS_NUMBER * TimeLineUtils.getInstance().getPicNumColumns();
        if (mFilePathList.size() > Num) {
            return Num;
        } else {
            return mFilePathList.size();
        }
    }

    private int getOtherNumber() {
        // A non-picture card folds to one row per file, up to OTHERS_EXPAND_ROWS_NUMBER rows.
        if (mFilePathList.size() > TimeLineUtils.OTHERS_EXPAND_ROWS_NUMBER) {
            return TimeLineUtils.OTHERS_EXPAND_ROWS_NUMBER;
        } else {
            return mFilePathList.size();
        }
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Clearing mLastPosition after each refresh lets the next bind of row 0 load the APK icon
        // again.
        mLastPosition = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // getPath returns an empty string for a position past the path list. The size lookup below
        // still indexes list 3 directly, so that list must be at least as long as getCount.
        final String path = getPath(position);
        // The cast unboxes a Long that is stored in the raw list.
        long size = (long) mFileList.get(3).get(position);
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(mItemResId, null);
            if (mItemResId == R.layout.timeline_one_pic_item) {
                // Inflating with no parent drops the root size attributes from the layout file, so
                // the single-picture row is given explicit wrap-content params.
                convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            vh.icon = (ImageView) convertView.findViewById(R.id.file_list_icon);
            vh.title = (TextView) convertView.findViewById(R.id.file_list_title);
            vh.size = (TextView) convertView.findViewById(R.id.file_list_size);
            vh.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox_file_list_row_check);
            vh.videoDuration = (TextView) convertView.findViewById(R.id.video_play_duration);
            vh.checkMask = (ImageView) convertView.findViewById(R.id.row_check);
            vh.mGridCheckBox = (ImageView) convertView.findViewById(R.id.file_list_row_check_imageview);
            // This tag is set only when the view is first created. setVideoIcon sets the tag again
            // on every bind.
            vh.icon.setTag(path);
            if (mItemResId == R.layout.video_list_item || mItemResId == R.layout.file_list_item) {
                vh.title.setSingleLine(true);
            }
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (mType == TimeLineUtils.TYPE_IMAGE) {
            setPicIcon(vh.icon, path);
            if (TimeLineUtils.getSelectMode()) {
                // The show animation runs only when the check image goes from GONE to visible, so
                // binding the row again in select mode does not replay it.
                if (vh.mGridCheckBox.getVisibility() == View.GONE) {
                    vh.mGridCheckBox.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_show_animation);
                    vh.mGridCheckBox.startAnimation(animation);
                }
                // Selection is mirrored from TimeLineUtils.getSelectedList, matched by path.
                if (TimeLineUtils.getSelectedList().contains(path)) {
                    vh.checkMask.setVisibility(View.VISIBLE);
                    vh.mGridCheckBox.setSelected(true);
                } else {
                    vh.checkMask.setVisibility(View.GONE);
                    vh.mGridCheckBox.setSelected(false);

                }
            } else {
                // When select mode ends, the hide animation runs only if the check image is still
                // visible. Visibility is set to GONE in onAnimationEnd, so the fade is seen before
                // the views disappear.
                if (vh.mGridCheckBox.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_hide_animation);
                    vh.mGridCheckBox.startAnimation(animation);
                    // The holder is copied into a final variable so the anonymous listener can
                    // capture it.
                    final ViewHolder finalVh = vh;
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(android.view.animation.Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(android.view.animation.Animation animation) {
                            finalVh.mGridCheckBox.setVisibility(View.GONE);
                            finalVh.checkMask.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(android.view.animation.Animation animation) {
                        }
                    });
                }
            }
        } else {
            // Non-picture rows show the file name and the formatted size.
            String title = FileUtils.getFileNameFromPath(path);
            vh.title.setText(title);
            vh.size.setText(FileUtils.getFormatSize(size));
            if (mType == TimeLineUtils.TYPE_AUDIO) {
                vh.icon.setImageResource(R.drawable.listicon_audio);
            } else if (mType == TimeLineUtils.TYPE_VIDEO) {
                setVideoIcon(vh.icon, path);
                // The duration comes from index 2 of the parallel lists and is formatted by
                // FileUtils.
                long duration = (long) mFileList.get(2).get(position);
                String format = FileUtils.getVideoTimeFormat(duration);
                vh.videoDuration.setText(format);
            } else if (mType == TimeLineUtils.TYPE_APK) {
                // Loading is skipped only when row 0 is bound right after another bind of row 0.
                // After a refresh mLastPosition is -1, so the first bind of row 0 still loads the
                // icon.
                if (mLastPosition != 0 || position != 0) {
                    setApkIcon(vh.icon, path);
                }
            } else if (mType == TimeLineUtils.TYPE_ARCHIVE) {
                vh.icon.setImageResource(R.drawable.listicon_compress);
            } else {
                // Documents, and any type not matched above, get an icon chosen by file extension.
                setDocIcon(vh.icon, path);
            }
            if (TimeLineUtils.getSelectMode()) {
                // The checkbox animates in only when it was hidden, whether it was INVISIBLE from
                // the branch below or GONE.
                if (vh.checkbox.getVisibility() == View.INVISIBLE ||  vh.checkbox.getVisibility() == View.GONE) {
                    vh.checkbox.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_show_animation);
                    vh.checkbox.startAnimation(animation);
                }
                if (TimeLineUtils.getSelectedList().contains(path)) {
                    vh.checkbox.setChecked(true);
                } else {
                    vh.checkbox.setChecked(false);
                }
            } else {
                // INVISIBLE keeps the checkbox's space in the layout, and the show branch above
                // accepts this state.
                vh.checkbox.setVisibility(View.INVISIBLE);
            }
        }
        // The listeners are rebuilt on every bind, so a recycled view reports the path of the row
        // it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v, path);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnLongClickListener != null) {
                    mOnLongClickListener.onLongClick(v, path);
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        mLastPosition = position;
        return convertView;
    }

    /**
     * Set CheckBox Visibility
     *
     * @param view selected Item
     * @param show whether the item is selected
     */
    public void setCheckBoxVisibility(View view, Boolean show) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        ViewHolder vh = (ViewHolder) view.getTag();
        // Grid rows have the image check and its mask, and their selection follows show. List rows
        // lack them and toggle their CheckBox instead, ignoring show.
        if (vh.mGridCheckBox != null) {
            vh.mGridCheckBox.setVisibility(View.VISIBLE);
            vh.checkMask.setVisibility(show ? View.VISIBLE : View.GONE);
            vh.mGridCheckBox.setSelected(show);
        } else {
            vh.checkbox.toggle();
        }
    }

    /**
     * Load and set ApkIcon
     *
     * @param imageView
     * @param path
     */
    private void setApkIcon(final ImageView imageView, final String path) {
        // A bitmap found in the memory cache is shown directly. Otherwise the generic APK icon is
        // shown while AsyncImageLoader loads the package icon, and the callback replaces it only
        // if the result is not null.
        final Bitmap bitmap = AsyncImageLoader.getInstance().getBitmapFromMemoryCache(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.listicon_apk);
            AsyncImageLoader.getInstance().loadApkDrawable(path, imageView, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable drawable, ImageView imageView1, String path1) {
                    if (drawable != null) {
                        imageView1.setImageDrawable(drawable);
                    }
                }
            });
        }
    }

    /**
     * Load and set VideoIcon
     *
     * @param imageView
     * @param path
     */
    private void setVideoIcon(ImageView imageView, String path) {
        final Bitmap bitmap = AsyncImageLoader.getInstance().getBitmapFromMemoryCache(path);
        // The tag records the path this view currently wants, so a late callback is ignored when
        // its path no longer matches.
        imageView.setTag(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            AsyncImageLoader.getInstance().loadVideoClassBitmap(path, imageView, new AsyncImageLoader.BitmapCallback() {
                @Override
                public void bitmapLoaded(Bitmap bitmap, ImageView imageView, String path) {
                    if (bitmap != null && imageView.getTag().toString().equals(path)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Set icon for document type.(Extension:txt, log, doc, docx, xls, xlsx, xlsm, ppt, pptx, pps, pdf, htm, html)
     *
     * @param imageView
     * @param path
     */
    private void setDocIcon(ImageView imageView, String path) {
        // The text icon is the default for any extension not matched below. Matching is
        // case-sensitive, so ".PDF" falls through to the text icon.
        int iconId = R.drawable.listicon_txt;
        if (path.endsWith(".txt") || path.endsWith(".log")) {
            iconId = R.drawable.listicon_txt;
        } else if (path.endsWith(".doc") || path.endsWith(".docx")) {
            iconId = R.drawable.listicon_word;
        } else if (path.endsWith(".xls") || path.endsWith(".xlsx") || path.endsWith(".xlsm")) {
            iconId = R.drawable.listicon_xls;
        } else if (path.endsWith(".ppt") || path.endsWith(".pptx") || path.endsWith(".pps")) {
            iconId = R.drawable.listicon_ppt;
        } else if (path.endsWith(".pdf")) {
            iconId = R.drawable.listicon_pdf;
        } else if (path.endsWith(".htm") || path.endsWith(".html")) {
            iconId = R.drawable.listicon_html;
        }
        imageView.setImageResource(iconId);
    }

    /**
     * Load and set ImgaeIcon
     *
     * @param imageView
     * @param path
     */
    public void setPicIcon(ImageView imageView, String path) {
        setIcon(path, imageView, false);
    }

    /**
     * Load and set view icon.
     *
     * @param path          path of picture.
     * @param view          view to set icon.
     * @param stopTasks load bitmap task or not
     */
    public void setIcon(String path, ImageView view, boolean stopTasks) {
        // A cached bitmap is shown at once. On a miss, the view's existing LoadBitmapJobDrawable
        // is reused if it has one and is pointed at the new path, with pic_broken set as the
        // background behind it.
        final Bitmap bitmap = AsyncImageLoader.getInstance().getBitmapFromMemoryCache(path);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            Drawable drawable = view.getDrawable();
            Drawable newDrawable = drawableForItem(path, drawable, stopTasks);
            view.setBackgroundResource(R.drawable.pic_broken);
            // Only a newly created drawable is installed, because a reused one is already on the
            // view.
            if (drawable != newDrawable) {
                view.setImageDrawable(newDrawable);
            }
        }
    }

    /**
     * Get a drawable for an item in the list
     *
     * @param path
     * @param originalDrawable
     * @param stopTasks                stop load bitmap task or not
     * @return Drawable
     */
    public Drawable drawableForItem(String path, Drawable originalDrawable, boolean stopTasks) {
        LoadBitmapJobDrawable loadBitmapJobDrawable;
        // Reusing the drawable keeps one job drawable per ImageView as rows are recycled. A null
        // drawable fails the instanceof test anyway.
        if (originalDrawable != null && originalDrawable instanceof LoadBitmapJobDrawable) {
            loadBitmapJobDrawable = (LoadBitmapJobDrawable) originalDrawable;
        } else {
            loadBitmapJobDrawable = new LoadBitmapJobDrawable();
        }
        loadBitmapJobDrawable.setMediaItem(path, stopTasks);
        return loadBitmapJobDrawable;
    }

    /**
     * Get ExpandedHeight.
     *
     * @param height
     * @return int
     */
    public int getExpandedHeight(int height) {

        if (mType == TimeLineUtils.TYPE_IMAGE) {
            // The row height is the given folded height divided by the folded row count. The row
            // count rounds up: for example, 10 pictures in 4 columns give 3 rows, so the result is
            // 3 times the row height.
            mItemHeight = height / TimeLineUtils.PICTURE_EXPAND_ROWS_NUMBER;

            int rows = (int) Math.ceil(1.0F * mFilePathList.size() / TimeLineUtils.getInstance().getPicNumColumns());
            return rows * mItemHeight;
        } else {
            // List cards use one row per path. For example, a folded height of 300 with a cap of 3
            // gives 100 per row, so 7 files give 700.
            mItemHeight = height / TimeLineUtils.OTHERS_EXPAND_ROWS_NUMBER;
            return mFilePathList.size() * mItemHeight;
        }
    }

    /**
     * Get FoldedHeight
     *
     * @return int
     */
    public int getFoldedHeight() {
        // Uses the mItemHeight stored by the last call to getExpandedHeight, so it returns 0 if
        // that method has not run yet.
        if (mType == TimeLineUtils.TYPE_IMAGE) {
            return TimeLineUtils.PICTURE_EXPAND_ROWS_NUMBER * mItemHeight;
        } else {
            return TimeLineUtils.OTHERS_EXPAND_ROWS_NUMBER * mItemHeight;
        }
    }

    /**
     * According to the position of gridView to get the path of item.
     *
     * @param position
     */
    public String getPath(int position) {
        // A position past the end returns an empty string instead of throwing.
        if (position >= mFilePathList.size()) {
            return "";
        }
        return mFilePathList.get(position);
    }
}
