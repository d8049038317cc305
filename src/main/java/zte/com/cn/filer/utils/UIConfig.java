/*
 * Holds process-wide UI settings as static fields: thumbnail widths, shortcut icon sizes, grid
 * column counts, tab indices, the theme flag and assorted state flags that other screens read and
 * write directly. setScale derives the sizes from the display density, and setIconColoums adjusts
 * columns and icon sizes from the screen's shorter side. Both write the same fields, so whichever
 * runs last wins. The remaining helpers fill menu-item action views with an icon, title, colour
 * and click listener, scale a drawable to a density-based square icon, and toggle a SearchView's
 * text field.
 */
package zte.com.cn.filer.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import java.lang.reflect.Field;

import zte.com.cn.filer.R;
import zte.com.cn.filer.domain.MenuTag;

public class UIConfig {

	/**
	 * Shared static state for the category page: mode, type and title string resource, plus a name
	 * and path that start as null until assigned.
	 */
	public static class CatPageConfig {
		public static int catMode;
		public static int catType;
		public static int catNameRes;

		public static String compName = null;
		public static String compPath = null;
	}

	public static final boolean ICON_LIST_SHIFT = true;
	public static final boolean SHOW_ICON_ANIM = true;
	public static int LANDSCAPE_GRID_SIZE = 5;
	public static int PORTRAIT_GRID_SIZE = 4;

	public static int thumbnailWidth_g = 96;
	public static int thumbnailWidth_l = 96;
	public static int short_icon_size = 90;
	
	public static int Short_icon_tag_size = 30;
	
	public static float scale = 2.0f;
	public static int TAB_CAT_IDX = 0;
	public static int TAB_PHONE_IDX = 1;
	/**
	 * Starts on the category tab; the tab indices run 0 to 3 for category, phone, SD card and USB.
	 */
	public static int tab_idx = TAB_CAT_IDX;

	public static int rootSdcardDescription = R.string.sdcard_desc;
	public static int rootPhoneDescription = R.string.phone_desc;
	public static int rootUsbDescription = R.string.usb_device;
	public static int TAB_SD_IDX = 2;

	public static int TAB_USB_IDX = 3;

	public static boolean isRootCopyOrMove = false;
	public static boolean isReflashCat = false;
	public static boolean isShowList = true;
	public static PackageManager packageManager = null;
	public static String globalCurDir = "";
	public static boolean mediaIconView = false;
	public static boolean globalStopFlag = false;
	public static boolean isResLoaded = false;

	public static boolean isGreenTheme = true;
	public static boolean isTD = true;
	public static boolean supportOTG = true;
	
	public static boolean isAttachFile = false;

	public static int getThumbnailWidth(boolean isList) {
		return isList ? thumbnailWidth_l : thumbnailWidth_g;
	}

	/**
	 * Resets the grid to 5/4 columns and derives list and grid thumbnail widths from the scale,
	 * e.g. scale 3.0 gives 180 and 270 px, and scale 2.0 gives 120 and 180 px. Calling this after
	 * setIconColoums discards the column counts that setIconColoums chose.
	 */
	public static void setScale(float s)
	{
		scale = s;
		LANDSCAPE_GRID_SIZE = 5;
		PORTRAIT_GRID_SIZE = 4;
		thumbnailWidth_l = (int) (60*scale);
		thumbnailWidth_g = (int) (90*scale);
		// Only densities above 2 enlarge the shortcut icon and its tag (128/40); otherwise the
		// current values stay as they are.
		if(scale>2)
		{
			short_icon_size = 128;
			Short_icon_tag_size = 40;
		}
	}
	
	/**
	 * Chooses columns from the shorter screen side: 720x1280 gives min 720 > 480, so 6 landscape
	 * and 4 portrait; 480x800 gives min 480, so 5/3 and the smaller 64/20 icon sizes.
	 */
	public static void setIconColoums(Display display) {
		int displayWidth = display.getWidth();
		int dispalyHeight = display.getHeight();

		int min_size = displayWidth < dispalyHeight ? displayWidth
				: dispalyHeight;

		if (min_size > 480) {
			LANDSCAPE_GRID_SIZE = 6;
			PORTRAIT_GRID_SIZE = 4;
		} else {
			LANDSCAPE_GRID_SIZE = 5;
			PORTRAIT_GRID_SIZE = 3;
			
			short_icon_size = 64;
			Short_icon_tag_size = 20;
		}

	}

