/*
 * Caches the views of one search-result row; here the path is a TextView shown in the row.
 */
package zte.com.cn.filer.domain;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FileSearchListViewHolder {
	public ImageView mime;
	public ImageView check;
	public TextView name;
	public TextView path;
	public View account;
}
