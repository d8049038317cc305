/*
 * Feeds a list view with cloud FileInfo rows and tracks which of them the user has selected.
 * mSourceDataList holds the rows shown and mSelectedFileList the chosen ones. In select mode each
 * bound row shows a checkbox, checked when its FileInfo is in the selected list, so a selection
 * change appears after the next notifyDataSetChanged. The presenter is used only to load
 * thumbnails for image and video rows. The mode flags are stored for callers to read back, and
 * only setSelectMode redraws.
 */
package zte.com.cn.filer.cloud.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.cloud.storage.common.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.ui.MyListView;
import zte.com.cn.filer.utils.FileUtils;

public class CloudFragmentAdapter extends BaseAdapter {
    /**
     * Application context from the app singleton, used to inflate rows and format times.
     */
    private Context mContext;

    /**
     * Rows in display order. getSourceData and getListViewFiles return this same list object, so
     * edits made through them change the adapter's rows.
     */
    private List<FileInfo> mSourceDataList;
    /**
     * Membership is tested with contains and remove, so matching relies on FileInfo.equals.
     */
    private List<FileInfo> mSelectedFileList;
    private ICloudContract.CloudFragmentIPresenter mIPresenter;

    private boolean mIsSelectMode = false;
    /**
     * Number of directories in the selection, raised by addSelectItem, lowered by removeSelectItem
     * and reset by clearSelectList.
     */
    private int mSelectedDirNum = 0;

    private boolean mIsMoveActionMode;
    private boolean mIsLocalMode = false;

    public CloudFragmentAdapter(ICloudContract.CloudFragmentIPresenter presenter) {
        mSourceDataList = new ArrayList<FileInfo>();
        mSelectedFileList = new ArrayList<FileInfo>();
        mIPresenter = presenter;

        mContext = FileMgrAppImpl.getApplication().getAndroidContext();
    }