	public static int getVideoThumbnailKind(boolean isList) {
		return 1;
	}

	/**
	 * Needs an action view that already holds android.R.id.icon and android.R.id.title, as
	 * bindActionMenuItem installs; without one the first findViewById call fails on null. The
	 * title is white under the green theme and black otherwise.
	 */
	public static void setBindMenuItem(MenuItem item, int id, boolean enabled) {
		View newButtons = item.getActionView();

		ImageView icon = (ImageView) newButtons.findViewById(android.R.id.icon);
		icon.setImageResource(id);
		TextView title = (TextView) newButtons.findViewById(android.R.id.title);
		if (isGreenTheme) {
			title.setTextColor(Color.WHITE);

		} else {
			title.setTextColor(Color.BLACK);
		}
		newButtons.setEnabled(enabled);
		
		
		
	}

	/**
	 * Same as setBindMenuItem, but the title is always grey whatever the theme.
	 */
	public static void setBindGreyMenuItem(MenuItem item, int id, boolean enabled) {

		View newButtons = item.getActionView();

		ImageView icon = (ImageView) newButtons.findViewById(android.R.id.icon);
		icon.setImageResource(id);
		TextView title = (TextView) newButtons.findViewById(android.R.id.title);
		title.setTextColor(Color.GRAY);
		newButtons.setEnabled(enabled);
	}
	
	/**
	 * Inflates a fresh action view for the item, fills its title and icon from resource ids, and
	 * installs it on the menu item with the click listener.
	 */
	public static void bindActionMenuItem(Context context, MenuItem menuItem,
			OnClickListener click, int title, int icon) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View newButtons = inflater
				.inflate(R.layout.action_icon_new_button, null);
		// The tag carries the menu item's id on the view that the click listener receives.
		MenuTag tag = new MenuTag();
		tag.setId(menuItem.getItemId());
		newButtons.setTag(tag);
		TextView titleView = (TextView) newButtons
				.findViewById(android.R.id.title);
		titleView.setText(title);
		ImageView iconView = (ImageView) newButtons
				.findViewById(android.R.id.icon);
		iconView.setImageResource(icon);

		newButtons.setOnClickListener(click);
		menuItem.setActionView(newButtons);

	}

	/**
	 * Fills an already inflated view; unlike the Context overload it sets no MenuTag and does not
	 * attach the view to any menu item.
	 */
	public static void bindActionMenuItem(View newButtons, OnClickListener click,
			int title, int icon) {

		TextView titleView = (TextView) newButtons
				.findViewById(android.R.id.title);
		titleView.setText(title);
		ImageView iconView = (ImageView) newButtons
				.findViewById(android.R.id.icon);
		iconView.setImageResource(icon);

		newButtons.setOnClickListener(click);

	}

	/**
	 * Icon edge is 64*scale px, or 128*scale when scale is exactly 3: scale 2 gives 128 px and
	 * scale 3 gives 384 px.
	 */
	public static BitmapDrawable getIcon(int id, Context context) {
		int size = (int) (64*scale);
		if(scale==3)
		size = (int) (128*scale);
		Bitmap b2 = ThumbnailLoader.INSTANCE.zoomDrawable(
				context.getResources().getDrawable(id), size, size);
		return new BitmapDrawable(b2);
	}

	public static final int MESSAGE_ICON_CHANGED = 502;

	
	
	public static void setSearchViewEditable(SearchView searchView,boolean isEditable)
	{
		// the query text field is private in SearchView, so it is reached through reflection
		try {
			Field fdSearchInputView = searchView.getClass().getDeclaredField(
					"mQueryTextView");
			fdSearchInputView.setAccessible(true);
				final EditText edSearchInput = (EditText) fdSearchInputView.get(searchView);
				edSearchInput.setEnabled(isEditable);
				fdSearchInputView.set(searchView, edSearchInput);
		
			
		} catch (Exception e) {
			// Any failure, such as the field being absent, is only logged and leaves the field's
			// enabled state unchanged.
			Log.e("UIConfig","search view editable can not set!",e);
		}
		
	}
	
}
