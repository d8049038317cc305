/*
 * Builds a popup menu of file actions for a single file or folder and carries out the chosen
 * action, using the same File, Context and anchor View throughout. creatContextMenu inflates the
 * menu and setMenuItem shows or hides items by MIME type, DRM state and favorite status. Clicks
 * are forwarded to the caller's MenuItemClickListener, which is expected to call back into methods
 * such as renameFile, showFileInfo, setAudio, setIdle, shareFile or the favorite helpers. Renames
 * update the media provider batch and the category scan service and then notify the
 * OnRenameListener.
 */
package zte.com.cn.filer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import zte.com.cn.filer.service.CategoryScanService;
import zte.com.cn.filer.utils.ThumbnailLoader;
import zte.com.cn.filer.utils.UIConfig;

public class FilerItemContextMenu {
	Context mContext;
	File mFile;
	PopupMenu mPopupMenu;
	View mView;
	private MenuItemClickListener mListener;

	private boolean mShowAllOptions = true;
	/**
	 * Static, so each new instance replaces the list and every instance shares it; getFileInfo
	 * fills it with alternating label and value strings.
	 */
	public static ArrayList<String> mFileInfo;
	private OnRenameListener mRenameListener;

	FilerItemContextMenu(Context context, File file, View view, boolean showAllOptions) {
		mContext = context;
		mFile = file;
		mView = view;
		mShowAllOptions = showAllOptions;

		mFileInfo = new ArrayList<String>();
	}

	/**
	 * Must run after mPopupMenu is created. It inflates the full menu and then only toggles
	 * visibility, so no item is added or removed.
	 */
	private void setMenuItem() {
		Menu menu = mPopupMenu.getMenu();
		mPopupMenu.getMenuInflater().inflate(R.menu.files_context, menu);

		MenuItem editname = menu.findItem(R.id.context_menu_rename);
		MenuItem drminfo = menu.findItem(R.id.context_menu_drminfo);
		MenuItem setaudio = menu.findItem(R.id.context_menu_setaudio);
		MenuItem extract = menu.findItem(R.id.context_menu_extract);
		MenuItem setFav = menu.findItem(R.id.context_menu_addfavorite);
		MenuItem rmFav = menu.findItem(R.id.context_menu_rmfavorite);
		MenuItem compress = menu.findItem(R.id.context_menu_compress);
		MenuItem addIdle = menu.findItem(R.id.context_menu_setIdle);
		MenuItem info = menu.findItem(R.id.context_menu_info);

		if (mShowAllOptions) {

			if (mFile.isDirectory())
				setaudio.setVisible(false);

			// The MIME type comes from the file and is refined by getRealType only when the name
			// yields an extension.
			String mimeType = Filer.getMimeFromFile(mContext, mFile);
			final String extension = Filer.getExtension(mFile.getName());
			if (extension != null) {
				mimeType = Filer.getRealType(mContext, extension, mimeType, mFile);
			}

			// only audio show set audio item
			if ((mimeType == null) || !mimeType.toLowerCase().contains("audio")) {
				Log.d("Filer", "mimeType = " + mimeType);
				setaudio.setVisible(false);
			}

			// Any MIME type containing "zip", such as "application/zip", offers extract instead of
			// compress; every other type or a null type offers compress.
			if ((mimeType != null) && mimeType.toLowerCase().contains("zip")) {
				extract.setVisible(Boolean.valueOf(true));
				compress.setVisible(Boolean.valueOf(false));
			} else {
				extract.setVisible(Boolean.valueOf(false));
				compress.setVisible(Boolean.valueOf(true));
			}

			// DRM info is hidden before the DRM checks run.
			drminfo.setVisible(false);

			boolean support_drm = true;
			if (!support_drm)
				drminfo.setVisible(Boolean.valueOf(false));
			else if (!OmaDrmUtil.isProtectedFile(mContext, mFile.getAbsolutePath())) {
				Log.d("Filer", "this is not DRM file");
				drminfo.setVisible(Boolean.valueOf(false));
			} else {
				Log.d("Filer", "this is DRM file");

				if (OmaDrmUtil.isForwardLock(mFile.getAbsolutePath())) {
				}

				// For a protected audio file, set-audio stays visible only when isFLFile holds;
				// protected non-audio files never get it.
				if ((mimeType != null) && mimeType.toLowerCase().contains("audio")) {

					if (!OmaDrmUtil.isFLFile(mContext, mFile.getAbsolutePath())) {
						setaudio.setVisible(false);
					}

				} else {
					setaudio.setVisible(false);
				}
			}

			// Exactly one of add-favorite and remove-favorite is shown, chosen by whether the path
			// is already stored as a favorite.
			CategoryScanService mService = new CategoryScanService();
			if (mService.checkFavExists(mContext, mFile.getAbsolutePath())) {
				setFav.setVisible(false);
				rmFav.setVisible(true);
			} else {
				setFav.setVisible(true);
				rmFav.setVisible(false);
			}

		} else {
			// The reduced menu hides every item looked up above except compress; items not looked
			// up keep their visibility from the menu resource.
			compress.setVisible(true);
			editname.setVisible(false);
			setFav.setVisible(false);
			rmFav.setVisible(false);
			setaudio.setVisible(false);
			drminfo.setVisible(false);
			extract.setVisible(false);
			addIdle.setVisible(false);
			info.setVisible(false);
		}

	}