    /**
     * Redraws every row so checkboxes appear or hide, and keeps the current selection.
     */
    public void setSelectMode(boolean isSelectMode) {
        mIsSelectMode = isSelectMode;
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    public boolean isMoveActionMode() {
        return mIsMoveActionMode;
    }

    /**
     * Unlike setSelectMode, this and setLocalMode only store the flag and do not redraw.
     */
    public void setMoveActionMode(boolean moveActionMode) {
        mIsMoveActionMode = moveActionMode;
    }

    public void setLocalMode(boolean isLocalMode) {
        mIsLocalMode = isLocalMode;
    }

    public boolean isLocalMode() {
        return mIsLocalMode;
    }

    public int getSelectListSize() {
        if (mSelectedFileList != null) {
            return mSelectedFileList.size();
        } else {
            return 0;
        }
    }

    public List<FileInfo> getSelectList() {
        if (null == mSelectedFileList) {
            mSelectedFileList = new ArrayList<FileInfo>();
        }
        return mSelectedFileList;
    }

    public void clearSelectList() {
        if (null != mSelectedFileList) {
            mSelectedFileList.clear();
        }
        mSelectedDirNum = 0;
    }

    public void addSelectItem(FileInfo fileInfo) {
        if (null == mSelectedFileList) {
            mSelectedFileList = new ArrayList<FileInfo>();
        }
        // Duplicates are ignored, so a directory adds to mSelectedDirNum only once however often
        // it is added.
        if (!mSelectedFileList.contains(fileInfo)) {
            mSelectedFileList.add(fileInfo);
            if (fileInfo.isDir) {
                mSelectedDirNum++;
            }
        }
    }

    public void removeSelectItem(FileInfo fileInfo) {
        if (null != mSelectedFileList && mSelectedFileList.size() > 0) {
            // Only an entry that is present is removed, so mSelectedDirNum never drops for an item
            // it never counted.
            if (mSelectedFileList.contains(fileInfo)) {
                mSelectedFileList.remove(fileInfo);
                if (fileInfo.isDir) {
                    mSelectedDirNum--;
                }
            }
        }
    }

    public int getCount() {
        return mSourceDataList.size();
    }

    public Object getItem(int i) {
        return mSourceDataList.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the row list changes.
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // A new row gets a ViewHolder stored as its tag, and recycled rows reuse it without
            // another findViewById.
            view = inflateConvertView();
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // While a MyListView reports a measuring pass, the row is returned unbound, so no text
        // update or thumbnail load happens just to measure. Other parents always bind.
        if (viewGroup instanceof MyListView) {
            if (!((MyListView) viewGroup).isOnMeasure()) {
                holder.bindView(mSourceDataList.get(i));
            }
        } else {
            holder.bindView(mSourceDataList.get(i));
        }
        return view;
    }

    private View inflateConvertView() {
        return View.inflate(mContext, R.layout.file_list_item, null);
    }

    /**
     * Caches one row's child views. Because a row may be recycled from another file, bindView
     * resets every view it changes.
     */
    private class ViewHolder {
        private ImageView fileIcon;
        private TextView fileName;
        private ImageView icon_mask;
        private TextView fileSize;
        private CheckBox checkbox;
        private ImageView videoIcon;

        ViewHolder(View v) {
            fileIcon = (ImageView) v.findViewById(R.id.file_list_icon);
            fileName = (TextView) v.findViewById(R.id.file_list_title);
            icon_mask = (ImageView) v.findViewById(R.id.file_list_icon_mask);
            fileSize = (TextView) v.findViewById(R.id.file_list_size);
            checkbox = (CheckBox) v.findViewById(R.id.checkbox_file_list_row_check);
            videoIcon = (ImageView) v.findViewById(R.id.video_play_circle);
        }

        void bindView(FileInfo fileInfo) {
            //init checkbox
            checkbox.setChecked(false);
            // The checkbox is cleared first, so a recycled row never carries over the previous
            // file's check state.
            if (mIsSelectMode) {
                updateCheckboxState(fileInfo);
            } else {
                checkbox.setChecked(false);
                checkbox.setVisibility(View.GONE);
            }

            //show filename
            fileName.setText(CloudUtils.getName(fileInfo.path));

            showFileInfo(fileInfo);
        }

        /**
         * Shows the checkbox and sets it from membership in the selected list, calling setChecked
         * only when the state differs.
         */
        private void updateCheckboxState(FileInfo fileInfo) {
            checkbox.setVisibility(View.VISIBLE);
            if (mSelectedFileList.contains(fileInfo) && !checkbox.isChecked()) {
                checkbox.setChecked(true);
            } else if (!mSelectedFileList.contains(fileInfo) && checkbox.isChecked()) {
                checkbox.setChecked(false);
            }
        }

        private void showFileInfo(FileInfo fileInfo) {
            // The icon is tagged with this row's path on each bind, which replaces any path left
            // from a recycled use.
            fileIcon.setTag(R.id.cloud_file_path, fileInfo.path);
            // Hidden here and shown again only for videos, so a recycled row drops a previous
            // video badge.
            videoIcon.setVisibility(View.GONE);
            if (fileInfo.isDir) {
                showDirView();
            } else {
                showFileView(fileInfo);
            }
        }

        private void showDirView() {
            fileIcon.setImageResource(R.drawable.listicon_folder);
            fileSize.setVisibility(View.GONE);
            icon_mask.setVisibility(View.GONE);
        }

        private void showFileView(FileInfo fileInfo) {
            // The type's default icon is set first. For images and videos the presenter is then
            // asked to load a thumbnail into the same ImageView.
            int imageId = FileUtils.getDefaultIconDrawableId(fileInfo.path);
            fileIcon.setImageResource(imageId);
            if (FileUtils.isImage(fileInfo.path) || FileUtils.isVideo(fileInfo.path)) {
                icon_mask.setVisibility(View.VISIBLE);
                mIPresenter.loadThumbNail(fileInfo.path, fileIcon);

                if (FileUtils.isVideo(fileInfo.path)) {
                    videoIcon.setVisibility(View.VISIBLE);
                }
            } else {
                icon_mask.setVisibility(View.GONE);
            }

            fileSize.setVisibility(View.VISIBLE);
            String size = FileUtils.getFormatSize(fileInfo.size);
            // The L suffix makes the product a long. For example, 5000000 times 1000 gives
            // 5000000000, which would overflow an int.
            String time = FileUtils.formatTime(fileInfo.mTime * 1000L, mContext);

            fileSize.setText(size + ", " + time);
        }
    }

    /**
     * Replaces the rows with the given list's elements and redraws. A null argument leaves the
     * rows unchanged.
     */
    public void updateSourceData(List<FileInfo> fileInfoList) {
        if (null != fileInfoList) {
            mSourceDataList.clear();
            mSourceDataList.addAll(fileInfoList);
            notifyDataSetChanged();
        }
    }

    public List<FileInfo> getSourceData() {
        return mSourceDataList;
    }

    public List<FileInfo> getListViewFiles() {
        return mSourceDataList;
    }

    /**
     * Appends the entry or removes one equal entry without notifying the view, so the change shows
     * on the next notifyDataSetChanged.
     */
    public void updateSourceData(FileInfo mFileInfo, boolean isAdd) {
        if (isAdd) {
            mSourceDataList.add(mFileInfo);
        } else {
            mSourceDataList.remove(mFileInfo);
        }
    }

    /**
     * Same replace-and-redraw as updateSourceData, applied to the selection. A null argument is
     * ignored.
     */
    public void updateSelectedData(List<FileInfo> fileInfoList) {
        if (null != fileInfoList) {
            mSelectedFileList.clear();
            mSelectedFileList.addAll(fileInfoList);
            notifyDataSetChanged();
        }
    }

    /**
     * Plain add or remove on the selection, with no contains check and no redraw.
     */
    public void updateSelectedData(FileInfo fileInfo, boolean isAdd) {
        if (isAdd) {
            mSelectedFileList.add(fileInfo);
        } else {
            mSelectedFileList.remove(fileInfo);
        }
    }

    /**
     * The redraw happens after the rows are emptied but before the selection is cleared.
     */
    public void clearDataList() {
        mSourceDataList.clear();
        notifyDataSetChanged();

        mSelectedFileList.clear();
    }
}
