/*
 * Binds rows of a media-store style cursor to a RecyclerView, inflating list or grid items and
 * filling each with an icon, title, size text, a favourite corner marker and a selection check
 * box. Each bind moves the shared cursor to the row, reads it through getInfo, records the row's
 * path by position, and then picks an icon path from the DRM helper and the view type. Selection
 * is kept as a list of paths, so it does not depend on row positions. The scrolling flag holds
 * back asynchronous APK version and icon loads. A non-negative long-click position makes bound
 * rows play a staggered animation around that row.
 */
package zte.com.cn.filer;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zte.com.cn.filer.ApkInstalledInfo.apkInstalledInfoCallback;
import zte.com.cn.filer.ApkVersionInfo.ApkVersionInfoCallback;
import zte.com.cn.filer.AsyncImageLoader.ImageCallback;
import zte.com.cn.filer.DataService.ViewType;
import zte.com.cn.filer.FileListCursorAdapter.MyViewHolder;
import zte.com.cn.filer.FileMgrConfig.ViewStyle;
import zte.com.cn.filer.ui.MyCheckBox;
import zte.com.cn.filer.utils.AdapterInterface;
import zte.com.cn.filer.utils.FileInfo;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.OmaDrmUtil;
import zte.com.cn.filer.utils.gallary.LoadBitmapJobDrawable;

/**
 * Binding depends on changeCursor being called first, since onBindViewHolder reads mCursor without
 * a null check; getItemCount reports zero until then, so no bind happens on a null cursor.
 */
public class FileListCursorAdapter extends Adapter<MyViewHolder> implements AdapterInterface {
    private static final String TAG = "FileListCursorAdapter";
    private Cursor mCursor;
    /**
     * Application context, used for inflating item layouts and loading every animation, so no
     * activity is held by the adapter.
     */
    private Context mCx = FileMgrAppImpl.getApplication().getAndroidContext();
    /**
     * Paths that get the favourite corner marker; each bind checks membership, so a new list shows
     * only on rebound rows.
     */
    private List<String> mFavCornerList = new ArrayList();
    /**
     * While true, binds show cached or default values and start no APK version, install-state or
     * APK icon loads.
     */
    private boolean mIsScrolling;
    private boolean mIsSelectMode = false;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Position-to-path map filled only as rows are bound, and emptied by changeCursor, so getPath
     * returns null for rows never bound under the current cursor.
     */
    private HashMap<Integer, String> mPathList = new HashMap<>();
    /**
     * Created lazily; it holds file paths, not positions, so a selection stays valid across a
     * cursor change.
     */
    private ArrayList<String> mSelectList;
    /**
     * Count of selected protected files; only the single-path add and remove and clearSelectList
     * change it.
     */
    private int mSelectDrmNum = 0;
    private FileMgrConfig.ViewStyle mViewStyle;
    private DataService.ViewType mViewType;
    /**
     * Cursor position of the long-clicked row, or negative when no long-click animation should
     * play.
     */
    private int mLongClickItem = -1;

