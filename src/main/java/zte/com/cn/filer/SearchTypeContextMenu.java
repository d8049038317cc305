/*
 * Builds a popup menu anchored to the given view, fills it from the search_context menu resource,
 * and passes each item click to one registered listener. Call setMenuItemClickListener before the
 * menu can be clicked, because the click handler calls the listener directly.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class SearchTypeContextMenu {
	PopupMenu mPopup;
	View mView;
	Context mContext;
	private MenuItemClickListener mListener;
	
	public void setMenuItemClickListener(MenuItemClickListener Listener){
		this.mListener = Listener;
	}
	
	public SearchTypeContextMenu(Context ctx, View v){
		this.mContext = ctx;
		this.mView = v;
	}
	
	/**
	 * Each call makes a fresh popup and replaces mPopup; showing it is left to the caller.
	 */
	public PopupMenu createPopup(){
		mPopup = new PopupMenu(mContext, mView);
		setMenuItem();
		mPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The listener's boolean tells PopupMenu whether the click was handled.
				return mListener.menuItemClick(item);
			}
		});
		return mPopup;	
	}

	private void setMenuItem() {
		final Menu menu = mPopup.getMenu();
		final MenuInflater inflater = mPopup.getMenuInflater();
		inflater.inflate(R.menu.search_context, menu);
	}
	
	public interface MenuItemClickListener{
		boolean menuItemClick(MenuItem MenuItem);
	}

}
