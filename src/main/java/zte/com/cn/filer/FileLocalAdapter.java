/*
 * Shows the storage roots as a list of rows, one row per map handed to addData. Each map's "icon",
 * "title" and "size" entries fill a row of local_list_item, and getPath gives the "path" entry for
 * a clicked row. Rows are replaced as a whole, never edited one by one.
 */
package zte.com.cn.filer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The storage roots of the home tab, one row each. Each map holds title, size, icon and path, as
 * FileClassFragment builds them.
 */
public class FileLocalAdapter extends BaseAdapter {
    private final Activity mActivity;
    /**
     * The adapter keeps its own list, so later changes to a list passed to addData do not reach
     * the rows.
     */
    private final List<Map<String, ?>> mData = new ArrayList<Map<String, ?>>();

    public FileLocalAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Replaces the rows with a freshly built list.
     */
    public void addData(List<Map<String, ?>> list) {
        // The old rows are cleared before the copy, so calling this twice with the same list does
        // not duplicate rows.
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public String getPath(int position) {
        // The "path" value must be a String, or the cast fails. A position outside the rows
        // throws.
        return (String) mData.get(position).get("path");
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when the rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and all three of its views are overwritten below, so no stale
        // values remain.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.local_list_item, parent, false);
        }
        // The "icon" value must be a Drawable and "title" and "size" must be Strings, or the casts
        // fail.
        Map<String, ?> item = mData.get(position);
        ((ImageView) convertView.findViewById(R.id.local_item_icon)).setImageDrawable((Drawable) item.get("icon"));
        ((TextView) convertView.findViewById(R.id.local_item_title)).setText((String) item.get("title"));
        ((TextView) convertView.findViewById(R.id.local_item_size)).setText((String) item.get("size"));
        return convertView;
    }
}