    /**
     * Views whose id is missing from the inflated layout are left null; binding null-checks title,
     * size and the list check box before use.
     */
    static class MyViewHolder extends ViewHolder {
        ImageView apk_uninstall;
        ImageView drm;
        ImageView favCornerMarker;
        ImageView grid_checkBox;
        ImageView grid_checkBoxZTE;
        ImageView icon;
        ImageView icon_mask;
        MyCheckBox list_checkBox;
        TextView size;
        TextView title;
        RelativeLayout title_area;
        /**
         * Listener most recently added by onBindViewHolder, kept so the next bind of this holder
         * can remove it before adding its own.
         */
        OnAttachStateChangeListener attachListener;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.file_list_icon);
            this.drm = (ImageView) itemView.findViewById(R.id.drm_logo);
            this.icon_mask = (ImageView) itemView.findViewById(R.id.file_list_icon_mask);
            this.size = (TextView) itemView.findViewById(R.id.file_list_size);
            this.list_checkBox = (MyCheckBox) itemView.findViewById(R.id.checkbox_file_list_row_check);
            this.title_area = (RelativeLayout) itemView.findViewById(R.id.file_list_title_layout);
            this.title = (TextView) itemView.findViewById(R.id.file_list_title);
            this.apk_uninstall = (ImageView) itemView.findViewById(R.id.file_list_uninstall_dot);
            this.grid_checkBox = (ImageView) itemView.findViewById(R.id.row_check);
            this.grid_checkBoxZTE = (ImageView) itemView.findViewById(R.id.file_list_row_check_imageview);
            this.favCornerMarker = (ImageView) itemView.findViewById(R.id.fav_corner_marker);
        }
    }

    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * The style chooses the layout and which check-box views are driven; the view type chooses how
     * icons and size text are produced.
     */
    public FileListCursorAdapter(ViewStyle style, ViewType viewtype) {
        this.mViewStyle = style;
        this.mViewType = viewtype;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    /**
     * Positions in the path map refer to the old cursor, so the map is cleared before the full
     * refresh rebinds every visible row.
     */
    public void changeCursor(Cursor cursor) {
        this.mCursor = cursor;
        this.mPathList.clear();
        notifyDataSetChanged();
    }

    /**
     * The viewType argument is ignored; the layout is chosen from the style given to the
     * constructor alone.
     */
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (this.mViewStyle == ViewStyle.VIEW_STYLE_LIST) {
            view = LayoutInflater.from(this.mCx).inflate(R.layout.file_list_item, parent, false);
        } else {
            view = LayoutInflater.from(this.mCx).inflate(R.layout.file_grid_item, parent, false);
        }
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The holder is stored as the item view's tag so setCheckBoxVisibility can get it back
        // from the view alone.
        holder.itemView.setTag(holder);
        // The cursor is shared by all rows, so it must be positioned here before getInfo reads the
        // current row.
        this.mCursor.moveToPosition(position);
        FileInfo file_info = getInfo();
        String path = file_info.getPath();
        long size2 = file_info.getSize().longValue();
        String file_name = file_info.getName();
        long modify_date = file_info.getLastUpdateTime();
        // getInfo returns an empty path when the row cannot be read; such a row is skipped
        // entirely and keeps whatever the recycled view showed before.
        if (!TextUtils.isEmpty(path)) {
            this.mPathList.put(Integer.valueOf(position), path);
            if (this.mFavCornerList.contains(path)) {
                holder.favCornerMarker.setVisibility(0);
            } else {
                holder.favCornerMarker.setVisibility(8);
            }
            // With the DRM helper present, setIconByDrmType draws the icon and DRM badge, passing
            // 0 for a protected file and -1 otherwise; without it, the view type alone decides.
            if (OmaDrmUtil.getInstance() != null) {
                if (OmaDrmUtil.getInstance().isProtectedFile(path)) {
                    setIconByDrmType(0, path, holder, holder.drm);
                } else {
                    setIconByDrmType(-1, path, holder, holder.drm);
                }
            } else if (this.mViewType == ViewType.VIEW_PICTURE) {
                // The date here is the millisecond value built in getInfo.
                setIcon(path, modify_date, holder, false);
                holder.icon.setBackgroundResource(R.drawable.pic_broken);
                holder.icon_mask.setVisibility(0);
            } else if (this.mViewType == ViewType.VIEW_MUSIC) {
                holder.icon.setImageResource(R.drawable.listicon_audio);
                holder.icon.setBackground(null);
            } else {
                setIcon(path, holder, false);
                holder.icon.setBackground(null);
            }
            if (holder.title != null) {
                holder.title.setText(file_name);
            }
            // APK rows show size plus a cached or loaded version; other rows show size and
            // modification time.
            if (this.mViewType == ViewType.VIEW_APK) {
                setApkSizeView(path, holder.size, FileUtils.formatSize(Long.valueOf(size2)));
            } else if (holder.size != null) {
                holder.size.setText(getSizeInfo(size2, modify_date));
            }
            if (this.mViewStyle == ViewStyle.VIEW_STYLE_LIST) {
                if (this.mIsSelectMode) {
                    boolean isSelect = false;
                    // The show animation runs only when the box is hidden, so rebinding a row
                    // already in select mode does not replay it.
                    if (holder.list_checkBox != null && holder.list_checkBox.getVisibility() == 8) {
                        holder.list_checkBox.setVisibility(0);
                        holder.list_checkBox.startAnimation(AnimationUtils.loadAnimation(this.mCx, R.anim.checkbox_show_animation));
                    }
                    // Checked state comes from path membership in the selection list; with no list
                    // yet, every row is unchecked.
                    if (!(this.mSelectList == null || path == null || !this.mSelectList.contains(path))) {
                        isSelect = true;
                    }
                    if (isSelect) {
                        holder.list_checkBox.setChecked(true);
                    } else {
                        holder.list_checkBox.setChecked(false);
                    }
                } else if (holder.list_checkBox != null && holder.list_checkBox.getVisibility() == 0) {
                    Animation animation = AnimationUtils.loadAnimation(this.mCx, R.anim.checkbox_hide_animation);
                    holder.list_checkBox.startAnimation(animation);
                    animation.setAnimationListener(new AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            holder.list_checkBox.setVisibility(8);
                            holder.list_checkBox.setChecked(false);
                        }
                    });
                }
                // On attach and detach, the box visibility is set again from the current select
                // mode, which corrects a recycled row whose show or hide animation was cut short.
                final OnAttachStateChangeListener onAttachListener = new OnAttachStateChangeListener() {
                    public void onViewDetachedFromWindow(View v) {
                        if (FileListCursorAdapter.this.isSelectMode()) {
                            holder.list_checkBox.setVisibility(0);
                        } else {
                            holder.list_checkBox.setVisibility(8);
                        }
                    }

                    public void onViewAttachedToWindow(View v) {
                        if (FileListCursorAdapter.this.isSelectMode()) {
                            holder.list_checkBox.setVisibility(0);
                        } else {
                            holder.list_checkBox.setVisibility(8);
                        }
                    }
                };
                // The old listener is removed first so that repeated binds of one holder never
                // pile up listeners on its item view.
                holder.itemView.removeOnAttachStateChangeListener(holder.attachListener);
                holder.attachListener = onAttachListener;
                holder.itemView.addOnAttachStateChangeListener(onAttachListener);
                // While this stays non-negative, every bind, including binds from scrolling,
                // replays the animation. For a row 3 away: 3 * 68 = 204, and 204 / 3.9 truncates
                // to 52 ms of delay, so the check box starts at 152 ms.
                if (this.mLongClickItem >= 0) {
                    // Delay grows with the distance from the long-clicked row
                    long startDelay = (long) ((Math.abs(this.mCursor.getPosition() - this.mLongClickItem) * 68) / 3.9d);
                    AnimatorSet longClickSet = (AnimatorSet) AnimatorInflater.loadAnimator(this.mCx, R.anim.list_item_long_click_animation);
                    longClickSet.setStartDelay(startDelay);
                    longClickSet.setTarget(holder.itemView);
                    longClickSet.start();
                    Animation checkboxAnimation = AnimationUtils.loadAnimation(this.mCx, R.anim.checkbox_show_animation);
                    checkboxAnimation.setStartOffset(100 + startDelay);
                    holder.list_checkBox.startAnimation(checkboxAnimation);
                }
            } else {
                // In the grid, grid_checkBox is shown as the selected marker and grid_checkBoxZTE
                // carries the selected state.
                if (this.mIsSelectMode) {
                    boolean isSelect2 = false;
                    if (holder.grid_checkBoxZTE.getVisibility() == 8) {
                        holder.grid_checkBoxZTE.setVisibility(0);
                        holder.grid_checkBoxZTE.startAnimation(AnimationUtils.loadAnimation(this.mCx, R.anim.checkbox_show_animation));
                    }
                    if (!(this.mSelectList == null || path == null || !this.mSelectList.contains(path))) {
                        isSelect2 = true;
                    }
                    if (isSelect2) {
                        holder.grid_checkBox.setVisibility(0);
                        holder.grid_checkBoxZTE.setSelected(true);
                    } else {
                        holder.grid_checkBox.setVisibility(8);
                        holder.grid_checkBoxZTE.setSelected(false);
                    }
                } else {
                    holder.grid_checkBox.setVisibility(8);
                    // Unlike the list branch, the selected marker is hidden at once and only the
                    // ZTE box is animated out.
                    if (holder.grid_checkBoxZTE.getVisibility() == 0) {
                        Animation animation2 = AnimationUtils.loadAnimation(this.mCx, R.anim.checkbox_hide_animation);
                        holder.grid_checkBoxZTE.startAnimation(animation2);
                        animation2.setAnimationListener(new AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                holder.grid_checkBoxZTE.setVisibility(8);
                            }
                        });
                    }
                }
                if (this.mLongClickItem >= 0) {
                    // Delay grows with the row/column distance (4 columns) from the long-clicked cell
                    int deltaPosition = Math.abs(this.mCursor.getPosition() - this.mLongClickItem);
                    // Integer division gives the row part. For a cell 6 away: 6 / 4 = 1 and 6 % 4
                    // = 2, so (1 + 4) * 4 = 20 ms, and the check box starts at 160 ms.
                    long startDelay2 = (long) ((Math.pow((double) (deltaPosition / 4), 2.0d) + Math.pow((double) (deltaPosition % 4), 2.0d)) * 4.0d);
                    AnimatorSet longClickSet2 = (AnimatorSet) AnimatorInflater.loadAnimator(this.mCx, R.anim.grid_item_long_click_animation);
                    longClickSet2.setStartDelay(startDelay2);
                    longClickSet2.setTarget(holder.itemView);
                    longClickSet2.start();
                    Animation checkboxAnimation2 = AnimationUtils.loadAnimation(this.mCx, R.anim.checkbox_show_animation);
                    checkboxAnimation2.setStartOffset(140 + startDelay2);
                    holder.grid_checkBoxZTE.startAnimation(checkboxAnimation2);
                    // Only the long-clicked cell itself plays the masker animation on its selected
                    // marker.
                    if (this.mCursor.getPosition() == this.mLongClickItem) {
                        Animation maskerAnimation = AnimationUtils.loadAnimation(this.mCx, R.anim.grid_masker_long_click_animation);
                        maskerAnimation.setStartOffset(140 + startDelay2);
                        holder.grid_checkBox.startAnimation(maskerAnimation);
                    }
                }
            }
            // Each listener reports the position captured at bind time, and one is attached only
            // if it was registered before this bind.
            if (this.mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        FileListCursorAdapter.this.mOnItemClickListener.onItemClick(v, position);
                    }
                });
            }
            if (this.mOnItemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        FileListCursorAdapter.this.mOnItemLongClickListener.onItemLongClick(v, position);
                        // Returning true consumes the long press, so the click listener is not
                        // also called for it.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Zero when no cursor is set, which keeps RecyclerView from binding.
     */
    public int getItemCount() {
        if (this.mCursor != null) {
            return this.mCursor.getCount();
        }
        return 0;
    }

    /**
     * -1 hides the badge, 0 shows the open badge and any other value shows the closed one; every
     * value but -1 counts as DRM when loading the icon.
     */
    private void setIconByDrmType(int drmType, String path, MyViewHolder holder, ImageView drm) {
        File file = new File(path);
        boolean isDRM = drmType != -1;
        if (drmType == -1) {
            holder.drm.setVisibility(8);
        } else if (drmType == 0) {
            drm.setVisibility(0);
            drm.setImageResource(R.drawable.ic_drm_open);
        } else {
            drm.setVisibility(0);
            drm.setImageResource(R.drawable.ic_drm_closed);
        }
        if (this.mViewType == ViewType.VIEW_PICTURE) {
            holder.icon_mask.setVisibility(0);
            holder.icon.setBackgroundResource(R.drawable.pic_broken);
            // Here the date is the file's own modification time in seconds, taken from disk rather
            // than from the cursor.
            setIcon(path, file.lastModified() / 1000, holder, isDRM);
        } else if (this.mViewType == ViewType.VIEW_MUSIC) {
            holder.icon_mask.setVisibility(8);
            holder.icon.setBackground(null);
            holder.icon.setImageResource(R.drawable.listicon_audio);
        } else {
            holder.icon_mask.setVisibility(8);
            holder.icon.setBackground(null);
            setIcon(path, holder, isDRM);
        }
    }

    /**
     * The cached version is appended to the size text at once; text is set only when it differs,
     * so an unchanged row is not reset.
     */
    private void setApkSizeView(final String path, TextView size, String formattedSize) {
        if (path != null && size != null) {
            String sizeInfo = ApkVersionInfo.getInstance().getVersionFromCache(path);
            String combieInfo = formattedSize + sizeInfo;
            if (sizeInfo != null) {
                if (!combieInfo.equalsIgnoreCase(size.getText().toString())) {
                    size.setText(combieInfo);
                }
            } else if (!formattedSize.equalsIgnoreCase(size.getText().toString())) {
                size.setText(formattedSize);
            }
            // The path tag lets the asynchronous callback tell whether this TextView still shows
            // the same row after recycling.
            size.setTag(path);
            if (!this.mIsScrolling) {
                ApkVersionInfo.getInstance().getApkVersion(path, size, formattedSize, new ApkVersionInfoCallback() {
                    public void updateInfo(TextView v, String sizeInfo) {
                        // Results for a view that has since been rebound to another path are
                        // dropped.
                        if (v != null && sizeInfo != null && path.equals(v.getTag())) {
                            v.setText(sizeInfo);
                        }
                    }
                });
            }
        }
    }

    /**
     * The dot is hidden for an installed package and shown otherwise; nothing is queried while
     * scrolling.
     */
    private void setInstallIcon(final String path, final View uninstall) {
        if (path != null && uninstall != null && !this.mIsScrolling) {
            ApkInstalledInfo.getInstance().setInstallTag(path, uninstall, new apkInstalledInfoCallback() {
                public void update(View uninstall, boolean isInstalled) {
                    // 8 and 0 are View.GONE and View.VISIBLE.
                    int curVisi = isInstalled ? 8 : 0;
                    if (curVisi != uninstall.getVisibility()) {
                        uninstall.setVisibility(curVisi);
                    }
                }
            });
        }
    }

    /**
     * A memory-cached bitmap is used directly; otherwise the type's default drawable is shown, and
     * only APK rows start an asynchronous icon load.
     */
    private void setIcon(String path, MyViewHolder holder, boolean isDRM) {
        holder.icon.setTag(path);
        Bitmap bitmap = AsyncImageLoader.getInstance().getBitmapFromMemoryCache(path);
        if (bitmap != null && holder.icon.getTag().equals(path)) {
            holder.icon.setImageBitmap(bitmap);
        } else {
            holder.icon.setImageDrawable(FileUtils.getDefaultIconDrawable(path));
            // While scrolling, the default icon stays until the row is bound again after scrolling
            // stops.
            if (!this.mIsScrolling) {
                if (this.mViewType == ViewType.VIEW_APK) {
                    AsyncImageLoader.getInstance().loadApkDrawable(path, holder.icon, new ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable, ImageView imageView, String path) {
                            // The tag check discards an icon that arrives after the view was
                            // rebound to another path.
                            if (imageDrawable != null && imageView.getTag().equals(path)) {
                                imageView.setImageDrawable(imageDrawable);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The drawable is replaced only when drawableForItem built a new one; a reused job drawable
     * was already updated in place.
     */
    public void setIcon(String path, long date, MyViewHolder holder, boolean isDRM) {
        Drawable oldDrawable = holder.icon.getDrawable();
        Drawable newDrawable = drawableForItem(path, date, oldDrawable, isDRM);
        if (oldDrawable != newDrawable) {
            holder.icon.setImageDrawable(newDrawable);
        }
    }

    /**
     * An existing LoadBitmapJobDrawable is reused and pointed at the new item; any other or null
     * drawable gets a fresh one.
     */
    public Drawable drawableForItem(String path, long date, Drawable oldworkItem, boolean isDRM) {
        LoadBitmapJobDrawable drawable;
        if (oldworkItem == null || !(oldworkItem instanceof LoadBitmapJobDrawable)) {
            drawable = new LoadBitmapJobDrawable();
        } else {
            drawable = (LoadBitmapJobDrawable) oldworkItem;
        }
        drawable.setMediaItem(path, date, isDRM);
        return drawable;
    }

    /**
     * Relies on the tag set in onBindViewHolder; a view without it is ignored. In the list style
     * the box is toggled, whatever the visible argument says.
     */
    public void setCheckBoxVisibility(View convertView, boolean visible) {
        MyViewHolder holder = (MyViewHolder) convertView.getTag();
        if (holder != null) {
            if (this.mViewStyle == ViewStyle.VIEW_STYLE_GRID) {
                if (visible) {
                    holder.grid_checkBox.setVisibility(0);
                } else {
                    holder.grid_checkBox.setVisibility(8);
                }
                holder.grid_checkBoxZTE.setSelected(visible);
            } else if (this.mViewStyle == ViewStyle.VIEW_STYLE_LIST) {
                holder.list_checkBox.toggle();
            }
        }
    }

    /**
     * Returns null for a position not bound since the last cursor change.
     */
    public String getPath(int deletePosition) {
        return this.mPathList.get(Integer.valueOf(deletePosition));
    }

    /**
     * Ids are positions, so they do not follow a file when the cursor changes.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public Cursor getCursor() {
        return this.mCursor;
    }

    public void setSelectMode(boolean mode) {
        this.mIsSelectMode = mode;
    }

    /**
     * Same count as getItemCount.
     */
    public int getCount() {
        if (this.mCursor != null) {
            return this.mCursor.getCount();
        }
        return 0;
    }

    public boolean isSelectMode() {
        return this.mIsSelectMode;
    }

    /**
     * A duplicate path is ignored, which keeps the protected-file count from counting one file
     * twice.
     */
    public void addSelectItem(String path) {
        if (this.mSelectList == null) {
            this.mSelectList = new ArrayList<>();
        }
        if (!this.mSelectList.contains(path)) {
            this.mSelectList.add(path);
            if (OmaDrmUtil.getInstance() != null && OmaDrmUtil.getInstance().isProtectedFile(path)) {
                this.mSelectDrmNum++;
            }
        }
    }

    /**
     * Replaces the selection with a copy of the given list; the protected-file count is not
     * recomputed.
     */
    public void addSelectItem(ArrayList<String> selectList) {
        if (this.mSelectList == null) {
            this.mSelectList = new ArrayList<>();
        }
        this.mSelectList.clear();
        this.mSelectList.addAll(selectList);
    }

    /**
     * The count drops only if the path was actually selected.
     */
    public void removeSelectItem(String path) {
        if (this.mSelectList != null && this.mSelectList.size() > 0 && this.mSelectList.contains(path)) {
            this.mSelectList.remove(path);
            if (OmaDrmUtil.getInstance() != null && OmaDrmUtil.getInstance().isProtectedFile(path)) {
                this.mSelectDrmNum--;
            }
        }
    }

    /**
     * Clears both the selection and the protected-file count.
     */
    public void clearSelectList() {
        if (this.mSelectList != null) {
            this.mSelectList.clear();
        }
        this.mSelectDrmNum = 0;
    }

    public void clearData() {
    }

    /**
     * Returns the live list, so changes made by the caller change the adapter's selection.
     */
    public ArrayList<String> getSelectList() {
        if (this.mSelectList == null) {
            this.mSelectList = new ArrayList<>();
        }
        return this.mSelectList;
    }

    public int getSelectListSize() {
        if (this.mSelectList != null) {
            return this.mSelectList.size();
        }
        return 0;
    }

    public int getSelectDrmNum() {
        return this.mSelectDrmNum;
    }

    public ArrayList<String> getSelectedAppName() {
        return null;
    }

    public ArrayList<String> getSelectedPackageName() {
        return null;
    }

    /**
     * Only later binds see the new value; no rows are refreshed here.
     */
    public void setScrolling(boolean isScroll) {
        this.mIsScrolling = isScroll;
    }

    /**
     * A negative value turns the long-click animation off. Only non-negative positions are
     * refreshed here.
     */
    public void setLongClickItem(int position) {
        this.mLongClickItem = position;
        if (position >= 0) {
            // Other visible rows play the animation only when they are next bound.
            notifyItemChanged(position);
        }
    }

    /**
     * Columns are read in order inside one try, so a failure keeps values read before it and
     * leaves the rest at their empty or zero defaults; getColumnIndexOrThrow fails when a column
     * is missing.
     */
    private FileInfo getInfo() {
        FileInfo info = new FileInfo();
        String name = "";
        long size = 0;
        long modifyDate = 0;
        String file_path = "";
        try {
            file_path = this.mCursor.getString(this.mCursor.getColumnIndexOrThrow("_data"));
            size = this.mCursor.getLong(this.mCursor.getColumnIndexOrThrow("_size"));
            modifyDate = this.mCursor.getLong(this.mCursor.getColumnIndexOrThrow("date_modified"));
            name = this.mCursor.getString(this.mCursor.getColumnIndexOrThrow("_display_name"));
        } catch (Exception e) {
            Log.e("FileListCursorAdapter", "bindView ERROR");
            e.printStackTrace();
        }
        info.setName(name);
        info.setPath(file_path);
        // date_modified is stored in seconds
        info.setLastUpdateTime(modifyDate * 1000);
        info.setSize(size);
        return info;
    }

    /**
     * Builds text such as the formatted size, a comma and a space, then the formatted time.
     */
    private String getSizeInfo(long size, long date) {
        StringBuilder sizeInfo = new StringBuilder();
        sizeInfo.append(FileUtils.formatSize(Long.valueOf(size))).append(", ");
        sizeInfo.append(FileUtils.formatTime(date, FileMgrAppImpl.getApplication().getAndroidContext()));
        return sizeInfo.toString();
    }

    /**
     * The given list is stored as is, not copied, so later changes to it show on rows bound
     * afterwards.
     */
    public synchronized void setFavCornerList(List<String> favCornerList) {
        this.mFavCornerList = favCornerList;
    }
}
