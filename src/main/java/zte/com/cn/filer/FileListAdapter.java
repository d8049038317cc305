/*
 * Binds file entries into recycled RecyclerView rows and tracks which paths the user has selected.
 * Each entry is a map with a path, an optional title and an optional icon resource. A full bind
 * sets the title, size label, icon, markers and DRM badge, and starts a thumbnail load. Pictures
 * load through a reusable job drawable; videos and packages use the asynchronous loader. A true
 * payload repaints only the checkbox. Selection lives in a path list plus three counters, which
 * the add, remove, select-all and clear methods keep in step.
 */
package zte.com.cn.filer;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "FileListAdapter";

    /**
     * Layout resource inflated for every row, fixed at construction.
     */
    private int mItemResId;

    /**
     * Rows as maps keyed "path", "title" and "icon"; addData refills this same list object rather
     * than replacing it.
     */
    private List<Map<String, ?>> mData = new ArrayList<>();

    private boolean mIsSelectMode = false;
    /**
     * Selected paths, null until the first add, select-all or getSelectList call creates it.
     */
    private ArrayList<String> mSelectList;
    /**
     * Number of selected entries that are not directories and that the DRM helper reports as
     * protected at the moment they are added.
     */
    private int mSelectDrmNum = 0;
    /**
     * Number of selected entries that were directories on disk when they were added.
     */
    private int mSelectedDirNum = 0;
    /**
     * Subset of the selected directories that are the restricted Android data or obb folder on
     * primary storage.
     */
    private int mSelectedRestrictedNum = 0;
    /**
     * Long-clicked row; while it is 0 or more, every full bind plays the staggered animation, and
     * -1 disables it.
     */
    private int mLongClickItem = -1;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Paths that show the favourite corner marker, checked by membership on each full bind.
     */
    private List<String> mFavCornerList = new ArrayList<>();
    /**
     * While true, setImage shows only the default resource for uncached non-picture files and
     * starts no async load.
     */
    private boolean mIsScrolling = false;

    /**
     * Application context from the app singleton, used for inflation, animations and size labels.
     */
    private Context mContext;

    public FileListAdapter(int resId) {
        mContext = FileMgrAppImpl.getApplication().getAndroidContext();
        mItemResId = resId;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Inflates without attaching so RecyclerView adds the row itself; every view type gets a
     * MyViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(mItemResId, parent, false);
        RecyclerView.ViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Only the first payload is read, cast to Boolean; a null or empty list, as in an ordinary
     * bind, leads to the full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A true payload only refreshes the select-mode state; anything else rebinds fully.
        if (payloads != null && payloads.size() > 0 && (Boolean) payloads.get(0)) {
            updateSelectMode(holder, position);
        } else {
            doOnBindViewHolder(holder, position);
        }
    }

    /**
     * Full bind: resets every per-row view so a recycled holder shows only this entry, then wires
     * the checkbox, animations and click listeners. A map without a path makes binding stop before
     * any view is touched.
     */
    private void doOnBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Map<String, ?> map = mData.get(position);

        String path = (String) map.get("path");
        if (path == null) {
            return;
        }

        // The tag lets setCheckBoxVisibility recover the holder from the row view.
        holder.itemView.setTag(holder);

        final MyViewHolder vh = (MyViewHolder) holder;
        // Hidden on every bind; only setNickName, a public hook that does nothing in this class,
        // could show it for folders.
        vh.nickname.setVisibility(View.GONE);
        String tmpTitle = (String) map.get("title");
        setTitle(vh.title, tmpTitle);

        setInfo(vh.size, path);

        // An explicit icon resource in the row map wins; otherwise FileUtils picks a default from
        // the path.
        Integer icon = (Integer) map.get("icon");
        if (icon == null) {
            vh.drawableId = FileUtils.getDefaultIconDrawableId(path);
        } else {
            vh.drawableId = icon;
        }

        // Clears markers a recycled row may still show; setImage turns the mask back on for
        // pictures and videos.
        vh.icon_mask.setVisibility(View.GONE);
        vh.appCornerMarker.setVisibility(View.GONE);

        if (mFavCornerList.contains(path)) {
            vh.favCornerMarker.setVisibility(View.VISIBLE);
        } else {
            vh.favCornerMarker.setVisibility(View.GONE);
        }

        // Folders skip the DRM check. Other files consult the DRM helper when it exists. For a
        // protected file, the helper's type icon replaces the default unless it returns -1.
        // Because this bind only passes 0 or -1, a protected file always gets the open badge.
        if (vh.drawableId == R.drawable.listicon_folder) {
            vh.drm.setVisibility(View.GONE);
            setImage(path, vh, false);
            setNickName(vh, path);
        } else if (OmaDrmUtil.getInstance() != null) {
            if (OmaDrmUtil.getInstance().isProtectedFile(path)) {
                int mResId = OmaDrmUtil.getInstance().getDrmFileType(path);
                if (mResId != -1) {
                    vh.drawableId = mResId;
                }
                setIconByDrmType(0, path, vh);
            } else {
                setIconByDrmType(-1, path, vh);
            }
        } else {
            vh.drm.setVisibility(View.GONE);
            setImage(path, vh, false);
        }

        // Show checkbox in select mode.
        if (mIsSelectMode) {
            // Only a hidden checkbox animates in, so rebinding a row whose checkbox is already
            // visible does not replay the show animation.
            if (vh.list_checkBox != null && vh.list_checkBox.getVisibility() == View.GONE) {
                vh.list_checkBox.setVisibility(View.VISIBLE);
                final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_show_animation);
                vh.list_checkBox.startAnimation(animation);
            }
            // The checked state is recomputed from the selection list by path, so a recycled row
            // never keeps the check of its previous entry.
            if (mSelectList != null && mSelectList.contains(path)) {
                if (vh.list_checkBox != null) {
                    vh.list_checkBox.setChecked(true);
                }
            } else {
                if (vh.list_checkBox != null) {
                    vh.list_checkBox.setChecked(false);
                }
            }
        } else {
            // Leaving select mode fades out a visible checkbox. It is hidden and unchecked only
            // when the animation ends, so the row keeps the checkbox space until then.
            if (vh.list_checkBox != null &&
                    vh.list_checkBox.getVisibility() == View.VISIBLE) {
                final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_hide_animation);
                vh.list_checkBox.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        vh.list_checkBox.setVisibility(View.GONE);
                        vh.list_checkBox.setChecked(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }

        // Re-applies checkbox visibility from the current mode whenever the row is attached or
        // detached, so a row that was off screen when the mode changed still matches it.
        View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (isSelectMode()) {
                    vh.list_checkBox.setVisibility(View.VISIBLE);
                } else {
                    vh.list_checkBox.setVisibility(View.GONE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (isSelectMode()) {
                    vh.list_checkBox.setVisibility(View.VISIBLE);
                } else {
                    vh.list_checkBox.setVisibility(View.GONE);
                }
            }
        };
        // Removing the previous listener before adding the new one keeps one such listener per row
        // view across rebinds.
        vh.itemView.removeOnAttachStateChangeListener(vh.attachListener);
        vh.attachListener = listener;
        vh.itemView.addOnAttachStateChangeListener(listener);

        // Example: position 5 with long-clicked row 2 gives 3 * 68 = 204, then 204 / 3.9 = 52.3,
        // truncated to a 52 ms delay; the checkbox animation starts 100 ms later, at 152 ms.
        if (mLongClickItem >= 0) {
            // Stagger the animation by the distance from the long-clicked item.
            long offset = (long) ((Math.abs(position - mLongClickItem) * 68) / 3.9 );
            // The animator moves the content layout while a separate animation shows the checkbox,
            // so rows move in a wave spreading out from the pressed one.
            AnimatorSet animator = (AnimatorSet)AnimatorInflater.loadAnimator(mContext, R.anim.list_item_long_click_animation);
            animator.setStartDelay(offset);
            animator.setTarget(vh.contentLayout);
            animator.start();

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_show_animation);
            animation.setStartOffset(offset + 100);
            vh.list_checkBox.startAnimation(animation);
        }

        // Listeners are set again on each full bind and report the position captured at that bind.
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
                    // Returning true consumes the long press so no click follows it.
                    mOnItemLongClickListener.onItemLongClick(v, position);
                    return true;
                }
            });
        }

    }

    /**
     * Light bind used for a true payload: refreshes only the checkbox state and the attach
     * listener, leaving title, icon and thumbnail as they are.
     */
    private void updateSelectMode(final RecyclerView.ViewHolder holder, final int position) {
        Map<String, ?> map = mData.get(position);

        String path = (String) map.get("path");
        if (path == null) {
            return;
        }

        holder.itemView.setTag(holder);

        final MyViewHolder vh = (MyViewHolder) holder;

        // Show checkbox in select mode.
        if (mIsSelectMode) {
            if (vh.list_checkBox != null && vh.list_checkBox.getVisibility() == View.GONE) {
                vh.list_checkBox.setVisibility(View.VISIBLE);
                final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_show_animation);
                vh.list_checkBox.startAnimation(animation);
            }
            if (mSelectList != null && mSelectList.contains(path)) {
                if (vh.list_checkBox != null) {
                    vh.list_checkBox.setChecked(true);
                }
            } else {
                if (vh.list_checkBox != null) {
                    vh.list_checkBox.setChecked(false);
                }
            }
        } else {
            if (vh.list_checkBox != null &&
                    vh.list_checkBox.getVisibility() == View.VISIBLE) {
                final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.checkbox_hide_animation);
                vh.list_checkBox.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        vh.list_checkBox.setVisibility(View.GONE);
                        vh.list_checkBox.setChecked(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }

        View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (isSelectMode()) {
                    vh.list_checkBox.setVisibility(View.VISIBLE);
                } else {
                    vh.list_checkBox.setVisibility(View.GONE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (isSelectMode()) {
                    vh.list_checkBox.setVisibility(View.VISIBLE);
                } else {
                    vh.list_checkBox.setVisibility(View.GONE);
                }
            }
        };
        vh.itemView.removeOnAttachStateChangeListener(vh.attachListener);
        vh.attachListener = listener;
        vh.itemView.addOnAttachStateChangeListener(listener);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The id is the position itself, so it names a slot in the list rather than a particular file.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the flag; setting it back to false starts no thumbnail loads by itself, and rows
     * skipped while scrolling load on their next bind.
     */
    public void onScroll(boolean isScrolling) {
        this.mIsScrolling =  isScrolling;
    }

    /**
     * Public hook called for folder rows; this class leaves the nickname view hidden.
     */
    public void setNickName(MyViewHolder holder, String path) {

    }

    public void setTitle(TextView textView, String str) {
        textView.setText(str);
    }

    /**
     * The restricted Android data and obb folders on primary storage, matched after lowercasing
     * the path, get a fixed restricted-access label. Every other path gets its label from
     * FileSizeUtil, which writes into the view itself.
     */
    public void setInfo(TextView textView, String path) {
        if (path.toLowerCase().equals("/storage/emulated/0/android/data")
                || path.toLowerCase().equals("/storage/emulated/0/android/obb")) {
            textView.setText(R.string.restricted_access);
        } else {
            FileSizeUtil.getInstance().setDirLabel(mContext, path, textView);
        }
    }

    /**
     * A value of -1 shows no badge and loads a normal image, 0 shows the open badge, and any other
     * value shows the closed badge. Both DRM cases pass the DRM flag on to the image loaders.
     */
    private void setIconByDrmType(int drmType, String path, MyViewHolder vh) {
        if (drmType == -1) {
            // -1 means not DRM protected
            vh.drm.setVisibility(View.GONE);
            setImage(path, vh, false);
        } else if (drmType == 0) {
            // drm open
            setImage(path, vh, true);
            vh.drm.setVisibility(View.VISIBLE);
            vh.drm.setImageResource(R.drawable.ic_drm_open);
        } else {
            // drm closed
            setImage(path, vh, true);
            vh.drm.setVisibility(View.VISIBLE);
            vh.drm.setImageResource(R.drawable.ic_drm_closed);
        }
    }

    /**
     * Classifies the icon resource: picture 1, video 2, package 3, anything else 0. Pictures
     * always go through the job drawable over a broken-picture background. Other types try the
     * loader's memory cache first. On a miss they show the plain resource, and an async load
     * starts only for a non-zero type while the list is not scrolling.
     */
    private void setImage(String path, MyViewHolder vh, boolean isDrmImage) {
        vh.videoIcon.setVisibility(View.GONE);
        int filetype = 0;
        if (vh.drawableId == R.drawable.listicon_picture) {
            vh.icon_mask.setVisibility(View.VISIBLE);
            filetype = 1;
        } else if (vh.drawableId == R.drawable.listicon_video) {
            vh.icon_mask.setVisibility(View.VISIBLE);
            filetype = 2;
        } else if (vh.drawableId == R.drawable.listicon_apk) {
            filetype = 3;
        }
        // The async callback compares this path tag with its own path to drop results that arrive
        // after the view was rebound.
        vh.icon.setTag(path);
        if (filetype == 1) {
            vh.icon.setBackgroundResource(R.drawable.pic_broken);
            setIcon(path, vh, isDrmImage);
        } else {
            vh.icon.setBackground(null);
            Bitmap bitmap = AsyncImageLoader.getInstance().getBitmapFromMemoryCache(path);
            if (bitmap != null) {
                vh.icon.setImageBitmap(bitmap);
                // A cached video thumbnail still needs the play overlay shown.
                if (filetype == 2) {
                    vh.videoIcon.setVisibility(View.VISIBLE);
                }
            } else {
                vh.icon.setImageResource(vh.drawableId);
                // Do not fetch thumbnails when list is scrolling.
                if (mIsScrolling) {
                    return;
                }
                if (filetype > 0) {
                    AsyncImageLoader.getInstance().loadDrawable(filetype, path,
                            vh.icon, vh.videoIcon,
                            new AsyncImageLoader.ImageLoadedCallback() {
                                // Runs when the loader finishes; a null drawable leaves the
                                // default resource in place.
                                @Override
                                public void imageLoaded(Drawable imageDrawable,
                                                        ImageView iconView,
                                                        ImageView videoView,
                                                        String iconPath,
                                                        int filetype) {
                                    if (imageDrawable != null) {
                                        // Skip if the view has been rebound to another path.
                                        if (iconView.getTag().equals(iconPath)) {
                                            iconView.setImageDrawable(imageDrawable);
                                            if (videoView != null && filetype == 2) {
                                                videoView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            },
                            isDrmImage);
                }
            }
        }
    }

    /**
     * setImageDrawable is called only when drawableForItem returned a new instance; a reused job
     * drawable is already in the view.
     */
    private void setIcon(String path, MyViewHolder vh, boolean isDrmImage) {
        final Drawable view = vh.icon.getDrawable();
        final Drawable existingDrawable = drawableForItem(path,
                view, isDrmImage);
        if (view != existingDrawable) {
            vh.icon.setImageDrawable(existingDrawable);
        }
    }

    /**
     * Only an existing LoadBitmapJobDrawable is reused, otherwise a new one is made; either way it
     * is pointed at the new path and DRM flag.
     */
    private Drawable drawableForItem(String path, Drawable existing, boolean isDrmImage) {
        final LoadBitmapJobDrawable drawable;
        if (existing != null && existing instanceof LoadBitmapJobDrawable) {
            drawable = (LoadBitmapJobDrawable) existing;
        } else {
            drawable = new LoadBitmapJobDrawable();
        }
        drawable.setMediaItem(path, isDrmImage);
        return drawable;
    }

    /**
     * Replaces all rows with the given entries and redraws. The caller's list object is not kept,
     * only its elements are copied into the adapter's own list.
     */
    public synchronized void addData(List<Map<String, ?>> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object itself, so later changes to it show on the next bind; no
     * redraw is requested here.
     */
    public synchronized void setFavCornerList(List<String> favCornerList) {
        mFavCornerList = favCornerList;
    }

    /**
     * Empties the rows but leaves the selection list and counters untouched; clearSelectList
     * resets those.
     */
    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * @param position The position of the item in the data list.
     * @return The path of the item, or null if the position is out of range.
     */
    public String getFilePath(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return (String) (mData.get(position)).get("path");
    }

    public String getPath(View view) {
        return null;
    }

    /**
     * Returns the live backing list, not a copy; changes made through it bypass notify calls.
     */
    public List<Map<String, ?>> getData() {
        return mData;
    }

    /**
     * Toggles the checked state of the row's checkbox, using the holder stored in the row's tag
     * during binding; a row without a tag is left alone.
     */
    public void setCheckBoxVisibility(View view, Boolean flag) {
        MyViewHolder vh = (MyViewHolder) view.getTag();
        if (vh != null) {
            if (vh.list_checkBox != null) {
                vh.list_checkBox.toggle();
            }
        }
    }

    /**
     * Only stores the flag; rows change when a rebind is requested, for example with a true
     * payload.
     */
    public void setSelectMode(boolean flag) {
        mIsSelectMode = flag;
    }

    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    /**
     * Empty paths and duplicates are ignored, so each path is counted once. Whether the path is a
     * directory is read from disk at this moment, and a directory never counts toward the DRM
     * total.
     */
    public void addSelectItem(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (mSelectList == null) {
            mSelectList = new ArrayList<>();
        }
        if (!mSelectList.contains(path)) {
            mSelectList.add(path);
            File file = new File(path);
            if (file.isDirectory()) {
                mSelectedDirNum++;
                if (path.toLowerCase().equals("/storage/emulated/0/android/data")
                        || path.toLowerCase().equals("/storage/emulated/0/android/obb")) {
                    mSelectedRestrictedNum++;
                }
            } else {
                if (OmaDrmUtil.getInstance() != null
                        && OmaDrmUtil.getInstance().isProtectedFile(path)) {
                    mSelectDrmNum++;
                }
            }
        }
    }

    /**
     * Undoes addSelectItem for a path in the list, classifying it from disk again at this moment;
     * a path not in the list changes nothing.
     */
    public void removeSelectItem(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (mSelectList != null && mSelectList.size() > 0 && mSelectList.contains(path)) {
            mSelectList.remove(path);
            File file = new File(path);
            if (file.isDirectory()) {
                mSelectedDirNum--;
                if (path.toLowerCase().equals("/storage/emulated/0/android/data")
                        || path.toLowerCase().equals("/storage/emulated/0/android/obb")) {
                    mSelectedRestrictedNum--;
                }
            } else {
                if (OmaDrmUtil.getInstance() != null
                        && OmaDrmUtil.getInstance().isProtectedFile(path)) {
                    mSelectDrmNum--;
                }
            }
        }
    }

    /**
     * Rebuilds the selection from every row in order. The counters are reset first, so a repeat
     * call gives the same totals rather than doubling them.
     */
    public void addAllSelectItem() {
        if (mSelectList == null) {
            mSelectList = new ArrayList<>();
        }
        mSelectList.clear();
        mSelectDrmNum = 0;
        mSelectedDirNum = 0;
        mSelectedRestrictedNum = 0;
        String path;
        for (Map<String, ?> map : mData) {
            path = (String) map.get("path");
            mSelectList.add(path);
            File file = new File(path);
            if (file.isDirectory()) {
                mSelectedDirNum++;
                if (path.toLowerCase().equals("/storage/emulated/0/android/data")
                        || path.toLowerCase().equals("/storage/emulated/0/android/obb")) {
                    mSelectedRestrictedNum++;
                }
            } else {
                if (OmaDrmUtil.getInstance() != null
                        && OmaDrmUtil.getInstance().isProtectedFile(path)) {
                    mSelectDrmNum++;
                }
            }
        }
    }

    /**
     * Creates the list on demand and returns it live; adding to it directly does not update the
     * counters.
     */
    public ArrayList<String> getSelectList() {
        if (mSelectList == null) {
            mSelectList = new ArrayList<>();
        }
        return mSelectList;
    }

    /**
     * Reads the size without creating the list, giving 0 before any selection.
     */
    public int getSelectListSize() {
        if (mSelectList != null) {
            return mSelectList.size();
        } else {
            return 0;
        }
    }

    /**
     * Keeps the list object, so references returned earlier by getSelectList stay valid and are
     * now empty.
     */
    public void clearSelectList() {
        if (mSelectList != null) {
            mSelectList.clear();
        }
        mSelectDrmNum = 0;
        mSelectedDirNum = 0;
        mSelectedRestrictedNum = 0;
    }

    public int getSelectedDirNum() {
        return mSelectedDirNum;
    }

    public int getSelectedDrmNum() {
        return mSelectDrmNum;
    }

    public int getSelectedRestrictedNum() {
        return mSelectedRestrictedNum;
    }

    /**
     * Only values of 0 or more trigger a full rebind. Other values are stored and take effect on the
     * next bind. A value below 0 turns the long-click animation off.
     */
    public void setLongClickItem(int longClickItem) {
        mLongClickItem = longClickItem;
        if (mLongClickItem >= 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row's child views, looked up once at creation, plus per-bind state: the chosen
     * icon resource and the attach listener currently registered on the row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        MyCheckBox list_checkBox;
        ImageView icon;
        TextView title;
        TextView nickname;
        TextView size;
        ImageView drm;
        ImageView videoIcon;
        /**
         * Icon resource chosen at bind time; setImage compares it with the picture, video and
         * package icons to choose how to load.
         */
        int drawableId;
        ImageView icon_mask;
        String path;
        /**
         * Listener added by the last bind, kept so the next bind can remove it.
         */
        View.OnAttachStateChangeListener attachListener;

        View contentLayout;
        ImageView favCornerMarker;
        ImageView appCornerMarker;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.file_list_icon);
            icon_mask = (ImageView) view.findViewById(R.id.file_list_icon_mask);
            drm = (ImageView) view.findViewById(R.id.drm_logo);
            title = (TextView) view.findViewById(R.id.file_list_title);
            nickname = (TextView) view.findViewById(R.id.file_list_nickname);
            videoIcon = (ImageView) view.findViewById(R.id.video_play_circle);
            size = (TextView) view.findViewById(R.id.file_list_size);
            // Looked up by id; the select-mode code checks it for null before use.
            list_checkBox = (MyCheckBox) view.findViewById(R.id.checkbox_file_list_row_check);
            contentLayout = view.findViewById(R.id.content_layout);
            favCornerMarker = (ImageView) view.findViewById(R.id.fav_corner_marker);
            appCornerMarker = (ImageView) view.findViewById(R.id.app_corner_marker);
        }
    }

    /**
     * Receives the row view and the adapter position captured when the row was bound.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Called on long press; the adapter always reports the event as consumed.
     */
    interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
