/*
 * Feeds a list view with file entries, each a map whose "name" and "info" values are strings and
 * whose "icon" value is an Integer drawable id. Rows are inflated once and reused through a
 * ViewHolder stored in the view tag. A selection list of the same maps is kept beside the source
 * list; while action mode is on, each row shows a checkbox ticked when its map is in that list.
 * getDefaultIconDrawableId picks an icon from a path's extension or type for callers building
 * those maps.
 */
package zte.com.cn.filer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zte.com.cn.filer.ui.MyListView;
import zte.com.cn.filer.utils.FileUtils;

public class FilePreViewAdapter extends BaseAdapter {
    public static final String ZIP_FILE_ENTRY_NAME = "entry_name";
    public static final String ZIP_FILE_ICON = "icon";
    public static final String ZIP_FILE_INFO = "info";
    public static final String ZIP_FILE_NAMES = "name";
    private static final String TAG = "FilePreViewAdapter";
    private String filePath;
    private Context mContext;
    // 状态标志位
    private boolean mIsActionMode;

    private List<Map<String, ?>> mSelectedFileList = new ArrayList<>();
    private List<Map<String, ?>> mSourceDataList = new ArrayList<>();

    public FilePreViewAdapter(Activity context) {
        this.mContext = context;
    }

    /**
     * Checks run top to bottom and the first match wins; extension tests use the lowercased path,
     * so "Report.DOCX" gives listicon_word. isDirectory is tested only after every type check, so
     * a folder named "notes.txt" still gets the text icon, and a path matching nothing falls to
     * listicon_unknow.
     */
    public static int getDefaultIconDrawableId(String filePath, boolean isDirectory) {
        String tmpPath = filePath.toLowerCase(Locale.US);
        int iconId;

        if (tmpPath.endsWith(".txt") || tmpPath.endsWith(".log")) {
            iconId = R.drawable.listicon_txt;
        } else if (tmpPath.endsWith(".doc") || tmpPath.endsWith(".docx")) {
            iconId = R.drawable.listicon_word;
        } else if (tmpPath.endsWith(".xls") || tmpPath.endsWith(".xlsx")
                || tmpPath.endsWith(".xlsm")) {
            iconId = R.drawable.listicon_xls;
        } else if (tmpPath.endsWith(".ppt")
                || tmpPath.endsWith(".pptx")
                || tmpPath.endsWith(".pps")) {
            iconId = R.drawable.listicon_ppt;
        } else if (tmpPath.endsWith(".pdf")) {
            iconId = R.drawable.listicon_pdf;
        } else if (tmpPath.endsWith(".htm") || tmpPath.endsWith(".html")) {
            iconId = R.drawable.listicon_html;
        } else if (tmpPath.endsWith(".vcs") || tmpPath.endsWith(".ics")) {
            iconId = R.drawable.listicon_almanac;
        } else if (tmpPath.endsWith(".vcf")) {
            iconId = R.drawable.listicon_contact;
        } else if (tmpPath.endsWith(".wml")) {
            iconId = R.drawable.listicon_wml;
        } else if (tmpPath.endsWith(".webarchivexml") || tmpPath.endsWith(".rtf")) {
            iconId = R.drawable.listicon_txt;
        } else if (tmpPath.endsWith(".exe")) {
            iconId = R.drawable.listicon_exe;
        } else if (tmpPath.endsWith(".cube")) {
            iconId = R.drawable.listicon_cube;
        } else if(FileUtils.isAudioByMimeType(tmpPath)){
            iconId = R.drawable.listicon_audio;
        } else if (FileUtils.isImage(filePath)) {
            iconId = R.drawable.listicon_picture;
        } else if(FileUtils.isVideoByMimeType(tmpPath)){
            iconId = R.drawable.listicon_video;
        } else if (tmpPath.endsWith(".apk") || tmpPath.endsWith(".apk.1")) {
            iconId = R.drawable.listicon_apk;
        } else if (FileUtils.isCer(filePath)) {
            iconId = R.drawable.listicon_certificate;
        }else if (FileUtils.isZipDefaultIcon(tmpPath)) {
            iconId = R.drawable.listicon_compress;
        } else if (isDirectory) {
            iconId = R.drawable.listicon_folder;
        } else {
            iconId = R.drawable.listicon_unknow;
        }

        return iconId;
    }

    // 用来更改状态，立即刷新到界面，不然界面并不会改变
    public void setActionMode(boolean actionMode) {
        mIsActionMode = actionMode;
        notifyDataSetChanged();
    }

    public boolean isActionMode() {
        return mIsActionMode;
    }

    /**
     * Matches on the "name" value rather than on the whole map and removes only the first match; a
     * null or empty name does nothing.
     */
    public void removeSelectItem(String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }

        if (mSelectedFileList != null && mSelectedFileList.size() > 0) {
            for (int i = 0; i < mSelectedFileList.size(); i++) {
                if (item.equals(mSelectedFileList.get(i).get(ZIP_FILE_NAMES))) {
                    mSelectedFileList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the adapter's own list, so changes made by the caller alter the selection directly.
     */
    public List<Map<String, ?>> getSelectList() {
        if (mSelectedFileList == null) {
            mSelectedFileList = new ArrayList<>();
        }
        return mSelectedFileList;
    }

    public int getSelectListSize() {
        int count = 0;

        if (mSelectedFileList != null) {
            count = mSelectedFileList.size();
        }

        return count;
    }

    public List<Map<String, ?>> getSourceData() {
        return mSourceDataList;
    }

    public void addSelectItem(Map<String, ?> map) {
        if (mSelectedFileList == null) {
            mSelectedFileList = new ArrayList<>();
        }

        // contains relies on Map.equals, so a map with the same entries as one already selected is
        // not added again.
        if (!mSelectedFileList.contains(map)) {
            mSelectedFileList.add(map);
        }
    }

    public void clearSelectList() {
        if (mSelectedFileList != null) {
            mSelectedFileList.clear();
        }
    }

    @Override
    public int getCount() {
        return mSourceDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSourceDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever updateSourceData reorders or replaces the
        // entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView: " + mSourceDataList);
        Map<String, Object> map = (Map<String, Object>) getItem(position);
        ViewHolder holder;
        View view = convertView;

        if (convertView == null) {
            view = inflateConvertView();
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // While MyListView reports isOnMeasure the row is returned unbound, skipping the binding
        // work during measurement; a newly inflated row then keeps its layout defaults.
        if (parent instanceof MyListView) {
            MyListView myListView = (MyListView) parent;
            if (myListView.isOnMeasure()) {
                return view;
            }
        }

        holder.bindView(map);
        return view;
    }

    private View inflateConvertView() {
        // With a null parent the layout parameters of the XML root are not applied at inflate
        // time.
        return View.inflate(mContext, R.layout.file_list_item, null);
    }

    /**
     * Unlike addSelectItem this adds without a duplicate check, and removal drops only the first
     * equal map; no refresh is triggered, so visible checkboxes change only on the next rebind.
     */
    public void updateSelectedData(Map<String, ?> object, boolean isSelected) {
        if (isSelected) {
            mSelectedFileList.add(object);
        } else {
            mSelectedFileList.remove(object);
        }
    }

    /**
     * Replaces the whole selection with the given list's entries and refreshes the rows; a null
     * list leaves the selection untouched.
     */
    public void updateSelectedData(List<Map<String, ?>> selectedPathsList) {
        if (selectedPathsList != null) {
            mSelectedFileList.clear();
            mSelectedFileList.addAll(selectedPathsList);
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen until this is called again.
     */
    public void updateSourceData(List<Map<String, ?>> sourceDataList) {

        if (mSourceDataList != null) {
            mSourceDataList.clear();
        }
        mSourceDataList.addAll(sourceDataList);

        notifyDataSetChanged();
    }

    private class ViewHolder {
        private ImageView fileIcon;
        private TextView fileName;
        private TextView fileSize;
        private CheckBox checkbox;

        ViewHolder(View rowView) {
            fileIcon = (ImageView) rowView.findViewById(R.id.file_list_icon);
            fileName = (TextView) rowView.findViewById(R.id.file_list_title);
            fileSize = (TextView) rowView.findViewById(R.id.file_list_size);
            checkbox = (CheckBox) rowView.findViewById(R.id.checkbox_file_list_row_check);
        }

        void bindView(Map<String, Object> map) {
            String fName = (String) map.get(ZIP_FILE_NAMES);
            String fSize = (String) map.get(ZIP_FILE_INFO);
            // Unboxing the "icon" value means every map must hold a non-null Integer there.
            int fIconID = (Integer) map.get(ZIP_FILE_ICON);

            // 不做这一行处理，checkbox的状态会一直存在，这是一个回收处理
            checkbox.setChecked(false);

            // 对checkbox勾选状态的处理
            if (mIsActionMode) {
                updateCheckboxState(map);
            } else {
                checkbox.setChecked(false);
                checkbox.setVisibility(View.GONE);
            }

            fileName.setText(fName);
            fileSize.setText(fSize);
            fileIcon.setImageResource(fIconID);
        }

        /**
         * Membership is by Map.equals, so an equal map built elsewhere counts as selected.
         */
        private void updateCheckboxState(Map<String, Object> map) {
            checkbox.setVisibility(View.VISIBLE);
            if (mSelectedFileList.contains(map) && !checkbox.isChecked()) {
                checkbox.setChecked(true);
            } else if (!mSelectedFileList.contains(map) && checkbox.isChecked()) {
                checkbox.setChecked(false);
            }
        }
    }
}
