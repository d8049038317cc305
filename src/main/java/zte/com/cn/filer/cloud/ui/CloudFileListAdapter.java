/*
 * Backs the cloud file list, keeping the rows to show, the rows the user selected, and a count of
 * selected folders. Callers replace rows with updateSourceData, add a further page with
 * appendSourceData, and change the selection either one item at a time or as a whole list. Each
 * row view gets a ViewHolder through its tag, and binding ticks its checkbox from the selection in
 * action mode. For image and video files binding asks the presenter to load a thumbnail into the
 * row's icon, after storing the file path on that icon view.
 */
package zte.com.cn.filer.cloud.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.cloud.storage.common.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.R;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.ui.MyListView;
import zte.com.cn.filer.utils.FileUtils;

class CloudFileListAdapter extends BaseAdapter {

    private Context mContext;

    private List<FileInfo> mSourceDataList;

    private boolean mIsActionMode;

    private List<FileInfo> mSelectedFileList;

    private ICloudContract.IPresenter mIPresenter;

    /**
     * Only stored and returned here; row binding does not read it.
     */
    private boolean mIsMoveActionMode;

    /**
     * Counts folders among the selected entries; only addSelectItem, removeSelectItem and
     * clearSelectList change it.
     */
    private int mSelectedDirNum = 0;

    /**
     * Only stored and returned here; row binding does not read it.
     */
    private boolean mIsLocalMode = false;

    /**
     * Constructor for the {@code CloudFileListAdapter}.
     * 
     * @param context The activity context for the list.
     */
    public CloudFileListAdapter(Activity context,
            ICloudContract.IPresenter presenter) {
        this.mContext = context;
        this.mSourceDataList = new ArrayList<FileInfo>();
        this.mSelectedFileList = new ArrayList<FileInfo>();
        this.mIPresenter = presenter;
    }

    public void setActionMode(boolean value) {
        this.mIsActionMode = value;

    }

    public boolean isActionMode() {
        return this.mIsActionMode;
    }

    public boolean isMoveActionMode() {
        return mIsMoveActionMode;
    }

    public void setMoveActionMode(boolean isMoveActionMode) {
        this.mIsMoveActionMode = isMoveActionMode;
    }
    
    public void setLocalMode(boolean value) {
        mIsLocalMode = value;
    }

    public boolean isLocalMode() {
        return mIsLocalMode;
    }

    public int getSelectedListSize() {
        if (null != mSelectedFileList) {
            return mSelectedFileList.size();
        }
        return 0;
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
        // The folder count is reset together with the list, even when the list is null.
        mSelectedDirNum = 0;
    }

    public void addSelectItem(FileInfo item) {
        if (null == mSelectedFileList) {
            mSelectedFileList = new ArrayList<FileInfo>();
        }

        if (!mSelectedFileList.contains(item)) {
            // The count grows only when the entry is newly added, so adding the same folder twice
            // counts it once.
            mSelectedFileList.add(item);
            if (item.isDir) {
                mSelectedDirNum++;
            }
        }
    }

