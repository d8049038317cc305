/*
 * Backs the cloud recycle-bin list, holding the rows to show and a separate list of rows the user
 * has selected. The presenter or activity replaces the rows through updateSourceData and edits the
 * selection through the add, remove and update methods. Each row view is created once, given a
 * ViewHolder through its tag, and bound again for each position it is reused for. In action mode a
 * row shows a checkbox ticked from the selection list; otherwise it shows how many days remain
 * before the item expires.
 */
package zte.com.cn.filer.cloud.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.cloud.storage.common.bean.RecyclebinFileInfo;

import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyListView;
import zte.com.cn.filer.utils.FileUtils;

public class CloudBinAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Rows in display order; getSourceData returns this same list, so a caller that edits it
     * changes the adapter without any redraw.
     */
    private List<RecyclebinFileInfo> mSourceDataList;

    /**
     * Entries found here with contains, that is by equals, are drawn ticked; changing this list
     * does not redraw rows on its own.
     */
    private List<RecyclebinFileInfo> mSelectedFileList;

    /**
     * Read during binding only, so a change shows on rows bound after notifyDataSetChanged, which
     * setActionMode does not call.
     */
    private boolean mIsActionMode;

    private ICloudContract.ICloudBinPresenter mIPresenter;

    public CloudBinAdapter(Activity context, ICloudContract.ICloudBinPresenter presenter) {
        this.mContext = context;
        this.mSourceDataList = new ArrayList<RecyclebinFileInfo>();
        this.mSelectedFileList = new ArrayList<RecyclebinFileInfo>();
        this.mIPresenter = presenter;
    }

    public void setActionMode(boolean value) {
        this.mIsActionMode = value;

    }

    public boolean isActionMode() {
        return this.mIsActionMode;
    }

    public int getSelectedListSize() {
        if (null != mSelectedFileList) {
            return mSelectedFileList.size();
        }
        return 0;
    }

    public List<RecyclebinFileInfo> getSourceData() {
        return this.mSourceDataList;
    }

    public List<RecyclebinFileInfo> getSelectList() {
        if (null == mSelectedFileList) {
            mSelectedFileList = new ArrayList<RecyclebinFileInfo>();
        }
        return mSelectedFileList;
    }

    public void clearSelectList() {
        if (null != mSelectedFileList) {
            mSelectedFileList.clear();
        }
    }

    public void clearDataList() {
        // The list is redrawn while already empty; the selection is cleared after that and
        // triggers no further redraw.
        this.mSourceDataList.clear();
        this.notifyDataSetChanged();
        this.mSelectedFileList.clear();

    }

    public void updateSourceData(List<RecyclebinFileInfo> dataList) {
        // A null list is ignored and the current rows stay; otherwise the entries are copied into
        // the adapter's own list, so later changes to the caller's list do not reach it.
        if (null != dataList) {
            this.mSourceDataList.clear();
            this.mSourceDataList.addAll(dataList);
            this.notifyDataSetChanged();
        }
    }

    public void updateSelectedData(RecyclebinFileInfo fi, boolean isAdd) {
        // Unlike addSelectItem there is no duplicate check: adding twice stores the entry twice,
        // and each remove drops only the first match.
        if (isAdd) {
            this.mSelectedFileList.add(fi);
        } else {
            this.mSelectedFileList.remove(fi);
        }
    }

    public void addSelectItem(RecyclebinFileInfo item) {
        if (null == mSelectedFileList) {
            mSelectedFileList = new ArrayList<RecyclebinFileInfo>();
        }

        // The contains check keeps each entry in the selection at most once.
        if (!mSelectedFileList.contains(item)) {
            mSelectedFileList.add(item);
        }
    }

    public void removeSelectItem(RecyclebinFileInfo item) {
        if (null != mSelectedFileList && 0 < mSelectedFileList.size()) {
            if (mSelectedFileList.contains(item)) {
                mSelectedFileList.remove(item);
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
    public long getItemId(int position) {
        // The id is just the position, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its holder stored in the tag; a recycled row reuses the
        // holder it already carries.
        if (convertView == null) {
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
     * Inflates the layout of a recycle bin list row.
     */
    public View inflateConvertView() {
        return View.inflate(mContext, R.layout.cloud_bin_file_list_item, null);
    }

    class ViewHolder {
        private TextView fileName;

        private ImageView fileIcon;

        private ImageView icon_mask;

        private TextView fileSize;

        private TextView dayCount;

        private CheckBox checkbox;

        private ImageView videoIcon;

        ViewHolder(View view) {
            fileIcon = (ImageView) view.findViewById(R.id.file_list_icon);
            fileName = (TextView) view.findViewById(R.id.file_list_title);
            icon_mask = (ImageView) view.findViewById(R.id.file_list_icon_mask);
            fileSize = (TextView) view.findViewById(R.id.file_list_size);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox_file_list_row_check);
            videoIcon = (ImageView) view.findViewById(R.id.video_play_circle);
            dayCount = (TextView) view.findViewById(R.id.cloud_bin_file_day);
        }

        void bindView(RecyclebinFileInfo fileInfo) {
            // A recycled row may still be ticked from its previous item; after this reset the
            // checkbox ends up ticked only when fileInfo is in the selection.
            checkbox.setChecked(false);
            if (mIsActionMode) {
                updateCheckboxState(fileInfo);
                // In action mode the checkbox takes the place of the days-left text.
                dayCount.setVisibility(View.GONE);
            } else {
                checkbox.setChecked(false);
                checkbox.setVisibility(View.GONE);
                dayCount.setVisibility(View.VISIBLE);
            }
            fileName.setText(fileInfo.displayName);

            showFileInfo(fileInfo);

        }

        private void updateCheckboxState(RecyclebinFileInfo fileInfo) {
            checkbox.setVisibility(View.VISIBLE);
            if (mSelectedFileList.contains(fileInfo) && !checkbox.isChecked()) {
                checkbox.setChecked(true);
            } else if (!mSelectedFileList.contains(fileInfo) && checkbox.isChecked()) {
                checkbox.setChecked(false);
            }
        }

        private void showFileInfo(RecyclebinFileInfo fileInfo) {
            // Reset on every bind because a recycled row may have shown the icon before.
            videoIcon.setVisibility(View.GONE);

            if (fileInfo.isDir) {
                showDirView(fileInfo);
            } else {
                showFileView(fileInfo);
            }
            // Days left before the trashed item expires (kept for 60 days)
            long time = (System.currentTimeMillis() - fileInfo.getTrashTime() * 1000L)
                    / (1000 * 60 * 60 * 24);
            // Trash time is in seconds and becomes milliseconds; integer division keeps whole days
            // only. Example: trashed 10.5 days ago gives time 10 and day 50, shown with
            // multiple_day; trashed 59.2 days ago gives day 1, and after 60 days day is zero or
            // negative, and both of these show one_day.
            int day = (int) (60 - time);
            if (day <= 1) {
                dayCount.setText(mContext.getString(R.string.one_day));
            } else {
                dayCount.setText(mContext.getString(R.string.multiple_day, day));
            }
        }

        private void showDirView(RecyclebinFileInfo fileInfo) {
            fileIcon.setImageResource(R.drawable.listicon_folder);
            // A folder row shows the folder icon, no mask, and only its modification time.
            icon_mask.setVisibility(View.GONE);

            fileSize.setVisibility(View.VISIBLE);
            // mTime is in seconds; multiplying by 1000L makes the result a long count of
            // milliseconds.
            String sfileTime = FileUtils.formatTime(fileInfo.mTime * 1000L, mContext);
            fileSize.setText("" + sfileTime);
        }

        private void showFileView(RecyclebinFileInfo fileInfo) {
            // The icon is chosen from the display name; the text line then reads as "size, time".
            int id = FileUtils.getDefaultIconDrawableId(fileInfo.displayName);
            fileIcon.setImageResource(id);

            fileSize.setVisibility(View.VISIBLE);
            String sfileSize = FileUtils.getFormatSize(fileInfo.size);
            String sfileTime = FileUtils.formatTime(fileInfo.mTime * 1000L, mContext);
            fileSize.setText(sfileSize + ", " + sfileTime);

        }
    }

}
