/*
 * Feeds a RecyclerView with rows or grid cells for category screens of pictures, albums,
 * screenshots, videos, video folders and files, each item a map whose "path", "title" and, for
 * file rows, "icon" entries drive the binding. The int given to the constructor fixes which layout
 * and holder onCreateViewHolder builds, and onBindViewHolder dispatches on the holder class to a
 * bind method that fills text, favourite markers, DRM badges, checkboxes and thumbnails.
 * Thumbnails, album sizes and video frames come from shared loaders through callbacks that compare
 * a tag on the target view, so a recycled view ignores a result meant for another item. Selection
 * lives in a path list plus a DRM counter, and setSelectMode, setLongClickItem and setScrolling
 * only change fields that the next bind reads, so items must be rebound before those changes show.
 */
package zte.com.cn.filer;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zte.com.cn.filer.ui.MyCheckBox;
import zte.com.cn.filer.utils.FileSizeUtil;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.OmaDrmUtil;
import zte.com.cn.filer.utils.gallary.LoadBitmapJobDrawable;

public class BaseCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "DownloadCategoryAdapter";
    public Context mContext;
    /**
     * Backing list read by every bind method and position lookup; addData clears and refills this
     * same list object, so a list returned by getData changes on the next addData.
     */
    private List<Map<String, ?>> mPathList = new ArrayList<Map<String, ?>>();
    /**
     * Display modes compared against mType; PIC_LIST_VIEW, FILE_LIST_VIEW and FILE_GRID_VIEW have
     * no branch of their own in onCreateViewHolder, so they get the file-list row and
     * FileViewHolder.
     */
    public static int PIC_ALBUM_VIEW = 1;
    public static int PIC_LIST_VIEW = 2;
    public static int PIC_GRID_VIEW = 3;
    public static int VIDEO_FOLDER_VIEW = 4;
    public static int VIDEO_LIST_VIEW = 5;
    public static int VIDEO_GRID_VIEW = 6;
    public static int PIC_SREENSHOT_VIEW = 7;
    public static int FILE_LIST_VIEW = 8;
    public static int FILE_GRID_VIEW = 9;
    /**
     * Fixed at construction; picks the layout in onCreateViewHolder and switches path, size, icon
     * and animation handling inside the bind methods.
     */
    private int mType;
    /**
     * Selected paths, created lazily by addSelectItem or getSelectList; null and empty both mean
     * nothing is selected.
     */
    private ArrayList<String> mSelectList;
    /**
     * Count of selected paths that OmaDrmUtil reports as protected, kept in step with mSelectList
     * by addSelectItem, removeSelectItem and clearSelectList.
     */
    private int mSelectDrmNum = 0;
    private boolean mIsSelectMode = false;
    public OnItemClickListener mOnItemClickListener;
    public OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Position of the long-pressed item, or -1 for none; while it is zero or more, each bind
     * starts the long-click animations with delays measured from this position.
     */
    private int mLongClickItem = -1;
    /**
     * Paths that get the favourite corner marker; file and picture items match on their own path,
     * album and video folder items on their folder path.
     */
    private List<String> mFavCornerList = new ArrayList<>();
    /**
     * While true, setVideoIcon shows the placeholder and starts no thumbnail load.
     */
    private boolean mIsScrolling = false;
    /**
     * One placeholder drawable, loaded once in the constructor and shown by every video item whose
     * thumbnail is not cached yet.
     */
    private Drawable mVideoBrokenDrawable;

    /**
     * Receives the view and the position captured when the item was last bound.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setScrolling(boolean scrollState) {
        mIsScrolling = scrollState;
    }

    public synchronized void setFavCornerList(List<String> favCornerList) {
        mFavCornerList = favCornerList;
    }

    /**
     * constructor
     *
     * @param type the view type this adapter displays
     */
    public BaseCategoryAdapter(int type) {
        // Takes the application-wide context from FileMgrAppImpl rather than one supplied by the
        // caller; it serves inflation, strings, drawables and animations.
        mContext = FileMgrAppImpl.getApplication().getAndroidContext();
        this.mType = type;
        this.mVideoBrokenDrawable = mContext.getDrawable(R.drawable.pic_broken_video);
        // Drawable alpha runs from 0 to 255, so 76 draws the placeholder at roughly 30 percent
        // opacity.
        this.mVideoBrokenDrawable.setAlpha(76);
    }

    /**
     * replace the current data with the given list
     */
    public synchronized void addData(List<Map<String, ?>> list) {
        // Clear, refill and redraw happen in one synchronized call; addAll puts the caller's
        // entries into this adapter's own list, so adding or removing entries in the caller's list
        // later is not seen.
        mPathList.clear();
        mPathList.addAll(list);
        notifyDataSetChanged();
    }

    public List<Map<String, ?>> getData() {
        return mPathList;
    }

    /**
     * get the path of file; for album and video folder views this is the parent folder
     */
    public String getPath(int position) {
        String path;
        // Out-of-range positions, negative ones included, give an empty string rather than an
        // exception.
        if ((position >= mPathList.size()) || (position < 0)) {

            return "";
        }
        Map<String, ?> dataMap = mPathList.get(position);
        if (dataMap == null) {
            return "";
        }

        path = (String) dataMap.get("path");
        // For album and video folder items the stored path names a file, and the folder containing
        // it is returned: /a/b/c.jpg gives /a/b.
        if (mType == PIC_ALBUM_VIEW || mType == VIDEO_FOLDER_VIEW) {
            File file = new File(path);
            path = file.getParent();
        }

        return path;
    }

    /**
     * get the folder path
     */
    public String getFolderPath(int position) {

        // Unlike getPath, this returns the stored "path" entry unchanged whatever mType is.
        if (position >= mPathList.size()) {
            return "";
        }
        Map<String, ?> dataMap = mPathList.get(position);
        if (dataMap == null) {
            return "";
        }

        return (String) dataMap.get("path");
    }

    /**
     * get the title
     */
    public String getTitle(View view) {
        // Reads the holder that onBindViewHolder stored as the item view's tag; with no holder or
        // no title view the generic picture string is returned.
        AlbumViewHolder holder = (AlbumViewHolder) view.getTag();
        String title = mContext.getString(R.string.grid_pic);
        if (holder != null) {
            if (holder.title != null) {
                title = holder.title.getText().toString();
            }
        }
        return title;
    }

    /**
     * get the title by position
     */
    public String getTitle(int position) {
        // Returns the "title" entry, or an empty string for an empty list or a position past the
        // end.
        if (mPathList.size() <= 0 || position >= mPathList.size()) {
            return "";
        }
        Map<String, ?> dataMap = mPathList.get(position);
        if (dataMap == null) {
            return "";
        }
        return (String) dataMap.get("title");
    }

    public void setCheckBoxVisibility(View view, Boolean visible) {
        if (view == null) {
            return;
        }
        // Looks up all three check widgets a layout might have; any the layout lacks comes back
        // null and is skipped.
        MyCheckBox list_checkBox =
                (MyCheckBox) view.findViewById(R.id.checkbox_file_list_row_check);
        ImageView row_check_imageview = (ImageView) view.findViewById(R.id.row_check);
        ImageView zte_check_imageview =
                (ImageView) view.findViewById(R.id.file_list_row_check_imageview);
        if (list_checkBox != null) {
            // The list checkbox flips its current state whatever visible says, while the two image
            // views below follow visible directly.
            list_checkBox.toggle();
        }
        if (row_check_imageview != null) {
            if (visible) {
                row_check_imageview.setVisibility(View.VISIBLE);
            } else {
                row_check_imageview.setVisibility(View.GONE);
            }
        }
        if (zte_check_imageview != null) {
            // This image is always made visible; the visible argument only drives its selected
            // state.
            zte_check_imageview.setVisibility(View.VISIBLE);
            zte_check_imageview.setSelected(visible);
        }


    }

    public void setSelectMode(boolean isSelectMode) {
        mIsSelectMode = isSelectMode;
    }

    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    public void addSelectItem(String path) {
        if (mSelectList == null) {
            mSelectList = new ArrayList<String>();
        }
        // Duplicates are ignored, which keeps mSelectDrmNum from counting the same protected path
        // twice.
        if (!mSelectList.contains(path)) {
            mSelectList.add(path);
            // The DRM count rises only for paths the DRM helper reports as protected; with no
            // helper instance the count is left alone.
            if (OmaDrmUtil.getInstance() != null && OmaDrmUtil.getInstance().isProtectedFile(path)) {
                mSelectDrmNum += 1;
            }
        }
    }

    public void removeSelectItem(String path) {
        // Only a path actually present is removed, so the DRM count is never lowered for a path
        // that was never added.
        if (mSelectList != null && mSelectList.size() > 0 && mSelectList.contains(path)) {
            mSelectList.remove(path);
            if (OmaDrmUtil.getInstance() != null && OmaDrmUtil.getInstance().isProtectedFile(path)) {
                mSelectDrmNum -= 1;
            }
        }
    }

    public void clearSelectList() {
        if (mSelectList != null) {
            mSelectList.clear();
        }
        // Reset even when the list was never created, so the next selection counts from zero.
        mSelectDrmNum = 0;
    }

    public ArrayList<String> getSelectList() {
        // Returns the adapter's own list, creating it if needed; adding to or removing from it
        // directly changes the selection without updating mSelectDrmNum.
        if (mSelectList == null) {
            mSelectList = new ArrayList<String>();
        }
        return mSelectList;
    }

    public int getSelectListSize() {
        int size = 0;
        if (mSelectList != null) {
            size = mSelectList.size();
        }
        return size;
    }

    public int getSelectDrmNum() {
        return mSelectDrmNum;
    }

    /**
     * Set a position and rebind to play the long-click animations, or -1 to stop them; the bind
     * methods never reset it themselves.
     */
    public void setLongClickItem(int position) {
        mLongClickItem = position;
    }



    private void bindFileViewHolder(FileViewHolder holder, int position) {

        // Each map must carry "path", "title" and an Integer "icon" resource id; a null map
        // returns early and leaves the recycled views showing what they held before.
        Map<String, ?> dataMap = mPathList.get(position);
        if (dataMap == null) {
            return;
        }

        String filePath = (String) dataMap.get("path");
        if (mFavCornerList.contains(filePath)) {
            holder.favCornerMarker.setVisibility(View.VISIBLE);
        } else {
            holder.favCornerMarker.setVisibility(View.GONE);
        }
        // The icon resource id is kept on the holder because setFileIcon chooses its
        // broken-picture, video, apk or plain branch from it.
        int id = (Integer) dataMap.get("icon");
        String label = (String) dataMap.get("title");
        holder.drawableId = id;
        holder.title.setText(label);
        // FileSizeUtil writes the size or directory label into the size view for this path.
        FileSizeUtil.getInstance().setDirLabel(FileMgrAppImpl.getApplication().getAndroidContext(),
                filePath, holder.size);
        //checkbox
        updateListCheckbox(holder.list_checkBox, holder.itemView, filePath);
        /* long click animation start*/
        if (mLongClickItem >= 0) {
            // Delay grows linearly with distance from the pressed row: three rows away gives 3 *
            // 68 = 204, divided by 3.9 is about 52.3, truncated to 52 ms, so the motion ripples
            // outward from the pressed row.
            long starDelay = (long) (Math.abs(position - (long) mLongClickItem)
                    * (long) 68 / 3.9);
            AnimatorSet y = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                    R.anim.list_item_long_click_animation);
            y.setStartDelay(starDelay);
            y.setTarget(holder.contentLayout);
            y.start();
            Animation checkBoxAnim = AnimationUtils.loadAnimation(mContext,
                    R.anim.checkbox_show_animation);
            // The checkbox starts 100 ms after its row's own animation delay.
            checkBoxAnim.setStartOffset(starDelay + 100);
            holder.list_checkBox.startAnimation(checkBoxAnim);
        }
        /* long click animation end*/

        if (null != OmaDrmUtil.getInstance()) {
            // Protected files take DRM state 0, the open badge; other files take -1, no badge,
            // which is also used when no DRM helper instance exists.
            if (OmaDrmUtil.getInstance().isProtectedFile(filePath)) {
                setFileIcon(0, holder, filePath);

            } else {
                setFileIcon(-1, holder, filePath);
            }
        } else {
            setFileIcon(-1, holder, filePath);
        }
    }

    /**
     * isStrict selects the DRM badge: -1 none, 0 the open badge, any other value the closed badge;
     * every value other than -1 also marks the item as protected for picture loading.
     */
    private void setFileIcon(int isStrict, FileViewHolder viewHolder, String filePath) {
        boolean isProtected = false;
        isProtected = isStrict == -1 ? false : true;
        final FileViewHolder holder = viewHolder;
        // The icon's tag records which file it now shows; the async callbacks below compare
        // against it so a view rebound to another file drops a late result.
        viewHolder.icon.setTag(filePath);
        if (isStrict == -1) {
            /* Not DRM protected file */
            viewHolder.drm.setVisibility(View.GONE);
        } else if (isStrict == 0) {
            /* DRM protected file which can be launched */
            viewHolder.drm.setVisibility(View.VISIBLE);
            viewHolder.drm.setImageResource(R.drawable.ic_drm_open);
        } else {
            /* DRM protected file which cannot launched(only message is available) */
            viewHolder.drm.setVisibility(View.VISIBLE);
            viewHolder.drm.setImageResource(R.drawable.ic_drm_closed);

        }
        // Play badge and mask are hidden first because a recycled holder may come from a video
        // row; the branches below turn them on again where needed.
        viewHolder.videoIcon.setVisibility(View.GONE);
        viewHolder.icon_mask.setVisibility(View.GONE);

        // Items whose icon resource is the broken-picture image get a real thumbnail through
        // setIcon, with the mask shown over it.
        if (viewHolder.drawableId == R.drawable.pic_broken) {
            viewHolder.icon_mask.setVisibility(View.VISIBLE);
            setIcon(filePath, viewHolder.icon, isProtected);
        } else if (viewHolder.drawableId == R.drawable.listicon_video) {
            viewHolder.icon_mask.setVisibility(View.VISIBLE);
            Bitmap cachedImage =
                    AsyncImageLoader.getInstance().getBitmapFromMemoryCache(filePath);
            // A cached frame is shown at once together with the play badge; otherwise the generic
            // video icon stays until the loader calls back.
            if (cachedImage != null) {
                viewHolder.icon.setImageBitmap(cachedImage);
                viewHolder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setImageResource(viewHolder.drawableId);
                AsyncImageLoader.getInstance().loadVideoClassBitmap(filePath,
                        viewHolder.icon, new AsyncImageLoader.BitmapCallback() {

                            @Override
                            public void bitmapLoaded(Bitmap bitmap, ImageView imageView,
                                    String fileName) {
                                if (bitmap == null) {
                                    return;
                                }

                                // holder is the final copy of viewHolder captured for this
                                // callback; the frame and play badge are applied only if the icon
                                // still belongs to this file.
                                if (imageView.getTag().toString().equals(fileName)) {
                                    imageView.setImageBitmap(bitmap);
                                    holder.videoIcon.setVisibility(View.VISIBLE);
                                }

                            }

                        });
            }
        } else if (viewHolder.drawableId == R.drawable.listicon_apk) {
            Bitmap cachedImage =
                    AsyncImageLoader.getInstance().getBitmapFromMemoryCache(filePath);
            // Without a cached bitmap the generic apk icon is shown first and the package's own
            // icon is loaded asynchronously.
            if (cachedImage == null || !viewHolder.icon.getTag().equals(filePath)) {
                viewHolder.icon.setImageResource(viewHolder.drawableId);
                AsyncImageLoader.getInstance().loadApkDrawable(filePath, viewHolder.icon,
                        new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void imageLoaded(Drawable drawable, ImageView imageView,
                                    String imageUrl) {
                                if (drawable == null) {
                                    return;
                                }
                                // The tag check drops a result for a view that has since been
                                // rebound to another path.
                                if (imageView.getTag().equals(imageUrl)) {
                                    imageView.setImageDrawable(drawable);
                                }
                            }
                        });
            } else {
                viewHolder.icon.setImageBitmap(cachedImage);
            }
        } else {
            // Every other icon resource is shown as a plain static image.
            viewHolder.icon.setImageResource(viewHolder.drawableId);
        }

    }



    private void bindPictrueViewHolder(PictureViewHolder holder, int position) {
        // Items without a map or without a path return early, leaving the recycled cell as it was.
        Map<String, ?> dataMap = mPathList.get(position);
        if (dataMap == null) {
            return;
        }

        String filePath = (String) dataMap.get("path");
        if (null == filePath) {
            return;
        }
        if (null != OmaDrmUtil.getInstance()) {
            if (OmaDrmUtil.getInstance().isProtectedFile(filePath)) {
                setPicIcon(0, holder, filePath);

            } else {
                setPicIcon(-1, holder, filePath);
            }
        } else {
            setPicIcon(-1, holder, filePath);
        }

        // Picture cells match the favourite list on the file path itself.
        if (mFavCornerList.contains(filePath)) {
            holder.favCornerMarker.setVisibility(View.VISIBLE);
        } else {
            holder.favCornerMarker.setVisibility(View.GONE);
        }
        //checkbox
        updateGridCheckbox(holder.grid_checkBoxZTE, holder.grid_check, holder.itemView,
                filePath);

        /* long click animation start*/
        if (mLongClickItem >= 0) {
            // delay grows with the distance from the long-clicked item, four items per row
            int distance = Math.abs(position - mLongClickItem);
            // Distance is split into grid rows and columns and their squares are summed: a
            // distance of 6 gives 6 / 4 = 1 row and 6 % 4 = 2 columns, so (1 + 4) * 4 = 20 ms; the
            // integer division rounds down before squaring.
            long starDelay =
                    (long) ((Math.pow(distance / 4, 2.0) + Math.pow(distance % 4, 2.0)) * 4.0);

            AnimatorSet y = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                    R.anim.grid_item_long_click_animation);
            y.setStartDelay(starDelay);
            y.setTarget(holder.contentLayout);
            y.start();
            Animation checkBoxAnim = AnimationUtils.loadAnimation(mContext,
                    R.anim.checkbox_show_animation);
            // Grid checkboxes wait 140 ms past their cell's own delay.
            checkBoxAnim.setStartOffset(starDelay + 140);
            holder.grid_checkBoxZTE.startAnimation(checkBoxAnim);

            // Only the pressed cell plays the masker animation on its grid_check view.
            if (position == mLongClickItem) {
                Animation maskerAnim = AnimationUtils.loadAnimation(mContext,
                        R.anim.grid_masker_long_click_animation);
                maskerAnim.setStartOffset(starDelay + 140);
                holder.grid_check.startAnimation(maskerAnim);
            }
        }
        /* long click animation end*/

    }

    private void setPicIcon(int isStrict, PictureViewHolder viewHolder, String filePath) {
        boolean isProtected = false;
        // Any value other than -1 counts as protected when the thumbnail is requested.
        isProtected = isStrict == -1 ? false : true;
        if (isStrict == -1) {
            /* Not DRM protected file */
            viewHolder.drm.setVisibility(View.GONE);
        } else if (isStrict == 0) {
            /* DRM protected file which can be launched */
            viewHolder.drm.setVisibility(View.VISIBLE);
            viewHolder.drm.setImageResource(R.drawable.ic_drm_open);
        } else {
            /* DRM protected file which cannot launched(only message is available) */
            viewHolder.drm.setVisibility(View.VISIBLE);
            viewHolder.drm.setImageResource(R.drawable.ic_drm_closed);
        }

        // Picture thumbnails always go through the bitmap job drawable, with the DRM state passed
        // along as isProtected.
        setIcon(filePath, viewHolder.icon, isProtected);
    }

    public void setIcon(String filePath, ImageView imageView, boolean isProtected) {
        // The broken-picture image is set as background, so it shows through wherever the
        // foreground drawable draws nothing.
        imageView.setBackgroundResource(R.drawable.pic_broken);

        Drawable drawable = imageView.getDrawable();
        drawable = drawableForItem(filePath, drawable, isProtected);
        // A recycled view already holding a LoadBitmapJobDrawable gets that same object back
        // pointed at the new path, so setImageDrawable is skipped; only a newly built drawable is
        // installed.
        if (drawable != imageView.getDrawable()) {
            imageView.setImageDrawable(drawable);
        }
    }

    public Drawable drawableForItem(String path, Drawable drawableForItem, boolean isProtected) {
        LoadBitmapJobDrawable drawable = null;
        // Anything other than a LoadBitmapJobDrawable, null or a plain resource image included, is
        // replaced by a new job drawable.
        if (drawableForItem == null
                || !(drawableForItem instanceof LoadBitmapJobDrawable)) {
            drawable = new LoadBitmapJobDrawable();
            if (mType == PIC_SREENSHOT_VIEW) {
                // Only newly built drawables in screenshot views switch to image type 3; a reused
                // drawable keeps whatever type it already had.
                drawable.setImageType(3);
            }
        } else {
            drawable = (LoadBitmapJobDrawable) drawableForItem;
        }

        // Both new and reused drawables are pointed at the path and protection flag here.
        drawable.setMediaItem(path, isProtected);

        return drawable;
    }

    private void bindVideoViewHolder(VideoViewHolder holder, int position) {
        Map<String, ?> dataMap = mPathList.get(position);
        if (dataMap == null) {
            return;
        }

        // Video maps need "path" and "title"; how size, marker and selection are handled depends
        // on mType.
        String filePath = (String) dataMap.get("path");
        String label = (String) dataMap.get("title");
        holder.title.setText(label);
        if (mType == VIDEO_FOLDER_VIEW) {
            // The size lookup keeps the trailing separator while the favourite check below drops
            // it: /m/v/a.mp4 gives /m/v/ for the size and /m/v for the marker.
            String folderPath = filePath.substring(0, filePath.lastIndexOf(File.separator) + 1);
            FileSizeUtil.getInstance().setVideoFolderSize(mContext, folderPath, holder.size);
            String folderForCornerCheck =
                    filePath.substring(0, filePath.lastIndexOf(File.separator));
            if (mFavCornerList.contains(folderForCornerCheck)) {
                holder.favCornerMarker.setVisibility(View.VISIBLE);
            } else {
                holder.favCornerMarker.setVisibility(View.GONE);
            }
        } else if (mType == VIDEO_GRID_VIEW) {
            File file = new File(filePath);
            // Grid cells show the file's own size formatted from File.length(), which is 0 for a
            // file that does not exist.
            String fileSize = FileUtils.getFormatSize(file.length());
            holder.size.setText(fileSize);
            if (mFavCornerList.contains(filePath)) {
                holder.favCornerMarker.setVisibility(View.VISIBLE);
            } else {
                holder.favCornerMarker.setVisibility(View.GONE);
            }
        } else {
            // List rows leave the favourite marker untouched and let FileSizeUtil fill the size
            // label.
            FileSizeUtil.getInstance().setDirLabel(mContext, filePath, holder.size);
        }
        // Grid and folder cells use the grid-style long-click animation; list rows fall to the
        // else branch.
        if (mType == VIDEO_GRID_VIEW || mType == VIDEO_FOLDER_VIEW) {

            /* long click animation start*/
            if (mLongClickItem >= 0) {

                // Grid and folder cells all animate at once with no distance-based delay; only the
                // fixed 140 ms checkbox offset follows it.
                AnimatorSet y = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                        R.anim.folder_grid_item_long_click_animation);
                y.setTarget(holder.contentLayout);
                y.start();
                Animation checkBoxAnim = AnimationUtils.loadAnimation(mContext,
                        R.anim.checkbox_show_animation);
                checkBoxAnim.setStartOffset(140);
                holder.grid_checkBoxZTE.startAnimation(checkBoxAnim);

                if (position == mLongClickItem) {
                    Animation maskerAnim = AnimationUtils.loadAnimation(mContext,
                            R.anim.grid_masker_long_click_animation);
                    maskerAnim.setStartOffset(140);
                    holder.grid_check.startAnimation(maskerAnim);
                }
            }
            /* long click animation end*/
        } else {
            if (mLongClickItem >= 0) {
                // List rows use the same linear delay as file rows, 68 ms per 3.9 rows of
                // distance, but animate the whole item view rather than a content layout.
                long starDelay = (long) (Math.abs(position - (long) mLongClickItem)
                        * (long) 68 / 3.9);
                AnimatorSet y = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                        R.anim.list_item_long_click_animation);
                y.setStartDelay(starDelay);
                y.setTarget(holder.itemView);
                y.start();
                Animation checkBoxAnim = AnimationUtils.loadAnimation(mContext,
                        R.anim.checkbox_show_animation);
                checkBoxAnim.setStartOffset(starDelay + 100);
                holder.list_checkBox.startAnimation(checkBoxAnim);
            }
        }
        // Layouts without a duration view leave this field null, so the lookup is skipped.
        if (holder.videoPlayDuration != null) {
            FileSizeUtil.getInstance().setVideoDuration(filePath, holder.videoPlayDuration);
        }
        if (mType == VIDEO_GRID_VIEW || mType == VIDEO_FOLDER_VIEW) {

            // Selection is keyed by getPath: folder cells store their folder path, grid and list
            // items their file path.
            updateGridCheckbox(holder.grid_checkBoxZTE, holder.grid_check, holder.itemView,
                    getPath(position));

        } else {

            updateListCheckbox(holder.list_checkBox, holder.itemView, getPath(position));
        }
        // Same DRM state choice as the other bind methods: 0 for protected files, -1 otherwise or
        // when no helper exists.
        if (null != OmaDrmUtil.getInstance()) {
            if (OmaDrmUtil.getInstance().isProtectedFile(filePath)) {
                setVideoIcon(0, holder, filePath);

            } else {
                setVideoIcon(-1, holder, filePath);
            }
        } else {
            setVideoIcon(-1, holder, filePath);
        }

    }

    private void setVideoIcon(int isStrict, VideoViewHolder viewHolder, String filePath) {
        // Some video layouts have no DRM badge view, so the badge is touched only when present.
        if (viewHolder.drm != null) {
            if (isStrict == -1) {
                /* Not DRM protected file */
                viewHolder.drm.setVisibility(View.GONE);
            } else if (isStrict == 0) {
                /* DRM protected file which can be launched */
                viewHolder.drm.setVisibility(View.VISIBLE);
                viewHolder.drm.setImageResource(R.drawable.ic_drm_open);
            } else {
                /* DRM protected file which cannot launched(only message is available) */
                viewHolder.drm.setVisibility(View.VISIBLE);
                viewHolder.drm.setImageResource(R.drawable.ic_drm_closed);
            }
        }
        // The tag is set before any load so the callbacks can tell whether this view still belongs
        // to filePath.
        viewHolder.icon.setTag(filePath);
        Bitmap cachedImage =
                AsyncImageLoader.getInstance().getBitmapFromMemoryCache(filePath);
        if (cachedImage != null) {
            viewHolder.icon.setImageBitmap(cachedImage);
        } else {
            // The placeholder goes in before the scroll check, so a row bound during a fling never
            // keeps a previous item's frame.
            viewHolder.icon.setImageDrawable(mVideoBrokenDrawable);
            // While scrolling no load is started; the placeholder stays until this item is bound
            // again with scrolling off.
            if (mIsScrolling) {
                return;
            }
            // Folder cells ask for a folder bitmap and other video views for the file's own frame;
            // both callbacks apply the same null and tag checks.
            if (mType == VIDEO_FOLDER_VIEW) {
                AsyncImageLoader.getInstance().loadVideoFolderBitmap(filePath, viewHolder.icon,
                        new AsyncImageLoader.BitmapCallback() {

                            @Override
                            public void bitmapLoaded(Bitmap bitmap, ImageView imageView,
                                    String fileName) {
                                if (bitmap == null) {
                                    return;
                                }

                                if (imageView.getTag().toString().equals(fileName)) {
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setImageBitmap(bitmap);
                                }

                            }

                        });
            } else {
                AsyncImageLoader.getInstance().loadVideoClassBitmap(filePath, viewHolder.icon,
                        new AsyncImageLoader.BitmapCallback() {

                            @Override
                            public void bitmapLoaded(Bitmap bitmap, ImageView imageView,
                                    String fileName) {
                                if (bitmap == null) {
                                    return;
                                }

                                if (imageView.getTag().toString().equals(fileName)) {
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setImageBitmap(bitmap);
                                }

                            }

                        });
            }
        }
    }

    private void bindAlbumViewHolder(AlbumViewHolder holder, int position) {
        Map<String, ?> dataMap = mPathList.get(position);
        if (dataMap == null) {
            return;
        }
        // Album entries store a file path; its parent folder drives the favourite marker and
        // selection, while the file itself feeds the thumbnail.
        String filePath = (String) dataMap.get("path");
        String label = (String) dataMap.get("title");
        File file = new File(filePath);
        holder.title.setText(label);
        final String folderPath = file.getParent();
        if (mFavCornerList.contains(folderPath)) {
            holder.favCornerMarker.setVisibility(View.VISIBLE);
        } else {
            holder.favCornerMarker.setVisibility(View.GONE);
        }
        //checkbox
        updateGridCheckbox(holder.grid_checkBoxZTE, holder.grid_check, holder.itemView,
                getPath(position));
        // setAlbumSize and setIcon both start asynchronous work tied to this holder's views.
        setAlbumSize(file, holder.size);
        // Album covers are always loaded as unprotected.
        setIcon(filePath, holder.icon, false);
    /* long click animation start*/

        if (mLongClickItem >= 0) {
            // Same grid animation as video folders: every cell starts at once and the checkbox
            // waits a fixed 140 ms.
            AnimatorSet y = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                    R.anim.folder_grid_item_long_click_animation);
            y.setTarget(holder.contentLayout);
            y.start();
            Animation checkBoxAnim = AnimationUtils.loadAnimation(mContext,
                    R.anim.checkbox_show_animation);
            checkBoxAnim.setStartOffset(140);
            holder.grid_checkBoxZTE.startAnimation(checkBoxAnim);

            if (position == mLongClickItem) {
                Animation maskerAnim = AnimationUtils.loadAnimation(mContext,
                        R.anim.grid_masker_long_click_animation);
                maskerAnim.setStartOffset(140);
                holder.grid_check.startAnimation(maskerAnim);
            }
        }
    /* long click animation end*/
    }

    private void setAlbumSize(File file, TextView holder) {
        // Tagging the TextView with the File lets the callback detect that the view has been
        // rebound to another album.
        holder.setTag(file);
        // The cache and load key is the folder with a trailing separator: /a/b/c.jpg gives /a/b/.
        String albumFolder = file.getParent() + File.separator;
        int size = AlbumSizeLoader.getInstance().getSizeFromCache(albumFolder);
        // The cached count is shown immediately so a recycled view does not keep another album's
        // size while the load runs.
        holder.setText(mContext.getResources().getString(R.string.album_size, size));
        AlbumSizeLoader.getInstance().loadAlbumSize(mContext,
                DataService.ViewType.VIEW_ALBUM, holder,
                albumFolder, new AlbumSizeLoader.AlbumSizeCallback() {
                    @Override
                    public void albumSizeLoaded(TextView textView, int size) {
                        String text = mContext.getResources().getString(R.string.album_size, size);
                        // A result matching the text already shown is dropped, avoiding a
                        // redundant update.
                        if (text.equalsIgnoreCase(((String) textView.getText()))) {
                            return;
                        }
                        // Results for a view now tagged with a different file are dropped.
                        if (textView.getTag().equals(file) == false) {
                            return;
                        }

                        textView.setText(text);
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every holder in one adapter gets the layout fixed by mType, and the
        // picture grid and screenshot layouts inflate without a parent.
        if (mType == PIC_GRID_VIEW) {
            View view =
                    LayoutInflater.from(mContext).inflate(R.layout.pic_grid_item, null, false);
            return new PictureViewHolder(view);
        } else if (mType == VIDEO_LIST_VIEW) {
            View view =
                    LayoutInflater.from(mContext).inflate(R.layout.video_list_item, parent, false);
            return new VideoViewHolder(view);
        } else if (mType == PIC_ALBUM_VIEW) {
            View view =
                    LayoutInflater.from(mContext).inflate(R.layout.file_album_grid_item, parent,
                            false);
            return new AlbumViewHolder(view);
        } else if (mType == VIDEO_FOLDER_VIEW) {
            View view =
                    LayoutInflater.from(mContext).inflate(R.layout.video_folder_list_item, parent,
                            false);
            return new VideoViewHolder(view);
        } else if (mType == VIDEO_GRID_VIEW) {
            View view =
                    LayoutInflater.from(mContext).inflate(R.layout.video_grid_item, parent,
                            false);
            return new VideoViewHolder(view);
        } else if (mType == PIC_SREENSHOT_VIEW) {
            View view =
                    LayoutInflater.from(mContext).inflate(R.layout.pic_screenshot_grid_item, null,
                            false);
            return new PictureViewHolder(view);
        }

        View view =
                LayoutInflater.from(mContext).inflate(R.layout.file_list_item, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mPathList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an item's id changes whenever items shift.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Storing the holder on its item view is what getTitle(View) reads back.
        holder.itemView.setTag(holder);
        // Dispatch is by holder class, which follows the mType choice made in onCreateViewHolder.
        if (holder instanceof PictureViewHolder) {
            bindPictrueViewHolder((PictureViewHolder) holder, position);
        } else if (holder instanceof VideoViewHolder) {
            bindVideoViewHolder((VideoViewHolder) holder, position);
        } else if (holder instanceof AlbumViewHolder) {
            bindAlbumViewHolder((AlbumViewHolder) holder, position);
        } else {
            bindFileViewHolder((FileViewHolder) holder, position);
        }

        // Listeners are rebuilt on each bind so each captures this bind's position; a listener set
        // later reaches only items bound after it was set.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }

        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemLongClickListener.onItemLongClick(v, position);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Brings one list checkbox in line with the select mode and selection list, animating only
     * when its visibility actually changes.
     */
    private void updateListCheckbox(final MyCheckBox checkBox, View itemView, final String path) {
        if (mIsSelectMode) {
            // Only an INVISIBLE checkbox is animated in, so rebinding rows already showing it does
            // not restart the show animation.
            if (checkBox != null && checkBox.getVisibility() == View.INVISIBLE) {
                checkBox.setVisibility(View.VISIBLE);

                Animation checkBoxAnim = AnimationUtils.loadAnimation(mContext,
                        R.anim.checkbox_show_animation);
                checkBox.startAnimation(checkBoxAnim);
            }
            // Checked state always follows the selection list, so recycled rows never keep a stale
            // check.
            if (mSelectList != null && mSelectList.contains(path)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            // Hiding waits for the hide animation to end before making the box INVISIBLE and
            // clearing its check.
            if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                Animation checkBoxAnim = AnimationUtils.loadAnimation(mContext,
                        R.anim.checkbox_hide_animation);
                checkBox.startAnimation(checkBoxAnim);
                checkBoxAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        checkBox.setVisibility(View.INVISIBLE);
                        checkBox.setChecked(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }

        // The tag marks that this item view already carries the attach listener; without the guard
        // each rebind would add another listener to the same view.
        if (itemView.getTag(R.id.checkbox_file_list_row_check) != null) {
            return;
        }
        itemView.setTag(R.id.checkbox_file_list_row_check, Boolean.TRUE);
        // On attach and detach the checkbox visibility is forced to match the current select mode
        // without animation, covering views that come back from the recycler.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (isSelectMode()) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (isSelectMode()) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Grid counterpart: the checkbox image shows selection through its selected state, the masker
     * view covers selected cells, and hidden means GONE rather than INVISIBLE.
     */
    private void updateGridCheckbox(final ImageView checkBox, ImageView maskerView,
            View itemView, final String path) {
        if (mIsSelectMode) {
            // Only a GONE checkbox is animated in, so cells already showing it are not restarted.
            if (checkBox != null && checkBox.getVisibility() == View.GONE) {
                checkBox.setVisibility(View.VISIBLE);
                Animation checkBoxAnim = AnimationUtils.loadAnimation(mContext,
                        R.anim.checkbox_show_animation);
                checkBox.startAnimation(checkBoxAnim);
                // fillAfter keeps the show animation's final frame after it ends.
                checkBoxAnim.setFillAfter(true);
            }
            // Selected cells get both the selected checkbox and the masker; others have both
            // cleared.
            if (mSelectList != null && mSelectList.contains(path)) {
                checkBox.setSelected(true);
                //set masker
                maskerView.setVisibility(View.VISIBLE);
            } else {
                maskerView.setVisibility(View.GONE);
                checkBox.setSelected(false);
            }
        } else {
            // Outside select mode the masker is cleared at once, before the checkbox finishes
            // hiding.
            maskerView.setVisibility(View.GONE);
            if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                Animation checkBoxAnim = AnimationUtils.loadAnimation(mContext,
                        R.anim.checkbox_hide_animation);
                checkBox.startAnimation(checkBoxAnim);
                checkBoxAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        checkBox.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

        }
        // A tag key separate from the list variant keeps the two guards independent.
        if (itemView.getTag(R.id.file_list_row_check_imageview) != null) {
            return;
        }
        itemView.setTag(R.id.file_list_row_check_imageview, Boolean.TRUE);
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (isSelectMode()) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (isSelectMode()) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Holder for file rows and the default layout; any field whose view is missing from the layout
     * stays null.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView icon_mask;
        ImageView drm;
        TextView title;
        ImageView videoIcon;
        TextView size;
        MyCheckBox list_checkBox;
        /**
         * Icon resource id copied from the item map at bind time; setFileIcon branches on it.
         */
        int drawableId;
        /**
         * File rows animate this content_layout view, while the grid holders animate icon_panel.
         */
        View contentLayout;
        ImageView favCornerMarker;
        public FileViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.file_list_icon);
            icon_mask = (ImageView) view.findViewById(R.id.file_list_icon_mask);
            drm = (ImageView) view.findViewById(R.id.drm_logo);
            title = (TextView) view.findViewById(R.id.file_list_title);
            videoIcon = (ImageView) view.findViewById(R.id.video_play_circle);
            size = (TextView) view.findViewById(R.id.file_list_size);
            list_checkBox = (MyCheckBox) view.findViewById(R.id.checkbox_file_list_row_check);
            contentLayout = view.findViewById(R.id.content_layout);
            favCornerMarker = (ImageView) view.findViewById(R.id.fav_corner_marker);
        }

    }
    /**
     * view holder for album grid item
     */
    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;// ImageView representing picture or folder
        TextView title;

        TextView size;
        /**
         * Selection masker shown over selected album cells.
         */
        ImageView grid_check;
        /**
         * Checkbox image whose selected state shows whether the album is selected.
         */
        ImageView grid_checkBoxZTE;

        View contentLayout;
        ImageView favCornerMarker;

        public AlbumViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.file_list_icon);
            grid_check = (ImageView) view.findViewById(R.id.row_check);
            grid_checkBoxZTE = (ImageView) view.findViewById(R.id.file_list_row_check_imageview);
            title = (TextView) view.findViewById(R.id.file_list_title);
            size = (TextView) view.findViewById(R.id.file_list_size);
            contentLayout = view.findViewById(R.id.icon_panel);
            favCornerMarker = (ImageView) view.findViewById(R.id.fav_corner_marker);
        }

    }

    /**
     * Shared by the video list, video folder and video grid layouts; views a layout lacks are
     * null, which is why drm and videoPlayDuration are checked before use.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView icon_mask;
        TextView videoPlayDuration;
        ImageView drm;
        TextView title;
        TextView size;
        MyCheckBox list_checkBox;
        ImageView grid_check;
        ImageView grid_checkBoxZTE;
        View contentLayout;

        ImageView favCornerMarker;

        public VideoViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.file_list_icon);
            icon_mask = (ImageView) view.findViewById(R.id.file_list_icon_mask);
            videoPlayDuration = (TextView) view.findViewById(R.id.video_play_duration);
            drm = (ImageView) view.findViewById(R.id.drm_logo);
            title = (TextView) view.findViewById(R.id.file_list_title);
            size = (TextView) view.findViewById(R.id.file_list_size);
            list_checkBox = (MyCheckBox) view.findViewById(R.id.checkbox_file_list_row_check);
            contentLayout = view.findViewById(R.id.icon_panel);
            grid_check = (ImageView) view.findViewById(R.id.row_check);
            grid_checkBoxZTE = (ImageView) view.findViewById(R.id.file_list_row_check_imageview);
            favCornerMarker = (ImageView) view.findViewById(R.id.fav_corner_marker);

        }

    }

    /**
     * @description：PicTrueViewHolder class
     */
    static class PictureViewHolder extends RecyclerView.ViewHolder {
        /**
         * Used for both the picture grid and the screenshot layouts.
         */
        ImageView icon;
        ImageView drm;
        /* datamember  used for grid mask*/
        ImageView grid_check;
        ImageView grid_checkBoxZTE;
        View contentLayout;
        ImageView favCornerMarker;


        public PictureViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.file_list_icon);
            drm = (ImageView) view.findViewById(R.id.drm_logo);
            grid_check = (ImageView) view.findViewById(R.id.row_check);
            grid_checkBoxZTE = (ImageView) view.findViewById(R.id.file_list_row_check_imageview);
            contentLayout = view.findViewById(R.id.icon_panel);
            favCornerMarker = (ImageView) view.findViewById(R.id.fav_corner_marker);

        }

    }
}