    public void removeSelectItem(FileInfo item) {
        if (null != mSelectedFileList && 0 < mSelectedFileList.size()) {
            if (mSelectedFileList.contains(item)) {
                mSelectedFileList.remove(item);
                // The count drops only when a matching entry was really removed.
                if (item.isDir) {
                    mSelectedDirNum--;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.mSourceDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mSourceDataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A fresh row is inflated and its holder stored in the tag; a recycled row reuses the
            // holder it already carries.
            convertView = inflateConvertView();
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // While the list view is only measuring, skip binding the data
        if (parent instanceof MyListView && ((MyListView) parent).isOnMeasure()) {
            return convertView;
        }
        // Binding only happens here, after the measuring check, so every row on screen shows the
        // data for its current position.
        holder.bindView(this.mSourceDataList.get(position));
        return convertView;
    }

    /**
     * Inflates the layout of a file list row.
     */
    private View inflateConvertView() {
        return View.inflate(mContext, R.layout.file_list_item, null);
    }

    public void updateSourceData(List<FileInfo> list) {
        if (null != list) {
            this.mSourceDataList.clear();
            this.mSourceDataList.addAll(list);
            // A null list is ignored and the current rows stay; otherwise the rows are replaced by
            // a copy of the entries and the list is redrawn.
            this.notifyDataSetChanged();
        }
    }

    public void appendSourceData(List<FileInfo> list) {
        
        Log.d("TAG","loadMoreData appendSourceData: list.size = " + list.size());
        // New rows follow the existing ones, which are neither cleared nor deduplicated.
        this.mSourceDataList.addAll(list);
        Log.d("TAG","loadMoreData appendSourceData: mSourceDataList = " + mSourceDataList.size());
        this.notifyDataSetChanged();
    }

    public List<FileInfo> getSourceData() {
        return this.mSourceDataList;
    }
    
    public List<FileInfo> getListViewFiles() {
        return mSourceDataList;
    }

    public void updateSourceData(FileInfo fileInfo, boolean isAdd) {
        // This does not notify the list, so the change shows only after a later
        // notifyDataSetChanged.
        if (isAdd) {
            this.mSourceDataList.add(fileInfo);
        } else {
            this.mSourceDataList.remove(fileInfo);
        }
    }

    public void updateSelectedData(List<FileInfo> dataList) {
        if (null != dataList) {
            // Replaces the whole selection and redraws rows so their checkboxes follow; the folder
            // count is not recomputed here.
            this.mSelectedFileList.clear();
            this.mSelectedFileList.addAll(dataList);
            this.notifyDataSetChanged();
        }
    }

    public void updateSelectedData(FileInfo fi, boolean isAdd) {
        // There is no duplicate check and no redraw, and the folder count is left unchanged.
        if (isAdd) {
            this.mSelectedFileList.add(fi);
        } else {
            this.mSelectedFileList.remove(fi);
        }
    }

    public void clearDataList() {
        // The list is redrawn while already empty; the selection is cleared after that and
        // triggers no further redraw.
        this.mSourceDataList.clear();
        this.notifyDataSetChanged();
        this.mSelectedFileList.clear();

    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when rows are inserted, appended or removed.
        return position;
    }

    /**
     * Holds the views of a list row so that findViewById() is not called
     * again each time the row is bound.
     */
    private class ViewHolder {
        private TextView fileName;

        private ImageView fileIcon;

        private ImageView icon_mask;

        private TextView fileSize;

        private TextView modifiedTime;

        private TextView fileCount;

        private CheckBox checkbox;

        private ImageView videoIcon;

        ViewHolder(View view) {
            fileIcon = (ImageView) view.findViewById(R.id.file_list_icon);
            fileName = (TextView) view.findViewById(R.id.file_list_title);
            icon_mask = (ImageView) view.findViewById(R.id.file_list_icon_mask);
            fileSize = (TextView) view.findViewById(R.id.file_list_size);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox_file_list_row_check);
            videoIcon = (ImageView) view.findViewById(R.id.video_play_circle);
        }

        void bindView(FileInfo fileInfo) {
            // A recycled row may still be ticked from its previous item; after this reset the
            // checkbox ends up ticked only when fileInfo is in the selection.
            checkbox.setChecked(false);
            if (mIsActionMode) {
                updateCheckboxState(fileInfo);
            } else {
                checkbox.setChecked(false);
                checkbox.setVisibility(View.GONE);
            }
            // The title comes from the file's path through CloudUtils.getName, not from a separate
            // name field.
            fileName.setText(CloudUtils.getName(fileInfo.path));

            showFileInfo(fileInfo);

        }

        private void updateCheckboxState(FileInfo fileInfo) {
            checkbox.setVisibility(View.VISIBLE);
            if (mSelectedFileList.contains(fileInfo) && !checkbox.isChecked()) {
                checkbox.setChecked(true);
            } else if (!mSelectedFileList.contains(fileInfo) && checkbox.isChecked()) {
                checkbox.setChecked(false);
            }
        }

        private void showFileInfo(FileInfo fileInfo) {
            // The icon view keeps the path of the row it is currently bound to, set before any
            // thumbnail request for that path.
            fileIcon.setTag(R.id.cloud_file_path, fileInfo.path);
            // Reset on every bind because a recycled row may have shown the video icon before.
            videoIcon.setVisibility(View.GONE);
            if (fileInfo.isDir) {
                showDirView();
            } else {
                showFileView(fileInfo);
            }

        }

        private void showDirView() {
            fileIcon.setImageResource(R.drawable.listicon_folder);
            // Folders show neither the size line nor the thumbnail mask.
            fileSize.setVisibility(View.GONE);
            icon_mask.setVisibility(View.GONE);
        }

        private void showFileView(FileInfo fileInfo) {
            int id = FileUtils.getDefaultIconDrawableId(fileInfo.path);
            fileIcon.setImageResource(id);
            // Images and videos show the mask and ask the presenter for a thumbnail drawn into
            // fileIcon; videos also show the play icon. Other files hide the mask left by a
            // recycled row.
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
            String sfileSize = FileUtils.getFormatSize(fileInfo.size);
            // mTime is in seconds; multiplying by 1000L makes the result a long count of
            // milliseconds, and the line reads as "size, time".
            String sfileTime = FileUtils.formatTime(fileInfo.mTime * 1000L, mContext);
            fileSize.setText(sfileSize + ", " + sfileTime);

        }
    }

}
