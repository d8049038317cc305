/*
 * Caches the views of one file-list row together with the path of the file it shows.
 */
package zte.com.cn.filer.domain;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FileListViewHolder {
	public ImageView mime;
	public ImageView check;
	public TextView name;
	public TextView size;
	public TextView mtime;
	public View account;
	public String path;
}
