/*
 * Lists either a directory's entries or, when no directory is given, the storage roots in a
 * RecyclerView, with check boxes for picking files in select mode. setData clears the list and
 * runs a FillDataTask. Its background step builds one map per entry, keyed path, title and
 * title_order, and sorts it. Its post step swaps the list in and tells the callback that loading
 * has ended. onBindViewHolder turns each map into an icon, title, size label and check box state,
 * with file icons drawn by setIcon. Selected paths are kept in mSelectList, which the bind step
 * reads and the select methods change.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zte.com.cn.filer.ui.MyCheckBox;
import zte.com.cn.filer.utils.AbstractAsyncTaskExecutorUtils;
import zte.com.cn.filer.utils.FileSizeUtil;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.gallary.LoadBitmapJobDrawable;

public class CopMovDirAdapter extends RecyclerView.Adapter<CopMovDirAdapter.MyViewHolder> {

	/**
	 * Holds the child views of one row and the path it was last bound to.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {

		String path;
		ImageView icon;
		ImageView icon_mask;
		TextView title;
		TextView nickname;
		TextView info;
		ImageView videoIcon;
		MyCheckBox list_checkBox;

		public MyViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.file_list_icon);
			icon_mask = (ImageView) itemView.findViewById(R.id.file_list_icon_mask);
			title = (TextView) itemView.findViewById(R.id.file_list_title);
			nickname = (TextView) itemView.findViewById(R.id.file_list_nickname);
			info = (TextView) itemView.findViewById(R.id.file_list_size);

			// The size label shows a loading text until FileSizeUtil writes the real label during
			// binding.
			info.setText(mContext.getString(R.string.file_size_loading));

			videoIcon = (ImageView) itemView.findViewById(R.id.video_play_circle);
			list_checkBox = (MyCheckBox) itemView.findViewById(R.id.checkbox_file_list_row_check);
		}
	}
	public static final String TAG = "CopMovDirAdapter";


	/**
	 * Created by the first setData call and reused by later calls; cancelSetData releases it.
	 */
	public FillDataTask mFileDataTask;
	/**
	 * Each map has "path" and "title", and "title_order" when built by the task; only storage-root
	 * entries carry an "icon" Drawable.
	 */
	private List<Map<String, ?>> mData = new ArrayList<Map<String, ?>>();
	private CopMovDirAdapterCallback mCallback;
	private boolean mIsSupportNikeName = false;
	/**
	 * Set false when a load starts and true when it finishes or is cancelled; the delayed runnable
	 * in setData reads it to decide whether to show loading.
	 */
	private boolean mIsLoaded = false;
	private Handler mHandler = new Handler();
	/**
	 * While true, setIcon shows only cached or default icons and starts no new async loads for
	 * videos and APKs.
	 */
	private boolean mIsScrolling = false;
	private boolean mIsUploadFile = false;
	/**
	 * When true, the task sorts by the VIEW_COPMOV order instead of the VIEW_ALL order.
	 */
	public boolean mIsClickedMenu = false;

	private boolean mIsSelectMode = false;
	/**
	 * Reset to 0 for each load and counted during the background step; the storage-root list
	 * leaves it at 0.
	 */
	private int mDirectoryCount = 0;
	/**
	 * Stays "/" for the storage-root list; otherwise it is the secured path of the listed
	 * directory.
	 */
	private String mCurrentDir = "/";

	private Context mContext;

	private int mLayoutId;
	/**
	 * Created lazily by getSelectList or addSelectItem, so it can be null before any selection.
	 */
	private ArrayList<String> mSelectList;

	/**
	 * Redraws every row so the bind step can animate the check boxes in or out for the new mode.
	 */
	public void setSelectMode(boolean mode) {
		this.mIsSelectMode = mode;
		notifyDataSetChanged();
	}

	public boolean isSelectMode() {
		return mIsSelectMode;
	}

	public CopMovDirAdapter(Context context, int layoutId, CopMovDirAdapterCallback listener, boolean isUploadFile) {

		this.mContext = context;
		mLayoutId = layoutId;
		this.mCallback = listener;

		mIsSupportNikeName = FileUtils.isSupportNikeName();

		mIsUploadFile = isUploadFile;
	}

	public void onScroll(boolean isScroll) {
		mIsScrolling = isScroll;
	}

	/**
	 * Chooses the row icon by file type: images go through LoadBitmapJobDrawable, other files use
	 * the memory cache, then a default icon, then an async load.
	 */
	private void setIcon(File rootFile, MyViewHolder holder, boolean openSlide, boolean isFolder) {

		String path = rootFile.getAbsolutePath();


		holder.videoIcon.setVisibility(View.GONE);

		// Type codes are 0 for other, 1 for image, 2 for video and 3 for APK; the same code goes
		// to AsyncImageLoader, and only 2 turns on the play overlay.
		int fileTpye = 0;
		if (FileUtils.isImage(path)) {
			fileTpye = 1;

			holder.icon_mask.setVisibility(View.VISIBLE);
		} else if (FileUtils.isVideo(path)) {
			fileTpye = 2;

			holder.icon_mask.setVisibility(View.VISIBLE);
		} else if (FileUtils.isApk(path)) {
			fileTpye = 3;
		}


		// The tag records which path the view now shows, so a late async result for a recycled row
		// can be recognised and dropped.
		holder.icon.setTag(path);
		if (fileTpye == 1) {
			holder.icon.setImageResource(R.drawable.pic_broken);
			// The modification time is passed in seconds, for example 12345678 ms becomes 12345.
			setIcon(path, rootFile.lastModified() / 1000, holder, openSlide);
		} else {



			// A cache hit ends the method at once, so no default icon flickers and no load is
			// queued.
			Bitmap bitmap = AsyncImageLoader.getInstance().getBitmapFromMemoryCache(path);
			if (bitmap != null) {
				holder.icon.setImageBitmap(bitmap);
				if (fileTpye == 2) {
					holder.videoIcon.setVisibility(View.VISIBLE);
				}
				return;
			} else {
				holder.icon.setImageDrawable(FileUtils.getDefaultIconDrawable(path, isFolder));

			}

			// The default icon set just above stays in place; the row gets a real thumbnail only
			// if it is bound again after scrolling stops.
			if (mIsScrolling) {
				return;
			}
			if (fileTpye > 0) {
				AsyncImageLoader.getInstance().loadDrawable(fileTpye, path, holder.icon, holder.videoIcon, new AsyncImageLoader.ImageLoadedCallback() {
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, ImageView videoIconView, String imageUrl, int fileType) {

						if (imageDrawable != null) {
							// The result is applied only if the view's tag still equals the loaded
							// path, since the holder may have been rebound to another file
							// meanwhile.
							if (imageView.getTag().equals(imageUrl)) {
								Log.w(TAG, "AsyncImageLoader imageLoaded");
								imageView.setImageDrawable(imageDrawable);

								if (videoIconView != null && fileType == 2) {
									videoIconView.setVisibility(View.VISIBLE);

								}
							}
						}
					}
				}, openSlide);

			}

		}
	}

	/**
	 * The view gets a new drawable only when drawableForItem returned a different instance; a
	 * reused LoadBitmapJobDrawable is only updated in place.
	 */
	private void setIcon(String path, long size, MyViewHolder holder, boolean openSlide) {

		Drawable oldDrawable = holder.icon.getDrawable();
		Drawable drawable = drawableForItem(path, size, oldDrawable, openSlide);
		if (oldDrawable != drawable) {
			holder.icon.setImageDrawable(drawable);
		}
	}

	/**
	 * Reuses the view's current drawable when it is already a LoadBitmapJobDrawable, and creates
	 * one otherwise; either way it is pointed at the new path.
	 */
	private Drawable drawableForItem(String path, long size, Drawable origin, boolean openSlide) {
		LoadBitmapJobDrawable d;
		if (origin == null || !(origin instanceof LoadBitmapJobDrawable)) {
			d = new LoadBitmapJobDrawable();
		} else {
			d = (LoadBitmapJobDrawable) origin;
		}
		d.setMediaItem(path, size, openSlide);
		return d;
	}

	/**
	 * Pass null, or a path that FileUtils.getSecurePath maps to null, to list the storage roots
	 * instead of a directory.
	 */
	public void setData(String rootfile) {

		mData.clear();
		notifyDataSetChanged();
		Log.d(TAG, "setDataPath-->" + rootfile);

		// Loading is shown only if the load is still running 130 ms later, so fast loads never
		// flash the indicator.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!mIsLoaded) {
					mCallback.setDirLoading(true);
				}

			}
		}, 130);
		// This runs before the posted runnable, because that runnable only runs after this call
		// returns.
		mIsLoaded = false;
		if (mFileDataTask == null) {
			mFileDataTask = new FillDataTask(2);
		}
		if (mFileDataTask != null) {
			mFileDataTask.execute(rootfile);
		}

	}

	public void cancelSetData() {
		if (mFileDataTask != null) {
			mFileDataTask.release();
		}
	}

	/**
	 * Loads one listing off the UI thread; the constructor's 2 is passed to
	 * AbstractAsyncTaskExecutorUtils.
	 */
	public class FillDataTask extends AbstractAsyncTaskExecutorUtils<String, Integer, List<Map<String, ?>>> {

		private String rootFilepath;

		public FillDataTask(int executorCount) {
			super(executorCount);
		}

		/**
		 * Marking the load done keeps the delayed runnable from turning on the loading state after
		 * a cancel.
		 */
		@Override
		protected void onCancelled(List<Map<String, ?>> result) {
			super.onCancelled(result);

			mIsLoaded = true;
		}

		@Override
		protected void onPostExecute(List<Map<String, ?>> result) {
			if (isCancelled()) {
				return;
			}
			// An empty or null result leaves mData as setData cleared it, so the list stays empty
			// while the callback is still told loading ended.
			if (result != null && result.size() > 0) {
				mData = new ArrayList<Map<String, ?>>(result);
				notifyDataSetChanged();
			}

			mIsLoaded = true;

			mCallback.setDirLoading(false);

		}

		/**
		 * Builds the entry maps for one path: the storage roots when the secured path is null,
		 * else the directory's children, sorted by the configured view order.
		 */
		@Override
		protected List<Map<String, ?>> doInBackground(String state) {
			if (isCancelled()) {
				return null;
			}
			List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
			rootFilepath = FileUtils.getSecurePath(state);
			Log.d(TAG, "doInBackground: rootFilepath = " + rootFilepath);

			data.clear();

			if (rootFilepath == null) {
				mDirectoryCount = 0;
				mCurrentDir = "/";

				String phonePath = StorageDevice.getPhonePath();
				if (phonePath != null) {
					Log.d(TAG, "initDirView() add phone dir=" + phonePath);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("path", phonePath);
					item.put("title", getTitle(phonePath));
					item.put("title_order", getTitle(phonePath));
					item.put("icon", mContext.getDrawable(R.drawable.phone_android));
					data.add(item);
				}

				String sd = StorageDevice.getSDPath();

				if (sd != null) {

					if (StorageDevice.isMounted(sd)) {
						Log.d(TAG, "initDirView() add sd dir=" + sd);
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("path", sd);
						item.put("title", getTitle(sd));
						item.put("title_order", getTitle(sd));

						item.put("icon", mContext.getDrawable(R.drawable.sd_card));
						data.add(item);
					}
				}

				// Only mounted OTG devices are listed, titled with their description names.
				ArrayList<String> otg = StorageDevice.getOTGInfo();

				if (otg != null && otg.size() > 0) {
					for (int i = 0; i < otg.size(); i++) {

						String otgPath = otg.get(i);

						if (StorageDevice.isMounted(otgPath)) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("title", StorageDevice.getOTGDescriptionName(otgPath));
							item.put("title_order", StorageDevice.getOTGDescriptionName(otgPath));

							item.put("path", otgPath);
							item.put("icon", mContext.getDrawable(R.drawable.storage_devices));
							data.add(item);
						}
					}
				}

				// Roots are returned unsorted, in phone, SD, OTG order.
				return data;
			}

			mCurrentDir = rootFilepath;
			mDirectoryCount = 0;
			File[] selectedChildFiles = FileUtils.getSubFileAndFolder(new File(rootFilepath));

			Log.d(TAG, "doInBackground() root=" + rootFilepath);


			if (selectedChildFiles != null) {

				for (File file : selectedChildFiles) {

					Map<String, Object> item = new HashMap<String, Object>();


					String path = file.getAbsolutePath();

					// The app-private data and obb folders of primary storage are left out of the
					// listing; the lowercase compare matches any letter case.
					if (path.toLowerCase().equals("/storage/emulated/0/android/data") || path.toLowerCase().equals("/storage/emulated/0/android/obb")) {

					} else {

						String title = getTitle(path);
						// Only directories add to mDirectoryCount, which getDirectoryCount reports
						// after the load.
						if (new File(path).isDirectory()) {
							mDirectoryCount++;
						}
						item.put("path", path);
						item.put("title", title);
						item.put("title_order", title);

						data.add(item);

					}

				}
			} else {
				Log.e(TAG, "doInBackground() ");
			}


			// Sort order comes from FileMgrConfig; date, size and type have their own comparators,
			// and any other order uses the folder comparator.
			DataService.ViewOrder vo = FileMgrConfig.getInstance().getViewOrder(DataService.ViewType.VIEW_ALL);
			if(mIsClickedMenu){
				vo = FileMgrConfig.getInstance().getViewOrder(DataService.ViewType.VIEW_COPMOV);
			}
			FileMgrComparator fmCompator = new FileMgrComparator();
			Comparator cp = null;
			if (DataService.ViewOrder.BY_DATE == vo) {
				cp = fmCompator.getFileComparatorByModify();
			} else if (DataService.ViewOrder.BY_SIZE == vo) {
				cp = fmCompator.getFileComparatorBySize();
			} else if (DataService.ViewOrder.BY_TYPE == vo) {
				cp = fmCompator.getFileComparatorByType();
			} else {
				cp = fmCompator.getFolderComparator();
			}

			// A failed sort is logged and the list is returned in its current order, not dropped.
			try {
				Collections.sort(data, cp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return data;
		}
	}

	public interface CopMovDirAdapterCallback {
		public void setDirLoading(boolean isLoading);
	}


	/**
	 * Storage roots get display names: phone, SD and dual-drive paths match ignoring case, while
	 * OTG paths must match exactly; all other paths use the file name.
	 */
	private String getTitle(String path) {

		File f = new File(path);
		if (f.isDirectory()) {
			if (path.equalsIgnoreCase(StorageDevice.getPhonePath())) {
				return mContext.getString(R.string.name_phone);
			} else if (path.equalsIgnoreCase(StorageDevice.getSDPath())) {
				return mContext.getString(R.string.name_sd);
			} else if (StorageDevice.getOTGInfo().contains(path)) {
				return StorageDevice.getOTGDescriptionName(path);
			} else if (path.equalsIgnoreCase(StorageDevice.getDualPath())) {
				return mContext.getString(R.string.dual_drive);
			} else {
				return f.getName();
			}
		} else {
			return f.getName();
		}

	}


	/**
	 * Returns null if the entry at position is null, and "" if the lookup throws, for example when
	 * position is out of range.
	 */
	public String getPath(int position) {
		String path = "";
		try {
			Map<String, ?> data = mData.get(position);
			if (data == null) {
				Log.d(TAG, "NULLdata position-->" + position);
				return null;
			}
			path = (String) data.get("path");

			Log.d(TAG, "position-->" + position + "  path-->" + path);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return path;
	}

	public List<Map<String, ?>> getData() {
		return mData;
	}

	public String getCurrentDir() {
		return mCurrentDir;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

		// No parent is passed, so the row root's layout params from the XML are not applied.
		View view = LayoutInflater.from(mContext).inflate(mLayoutId, null);
		MyViewHolder holder = new MyViewHolder(view);
		return holder;
	}

	/**
	 * Rows with a null path are left as they were; everything else about the row is reset here
	 * because holders are recycled.
	 */
	@Override
	public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {

		// Hidden first because setIcon shows the mask again only for images and videos.
		viewHolder.icon_mask.setVisibility(View.GONE);
		Map<String, ?> currentItem = mData.get(position);


		String path = (String) currentItem.get("path");
		if (path == null) {
			return;
		}
		viewHolder.path = path;
		File bindFile = new File(path);
		boolean isDir = bindFile.isDirectory();
		if (isDir) {
			viewHolder.videoIcon.setVisibility(View.GONE);
		}

		// Only storage-root entries carry a drawable; these get the larger list_icon_size and a
		// tint, and everything else falls back to setIcon.
		Drawable icon = (Drawable) currentItem.get("icon");
		int paddingLeft = mContext.getResources().getDimensionPixelOffset(R.dimen.file_list_icon_left_padding);
		int paddingDefaultRight = mContext.getResources().getDimensionPixelOffset(R.dimen.mfvc_large_padding);
		int iconSize = mContext.getResources().getDimensionPixelOffset(R.dimen.width04);
		if (icon != null) {

			iconSize = mContext.getResources().getDimensionPixelOffset(R.dimen.list_icon_size);
			icon.setTint(mContext.getColor(R.color.listview_icon_tint));
			viewHolder.icon.setImageDrawable(icon);
		} else {
			setIcon(bindFile, viewHolder, false, isDir);
		}
		FrameLayout.LayoutParams ivImageParams = new FrameLayout.LayoutParams(iconSize, iconSize);
		ivImageParams.gravity = Gravity.CENTER;
		viewHolder.icon.setLayoutParams(ivImageParams);

		viewHolder.title.setText((String) currentItem.get("title"));

		FileSizeUtil.getInstance().setDirLabel(mContext.getApplicationContext(), path, viewHolder.info);

		if (mIsSupportNikeName) {

			viewHolder.nickname.setVisibility(View.VISIBLE);

			String nickname = NickName.getInstance().getNickName(bindFile.getName().toLowerCase(Locale.US));
			viewHolder.nickname.setText(nickname);
		} else {
			viewHolder.nickname.setVisibility(View.INVISIBLE);
		}

		// In select mode a hidden check box is animated in, but only files make it visible;
		// directories stay without a box. The checked state follows mSelectList.
		if (mIsSelectMode) {
			if (viewHolder.list_checkBox != null && viewHolder.list_checkBox.getVisibility() == View.GONE) {
				if (bindFile.isDirectory()) {
					viewHolder.list_checkBox.setVisibility(View.GONE);
				} else {
					viewHolder.list_checkBox.setVisibility(View.VISIBLE);

                }
                Animation animation = AnimationUtils.loadAnimation(FileMgrAppImpl.getApplication().getAndroidContext(), R.anim.checkbox_show_animation);
                viewHolder.list_checkBox.startAnimation(animation);

            } else if (viewHolder.list_checkBox != null && bindFile.isDirectory()) {
				viewHolder.list_checkBox.setVisibility(View.GONE);
			}

			if (mSelectList != null && mSelectList.contains(path)) {
                if (viewHolder.list_checkBox != null) {
                    viewHolder.list_checkBox.setChecked(true);
                }
			} else {
                if (viewHolder.list_checkBox != null) {
                    viewHolder.list_checkBox.setChecked(false);
                }
            }
		} else {
			// Leaving select mode hides a visible box and clears its check only when the hide
			// animation ends.
			if (viewHolder.list_checkBox != null && viewHolder.list_checkBox.getVisibility() == View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(FileMgrAppImpl.getApplication().getAndroidContext(), R.anim.checkbox_hide_animation);
				viewHolder.list_checkBox.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						viewHolder.list_checkBox.setVisibility(View.GONE);
						viewHolder.list_checkBox.setChecked(false);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}
		}


		// The listeners report the position captured at bind time.
		if (mOnItemClickListener != null) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mOnItemClickListener.onItemClick(viewHolder.itemView, position);

				}
			});
		}
		if (mOnItemLongClickListener != null) {
			viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					mOnItemLongClickListener.onItemLongClick(viewHolder.itemView, position);
					return true;
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	public int getDirectoryCount() {
		return mDirectoryCount;
	}

	public void clearDirectoryCount() {
		mDirectoryCount = 0;
	}

	/**
	 * Puts a new folder entry at the top unless an equal map is already there; HashMap equality
	 * compares all keys and values. It does not call notifyDataSetChanged or change
	 * mDirectoryCount.
	 */
	public void addNewDirectoryData(String path, String name) {
		Map<String, Object> dir = new HashMap<String, Object>();
		dir.put("path", path);
		dir.put("title", name);
		dir.put("size", "");
		if (!mData.contains(dir))
			mData.add(0, dir);
	}

	/**
	 * Creates the list when needed and returns the same instance, so changes made by callers go
	 * straight into the adapter's selection.
	 */
	public ArrayList<String> getSelectList() {
		if (mSelectList == null) {
			mSelectList = new ArrayList<>();
		}

		return mSelectList;
	}

	public int getSelectListSize() {
		int count = 0;

		if (mSelectList != null) {
			count = mSelectList.size();
		}
		return count;

	}

	public void clearSelectList() {
		if (mSelectList != null) {
			mSelectList.clear();
		}
	}

	/**
	 * Empty or null paths are ignored, and a path already in the list is not added twice.
	 */
	public void addSelectItem(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		if (mSelectList == null) {
			mSelectList = new ArrayList<>();
		}
		if (!mSelectList.contains(path)) {
			mSelectList.add(path);
		}

	}

	public void removeSelectItem(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		if (mSelectList != null && mSelectList.size() > 0) {
			if (mSelectList.contains(path)) {
				mSelectList.remove(path);
			}
		}
	}

	/**
	 * Toggles the check box of the holder stored in the view's tag; the isSelectMode argument
	 * plays no part, and nothing happens when the tag is null.
	 */
	public void setCheckBoxVisibility(View itemView, Boolean isSelectMode) {
		MyViewHolder viewHolder = (MyViewHolder) itemView.getTag();
		if (viewHolder != null && viewHolder.list_checkBox != null) {
			viewHolder.list_checkBox.toggle();
		}
	}

	interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	interface OnItemLongClickListener {
		void onItemLongClick(View view, int position);
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	private OnItemLongClickListener mOnItemLongClickListener;

	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		mOnItemLongClickListener = onItemLongClickListener;
	}

	/**
	 * The id is the row position, so it changes whenever entries are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