	/**
	 * Each call builds a new PopupMenu anchored on mView; the caller shows it.
	 */
	public PopupMenu creatContextMenu() {
		mPopupMenu = new PopupMenu(mContext, mView);

		setMenuItem();

		 mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// setMenuItemClickListener must be called before any item is clicked, since the
				// listener is used without a null check.
				return mListener.menuItemClick(item);
			}
		});
		return mPopupMenu;
	}

	public void setMenuItemClickListener(MenuItemClickListener listener) {
		this.mListener = listener;
	}

	public static interface MenuItemClickListener {
		public boolean menuItemClick(MenuItem item);
	}

	/**
	 * getFileInfo must run first because getFileInfoView reads the list it fills.
	 */
	public void showFileInfo() {
		//fill fileInfo array
		getFileInfo();

		//make view from array
		View infoView = getFileInfoView();

		//show in alert dialog
		 new AlertDialog.Builder(mContext).setTitle(R.string.info)
		 .setView(infoView).setPositiveButton(R.string.close, null).show();
	}

	/**
	 * Each label is followed by its value, so the list always has an even length before DRM
	 * details are appended. Size is left out for directories.
	 */
	private void getFileInfo() {
		mFileInfo.clear();
		mFileInfo.add(mContext.getString(R.string.file_info_name));
		mFileInfo.add(mFile.getName());

		mFileInfo.add(mContext.getString(R.string.file_info_mtime));
		String date = DateFormat.getDateFormat(mContext).format(mFile.lastModified());
		String time = DateFormat.getTimeFormat(mContext).format(mFile.lastModified());
		mFileInfo.add(date + " " + time);

		if (!mFile.isDirectory()) {
			mFileInfo.add(mContext.getString(R.string.file_info_size));
			mFileInfo.add(Filer.format_size(Filer.disk_usage(mFile)));
		}

		mFileInfo.add(mContext.getString(R.string.file_info_path));
		mFileInfo.add(Filer.getRelativePath(mFile.getAbsolutePath(), mContext));

		if (OmaDrmUtil.isProtectedFile(mContext, mFile.getAbsolutePath())) {
			OmaDrmUtil.getDrmFileInfo(mContext, mFile, mFileInfo);
		}
	}

	/**
	 * Each string gets its own table row, so a label and its value appear on consecutive rows, not
	 * side by side.
	 */
	private View getFileInfoView() {
		View infoLayout = LayoutInflater.from(mContext).inflate(R.layout.file_info, null);
		TableLayout tableLayout = (TableLayout) infoLayout.findViewById(R.id.file_detail);

		for (int row = 0; row < mFileInfo.size(); row++) {
			TableRow tableRow = new TableRow(infoLayout.getContext());
			TextView tv = new TextView(infoLayout.getContext());

			tv.setText((CharSequence) mFileInfo.get(row));
			tv.setTextSize(18);
			tv.setWidth(800);
			tableRow.addView(tv);

			tableLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
					TableLayout.LayoutParams.MATCH_PARENT));
		}
		return infoLayout;
	}

	public void setAudio() {
		showSetAudioDialog();
	}

	/**
	 * The picked index goes to setAudio(int); Back closes the list without setting anything.
	 */
	private void showSetAudioDialog() {
		new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.set_as))
				.setItems(mContext.getResources().getStringArray(R.array.set_audio_as), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setAudio(which);
						dialog.dismiss();
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							// Only back is consumed here.
							return true;
						}
						return false;
					}

				}).create().show();
	}

	protected void setAudio(int which) {
		// Index 0 sets the ringtone; any other index sets the notification sound.
		if (which == 0) {
			MusicUtils.setRingtone(mContext, mFile.getAbsolutePath(), "ringtone");
		}
		else {
			MusicUtils.setRingtone(mContext, mFile.getAbsolutePath(), "notification_sound");
		}

	}

	public void setOnRenameListener(OnRenameListener listener) {
		this.mRenameListener = listener;
	}

	/**
	 * Steps len back while the byte at len is a UTF-8 continuation byte, so the cut never splits a
	 * multi-byte character. Example: the bytes 61 C3 A9 cut at 2 see A9 as a continuation byte,
	 * move to 1, and return one byte.
	 */
	private static String cutBytes(byte[] bytes, int len) {
		while (len > 0 && len < bytes.length && (bytes[len] & 0xC0) == 0x80) {
			len--;
		}
		return new String(Arrays.copyOfRange(bytes, 0, len));
	}

	public static interface OnRenameListener {
		public void OnRenameSuccess(String fileName);
	}

	/**
	 * The current name is prefilled. The boolean from renameComplete is returned to AlertInput,
	 * and cancelling does nothing.
	 */
	public void renameFile() {
		AlertInput ai = new AlertInput(mContext, R.string.dialog_rename_title, mContext.getString(
				R.string.dialog_rename_splash, mFile.getName()),
				mFile.getName(), true, mFile.getParent());

		ai.setOnCompleteListener(new AlertInput.OnCompleteListener() {
			@Override
			public boolean onComplete(String value) {
				return renameComplete(value);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * The name is cleaned, shortened when the path is too long and validated; the rename only runs
	 * when the target does not exist. On success the media batch and category tables are updated
	 * and the rename listener is told the final name.
	 */
	private boolean renameComplete(String value) {
		boolean result;
		boolean validFilename;
		String msg;

		String name = value;
		name = Filer.deleteDotAndSpaces(name).trim();
		// The new file stays in the old parent directory.
		File fnew = new File(mFile.getParentFile(), name);
	    byte[] strBytes = fnew.getAbsolutePath().getBytes();
	    String extName = Filer.getExtension(name);
	    String oldExtName=Filer.getExtension(mFile.getName());
	    String secName = name;
		// A full path of 256 bytes or more, in the default charset, is cut to at most 256 bytes at
		// a character boundary. A file with an extension keeps it: with a 4-byte extension, up to
		// the first 252 bytes are kept and the extension is appended.
		if (strBytes.length>=256 && !UIConfig.isTD) {
			if (extName != null && !extName.equals("") && !mFile.isDirectory()) {
				int extNameLen = extName.getBytes().length;
				secName = cutBytes(strBytes, 256 - extNameLen).trim() + extName;
			} else {
				secName = cutBytes(strBytes, 256);
			}
			// The cut string is a whole path, so after cleaning it only its last segment is kept
			// as the new name.
			name = Filer.deleteDotAndSpaces(secName);
			fnew = new File(name);
			name = fnew.getName();
		}
		validFilename = Filer.isValidFilename(name);
		// paths of 256 bytes or more
		if (mFile.getAbsolutePath().getBytes().length >= 256 && mFile.isFile()
				&& !UIConfig.isTD
				&& extName != null) {
			// When the existing file's path is already 256 bytes or more, the path must not grow.
			// A longer extension in bytes, for example 5 replacing 4, makes the name invalid. So
			// does a typed name longer in bytes than the old name.
			if (oldExtName!=null &&
					extName.getBytes().length > oldExtName.getBytes().length){
				validFilename = false;
			}
			if (value.getBytes().length > mFile.getName().getBytes().length ){
				validFilename = false;
			}
		}

		// Empty or blank input is reported ahead of the validity check.
		if ((value == null) || (value.trim().length() == 0)) {
			msg = mContext.getString(R.string.filename_empty, name);
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			result = false;
		} else if (!(validFilename)) {
			msg = mContext.getString(R.string.filename_invalid, name);
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			result = false;
		} else {

			if (!mFile.exists())
				msg = mContext.getString(R.string.file_not_found, mFile.getName());
			else if (fnew.exists()) {
				msg = mContext.getString(R.string.file_exists, name);
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
				return false;
			
			} else {

				// Commits the provider batch off the calling thread.
				class MediaThread extends Thread {
					private Filer.MediaProviderBatch mbatch;

					public MediaThread(Filer.MediaProviderBatch batch2) {
						this.mbatch = batch2;
					}

					public void run() {
						Log.d("Filer", "rename commit();");
						mbatch.commit();
					}
				}

				final Filer.MediaProviderBatch batch = new Filer.MediaProviderBatch(mContext);
				// When the batch reports that media entries cannot be removed, the rename is not
				// tried and a storage-full message is shown instead.
				if (!batch.canNotDelMediaFile()) {
					// The old path is queued for removal before renameTo, and the new path is
					// queued only if the rename succeeds.
					batch.remove(mFile);

					if (mFile.renameTo(fnew)) {
						msg = mContext.getString(R.string.file_renamed, mFile.getName(), name);

						batch.add(fnew);

						// Category resource records follow the name change. Old and new names both
						// in a category rename the record. Leaving a category deletes it and
						// broadcasts that category id. Entering a category inserts it and
						// broadcasts with cate_size -2.
						if(Filer.isCateResFile(mFile.getName())){
							if (Filer.isCateResFile(fnew.getName())){
								//name to name
								CategoryScanService mService = new CategoryScanService();
								// renameRes takes the new path first and the old path second.
								mService.renameRes(mContext, fnew.getAbsolutePath(), mFile.getAbsolutePath());
							}else{
								//name to suffix
								CategoryScanService mService = new CategoryScanService();
								mService.deleteRes(mContext, mFile.getAbsolutePath());
								Intent ret = new Intent("talletia.com.cn.filer.cateSizeChange");
								ret.putExtra("cate_id", Filer.getFileCatId(mFile.getName()));
								mContext.sendBroadcast(ret);
							}
						}else{
							if (Filer.isCateResFile(fnew.getName())){
								//suffix to name
								CategoryScanService mService = new CategoryScanService();
								mService.insertRes(mContext, fnew.getAbsolutePath(),Filer.getFileCatId(fnew.getName()));
								Intent ret = new Intent("talletia.com.cn.filer.cateSizeChange");
								ret.putExtra("cate_id", Filer.getFileCatId(fnew.getName()));
								ret.putExtra("cate_size", -2);
								mContext.sendBroadcast(ret);
							}
						}

						// setOnRenameListener must have been called before a rename succeeds,
						// since the listener is called unconditionally.
						mRenameListener.OnRenameSuccess(name);

					} else {
						msg = mContext.getString(R.string.file_not_renamed, mFile.getName(), name);
					}
				}
				else {
					Log.i("qh", "rename fail : !canNotDelMediaFile");
					msg = mContext.getString(R.string.phone_storage_full_op_fail);
				}

				// The batch is committed whether or not the rename was tried, so the queued
				// removal and any add are applied.
				MediaThread thread = new MediaThread(batch);
				thread.start();

			}

			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			result = true;
		}

		return result;
	}

	/**
	 * Sends a launcher install-shortcut broadcast whose intent opens this file, with "duplicate"
	 * false and the file name as the title.
	 */
	public void setIdle() {
		Intent action_intent = new Intent();
		action_intent = Filer.getShortcutIntentFromFile(mContext, mFile);

		Intent short_intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		short_intent.putExtra("duplicate", false);
		short_intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, action_intent);

		// set short_intent title
		short_intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mFile.getName());

		// set short_intent icon
		Drawable drawable = ThumbnailLoader.INSTANCE.getDrawableFromCache(mFile.getAbsolutePath());

		// A cached thumbnail leads to a drawn icon. Otherwise a resource icon chosen by
		// Filer.getDrawable is sent instead.
		if (drawable != null) {
			final String extension = Filer.getExtension(mFile.getName());
			String mimeType = null;
			if (extension != null) {
				ContentResolver cr = mContext.getContentResolver();
				// The MIME type comes from the first row that matches the file's extension; no row
				// leaves it null, which uses the cached drawable.
				final Cursor thumbCursor = cr.query(Filer.MimeColumns.CONTENT_URI, new String[] {
						"mimetype" }, "extension=?", new String[] {
						extension }, null);
				if (thumbCursor != null) {
					if (thumbCursor.moveToFirst()) {
						mimeType = thumbCursor.getString(0);
					}
					thumbCursor.close();
				}
			}

			int icon_size = UIConfig.short_icon_size;
			int Short_icon_tag_size = UIConfig.Short_icon_tag_size;

			Bitmap bitmap;
			if (mimeType != null && mimeType.startsWith("image")) {
				bitmap = ThumbnailLoader.INSTANCE.getImageThumbnailClassic(mFile.getAbsolutePath());
				// A mutable ARGB_8888 copy of the image thumbnail is made.
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			else if (mimeType != null && mimeType.startsWith("application")) {
				bitmap = ThumbnailLoader.INSTANCE.zoomDrawable(
						ThumbnailLoader.INSTANCE.loadAppIcon(mFile.getAbsolutePath(), true), icon_size, icon_size);
			}
			else
				bitmap = ThumbnailLoader.INSTANCE.zoomDrawable(drawable, icon_size, icon_size);

			Bitmap panel = Bitmap.createBitmap(icon_size, icon_size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(panel);

			// The picture is centered in a square of icon_size. For example, an 80-pixel bitmap in
			// a 96-pixel square is drawn at offset 8.
			canvas.drawBitmap(bitmap, (icon_size - bitmap.getWidth()) / 2,
					(icon_size - bitmap.getHeight()) / 2, null);

			bitmap = ThumbnailLoader.INSTANCE.zoomDrawable(mContext.getResources().getDrawable(R.drawable.short_tag),
					Short_icon_tag_size, Short_icon_tag_size);

			// The shortcut tag is drawn in the bottom-left corner, with its top at icon_size minus
			// the tag size.
			canvas.drawBitmap(bitmap, 0, icon_size - Short_icon_tag_size, null);
			canvas.save();

			short_intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, panel);
		}
		else {

			int resid = Filer.getDrawable(mContext, mFile);
			Intent.ShortcutIconResource short_icon = Intent.ShortcutIconResource.fromContext(mContext, resid);
			short_intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, short_icon);
		}

		mContext.sendBroadcast(short_intent);
	}

	public void shareFile() {
		Intent intent = Filer.getSingleShareIntent(mContext, mFile);

		Intent chooseIntent = Intent.createChooser(intent, mContext.getText(R.string.share));

		mContext.startActivity(chooseIntent);
	}

	/**
	 * Deletion and its confirmation dialog are handled entirely by FileSystem.deleteFileDialog.
	 */
	public void deleteFile(String message, final String src[], boolean recursive) {
		FileSystem.deleteFileDialog(mContext, message, src, recursive);
	}


    public static interface onDoneListener {
        void onDone();
    }

    /**
     * Stores the path as a favorite, broadcasts a category size change with cate_id 7 and
     * cate_size -2, then confirms with a toast.
     */
    public void setFavorite(){
    	CategoryScanService mService = new CategoryScanService();
    	mService.insertFavorite(mContext, mFile.getAbsolutePath());

		Intent ret = new Intent("talletia.com.cn.filer.cateSizeChange");
		ret.putExtra("cate_id", 7);
		ret.putExtra("cate_size", -2);
		mContext.sendBroadcast(ret);

		Toast.makeText(mContext, mContext.getString(R.string.add_fav_success, mFile.getName()), Toast.LENGTH_SHORT).show();
	}

    /**
     * The broadcast and the listener run whether or not a row was removed; the success toast
     * appears only when rmFavorite reports a nonzero row count.
     */
    public void rmFavorite(onDoneListener listener){
    	CategoryScanService mService = new CategoryScanService();
    	int refRow = mService.rmFavorite(mContext, mFile.getAbsolutePath());

		Intent ret = new Intent("talletia.com.cn.filer.cateSizeChange");
		ret.putExtra("cate_id", 7);
		ret.putExtra("cate_size", -1);
		mContext.sendBroadcast(ret);

		if(listener != null){
			listener.onDone();
		}
		
		if(refRow!=0){
			Toast.makeText(mContext, mContext.getString(R.string.rm_fav_success, mFile.getName()), Toast.LENGTH_SHORT).show();
		}

	}

}
