/*
 * Shows eight file categories in a grid with item counts, and opens a per-category list activity
 * on tap. Counts are computed off the UI thread. Each result is posted as a Message whose what is
 * the category id and arg1 the count. The Handler writes it into the static catList and hides that
 * item's spinner. The first full load runs on a single-thread executor, and isLoaded becomes true
 * only after it finishes. reflashSize waits for that before starting another full load, while the
 * partial reloads start plain threads.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import zte.com.cn.filer.domain.CategoryItem;
import zte.com.cn.filer.service.CategoryAdapterListener;
import zte.com.cn.filer.service.CategoryDBProvider;
import zte.com.cn.filer.service.CategoryScanService;
import zte.com.cn.filer.service.StorageService;
import zte.com.cn.filer.utils.UIConfig;

public class CategoryFragment extends SuperFragment {
	private static final String TAG = "CategoryFragment";
	private CategoryAdapter mAdapter = null;
	private GridView gvCat = null;

	/**
	 * Static, so every instance shares one list. onCreate clears and refills it, so after onCreate
	 * each id appears once.
	 */
	public static List<CategoryItem> catList = new ArrayList<CategoryItem>();

	private CatSizeLoader2 mLoader = new CatSizeLoader2();

	/**
	 * close() cancels this, so it expects loadSize to have submitted a task first.
	 */
	private Future<?> transPending;
	private ExecutorService transThread = null;
	
	private boolean isLoaded = false;
	
	public CategoryFragment() {
		super();
		// A single worker means repeated full loads run one after another, never in parallel.
		transThread = Executors.newSingleThreadExecutor();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setGridColoums();
		super.onConfigurationChanged(newConfig);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing first keeps repeated onCreate calls from duplicating items.
		catList.clear();
		// category ids 1-3 are media (type 1), 4-6 resources (type 2), 7-8 tags (type 3)
		CategoryItem cate = new CategoryItem(1, R.drawable.ic_category_picture, R.string.lb_cat_img, 1);
		catList.add(cate);
		CategoryItem cate1 = new CategoryItem(2, R.drawable.ic_category_music,R.string.lb_cat_sound, 1);
		catList.add(cate1);
		CategoryItem cate2 = new CategoryItem(3, R.drawable.ic_category_video, R.string.lb_cat_video, 1);
		catList.add(cate2);
		CategoryItem cate3 = new CategoryItem(4, R.drawable.ic_category_applications, R.string.lb_cat_apk, 2);
		catList.add(cate3);
		CategoryItem cate4 = new CategoryItem(5, R.drawable.ic_category_archives, R.string.lb_cat_compress, 2);
		catList.add(cate4);
		CategoryItem cate5 = new CategoryItem(6, R.drawable.ic_category_documents, R.string.lb_cat_doc, 2);
		catList.add(cate5);
		CategoryItem cate6 = new CategoryItem(7, R.drawable.ic_category_favorites, R.string.lb_cat_favorites,3);
		catList.add(cate6);
		CategoryItem cate7 = new CategoryItem(8, R.drawable.ic_category_recent, R.string.lb_cat_recent, 3);
		catList.add(cate7);
	}
	
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		transThread.shutdown();
	}

	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container,
			Bundle savedInstanceState) {
		View fragView = inflater
				.inflate(R.layout.category_layout, container, false);

		gvCat = (GridView) fragView.findViewById(R.id.gridView_cat);
		mAdapter = new CategoryAdapter(new CategoryAdapterListener() {
			@Override
			public void onCatItemClick(CategoryItem cat) {
				// A size of -1 is treated as not yet counted, so a toast is shown instead of
				// opening the list.
				if(cat.getSize() == -1){
					Toast.makeText(getActivity(), getString(R.string.cat_load_msg, getString(cat.getName())), Toast.LENGTH_SHORT).show();
				}else {
				Intent intent = new Intent(getActivity(),CategoryFileListActivity.class);
				intent.putExtra("mode", cat.getCat());
				intent.putExtra("name", cat.getName());
				intent.putExtra("type", cat.getItemType());
				intent.putExtra("attachFile", UIConfig.isAttachFile);

				// Request code 8 marks the attach-file flow and 0 the normal one, so the parent
				// can tell the results apart.
				if(UIConfig.isAttachFile){
					mStartActivityListener.parentStartActivity(intent, 8);
				}else {
					mStartActivityListener.parentStartActivity(intent, 0);
				}
				}
			}
		});

		gvCat.setAdapter(mAdapter);
		// Only the first view creation starts a full load. A view recreated later shows the counts
		// already held in catList.
		if(!isLoaded){
			UIConfig.isResLoaded = isLoaded;
			mLoader.loadSize();
		}

		setGridColoums();
		return fragView;
	}
	
	/**
	 * Zeroes every count, shows all spinners and reruns the full load. set() writes back the same
	 * object and does not change the list structure, so calling it inside the for-each is allowed.
	 */
	public void reflashSize() {
		if(isLoaded) {
			for (CategoryItem cat : catList) {
				CategoryItem tmp = cat;
				tmp.setSize(0);
				tmp.setLoading(true);
				catList.set(catList.indexOf(cat), tmp);
			}
			mAdapter.notifyDataSetChanged();
			mLoader.loadSize();
		}
	}

	/**
	 * Uses 4 columns in landscape and 3 in portrait. Any other orientation value keeps the current
	 * count.
	 */
	private void setGridColoums(){
		int type = getResources().getConfiguration().orientation;
		if (type == Configuration.ORIENTATION_LANDSCAPE) {
			gvCat.setNumColumns(4);
		} else if (type == Configuration.ORIENTATION_PORTRAIT) {
			gvCat.setNumColumns(3);
		}
	}
	
	public void cleanDb() {
		if(mLoader!=null){
			mLoader.close();
		}
	}

	public void setCatSize(int cat, int size) {
		if (mAdapter != null)
			mAdapter.setCatSize(cat, size);
	}
	
	public void setCatLoadingGone(int cat) {
		if(mAdapter != null)
			mAdapter.setCatLoadingGone(cat);
	}

	/**
	 * Shifts one category's count by one without rescanning. setCatAddOne below does the same
	 * upward.
	 */
	public void setCatLessOne(int cat) {
		mAdapter.lessOrAddOne(cat, -1);
	}

	public void setCatAddOne(int cat) {
		mAdapter.lessOrAddOne(cat, 1);
	}

	/**
	 * Type 0 zeroes every count, and 1 or 2 zeroes only the media (ids 1-3) or resource (ids 4-6)
	 * items. Spinners are left unchanged.
	 */
	public void reLoading(int type) {

		for (CategoryItem cat : catList) {
			if (type == 0 || cat.getItemType() == type) {
				CategoryItem tmp = cat;
				tmp.setSize(0);
				catList.set(catList.indexOf(cat), tmp);
			}
		}
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();

	}

	public void loadMediaSize() {
		mLoader.loadMediaSize2();
	}

	public void loadResSize() {
		mLoader.queryResSize();
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	private class CategoryAdapter extends BaseAdapter {
        private Context ctx = getActivity();
        private LayoutInflater mInflater = LayoutInflater.from(ctx);
        private CategoryAdapterListener mListener;

		public CategoryAdapter(CategoryAdapterListener listener) {
            mListener = listener;
		}

		public int getCount() {
			return catList.size();
        }

		public Object getItem(int position) {
			return catList.get(position);
        }

		public long getItemId(int position) {
			return position;
        }

		/**
		 * Reuses convertView when given. The spinner is visible only while the item is loading.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.cat_item, null);
			} else {
				view = convertView;
			}

			final ImageView catIcon = (ImageView) view.findViewById(R.id.cat_icon);
			TextView catName = (TextView) view.findViewById(R.id.cat_name);
			TextView catSize = (TextView) view.findViewById(R.id.cat_size);

			final CategoryItem catItem = catList.get(position);
			catIcon.setImageDrawable(ctx.getResources().getDrawable(catItem.getIcon()));

			ProgressBar pb_loading = (ProgressBar) view.findViewById(R.id.cat_loading);
			pb_loading.setVisibility(catItem.isLoading() ? View.VISIBLE : View.GONE);

			catName.setText(catItem.getName());
			catSize.setText("(" + catItem.getSize() + ")");

			// Dims the icon during the callback and restores full alpha as soon as the listener
			// returns.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation alphAnimation = new AlphaAnimation(1.0f,
							0.5f);
					alphAnimation.setDuration(100);
					catIcon.startAnimation(alphAnimation);
					catIcon.setAlpha(0.5f);
					mListener.onCatItemClick(catItem);
					catIcon.setAlpha(1.0f);
				}
			});
			return view;
		}
		
		/**
		 * Adding the item at its own index and then removing that object deletes the copy just
		 * inserted, so [A,B,C] becomes [A,B,B,C] and then [A,B,C] again. The visible change comes
		 * from setSize on the shared object. The break is required because continuing the for-each
		 * after add/remove would throw ConcurrentModificationException.
		 */
		public void setCatSize(int cat, int size) {
			Log.d(TAG, "setCatSize: cat:" + cat + ", size:" + size);
			if (catList != null) {
				for (CategoryItem catItem : catList) {
					if (catItem.getCat() == cat) {
						CategoryItem tempItem = catItem;
						tempItem.setSize(size);
						catList.add(catList.indexOf(catItem), tempItem);
						catList.remove(catItem);
						notifyDataSetChanged();
						break;
					}
				}
			}
		}

		public void setCatLoadingGone(int cat) {
			if(catList != null) {
				for (CategoryItem catItem : catList) {
					if (catItem.getCat() == cat) {
						CategoryItem tempItem = catItem;
						tempItem.setLoading(false);
						catList.add(catList.indexOf(catItem), tempItem);
						catList.remove(catItem);
						notifyDataSetChanged();
						break;
					}
				}
			}
		}

		public void lessOrAddOne(int cat, int size) {

			if (catList != null) {
				for (CategoryItem catItem : catList) {
					if (catItem.getCat() == cat) {
						CategoryItem tempItem = catItem;
						tempItem.setSize(catItem.getSize() + size);
						catList.add(catList.indexOf(catItem), tempItem);
						catList.remove(catItem);
						notifyDataSetChanged();
						break;
					}
				}
			}
		}

    }

	private class CatSizeLoader2 {
		private CategoryScanService scanService = new CategoryScanService();
		private Thread mediaSizeThread = null;
		
		/**
		 * Created without a Looper argument, so it is bound to the thread that constructs the
		 * fragment. handleMessage applies each count there.
		 */
		private Handler loaderHandler = new Handler() {
			public void handleMessage(Message msg) {
				setCatSize(msg.what, msg.arg1);
				setCatLoadingGone(msg.what);
			}
		};

		/**
		 * Cancels the pending full load with interruption, clears the scan service's data, and
		 * closes a freshly opened writable database.
		 */
		public void close() {
			// stop the pending scan task
			transPending.cancel(true);
			SQLiteDatabase db = (new CategoryDBProvider(getActivity())).getWritableDatabase();
			scanService.clean();
			db.close();
		}

		/**
		 * The order is media counts, favourites, recent, then the storage scan. isLoaded is set
		 * after the last message is sent, which can be before the Handler has applied the counts.
		 */
		public void loadSize() {
			transPending = transThread.submit(new Runnable() {

				@Override
				public void run() {
					loadMediaSize();
					loadFavSize();
					loadRecentSize();
					loadResSize();
					isLoaded = true;
					UIConfig.isResLoaded = isLoaded;
				}
			});
		}

		/**
		 * Synchronized on the loader, so media queries from the executor and from loadMediaSize2
		 * threads do not interleave.
		 */
		private synchronized void loadMediaSize() {
			Message msg = loaderHandler.obtainMessage(1);
			msg.arg1 = scanService.queryMediaCount(getActivity(), 1);
			loaderHandler.sendMessage(msg);

			msg = loaderHandler.obtainMessage(2);
			msg.arg1 = scanService.queryMediaCount(getActivity(), 2);
			loaderHandler.sendMessage(msg);

			msg = loaderHandler.obtainMessage(3);
			msg.arg1 = scanService.queryMediaCount(getActivity(), 3);
			loaderHandler.sendMessage(msg);
		}

		/**
		 * Rescans each available storage root into the database, replaces the resource data, and
		 * closes the database. Only then does it query counts for ids 4-6, so those counts reflect
		 * this scan. USB is scanned only when both supportDRM and otgMounted are true.
		 */
		private void loadResSize() {
			SQLiteDatabase db = (new CategoryDBProvider(getActivity())).getWritableDatabase();
			scanService.clean();
			
			long timeStamp = System.currentTimeMillis();
			if(StorageService.sdMounted){
				scanService.scanAll(new File(StorageService.SD_PATH_TAG), db, true);
				Log.d(TAG, "scan SDcard:" + (System.currentTimeMillis()-timeStamp));
				timeStamp = System.currentTimeMillis();
			}
			
			if(StorageService.havePhoneStorage){
				scanService.scanAll(new File(StorageService.PHONE_PATH_TAG), db, true);
				Log.d(TAG, "scan phone:" + (System.currentTimeMillis()-timeStamp));
				timeStamp = System.currentTimeMillis();
			}
			
			if(StorageService.supportDRM && StorageService.otgMounted){
				scanService.scanAll(new File(StorageService.UDISK_PATH_TAG), db, true);
				Log.d(TAG, "scan usb:" + (System.currentTimeMillis()-timeStamp));
				timeStamp = System.currentTimeMillis();
			}

			scanService.replaceResData(db);

			db.close();

			Message msg = loaderHandler
					.obtainMessage(4);
			msg.arg1 = scanService.queryResCount(getActivity(),4);
			loaderHandler.sendMessage(msg);

			msg = loaderHandler.obtainMessage(5);
			msg.arg1 = scanService.queryResCount(getActivity(),5);
			loaderHandler.sendMessage(msg);

			msg = loaderHandler.obtainMessage(6);
			msg.arg1 = scanService.queryResCount(getActivity(),6);
			loaderHandler.sendMessage(msg);

		}

		private synchronized void loadFavSize() {
			Message msg = loaderHandler
					.obtainMessage(7);
			msg.arg1 = scanService.queryFavCount(getActivity());
			loaderHandler.sendMessage(msg);
		}

		private synchronized void loadRecentSize() {
			Message msg = loaderHandler.obtainMessage(8);
			msg.arg1 = scanService.queryRecentCount(getActivity());
			loaderHandler.sendMessage(msg);
		}

		/**
		 * Re-queries counts for ids 4-6 without rescanning storage. reLoading(2) zeroes those
		 * sizes first on the calling thread.
		 */
		public synchronized void queryResSize() {
			reLoading(2);
			mediaSizeThread = new Thread() {
				public void run() {
					Message msg = loaderHandler
							.obtainMessage(4);
					msg.arg1 = scanService.queryResCount(getActivity(),4);
					loaderHandler.sendMessage(msg);

					msg = loaderHandler.obtainMessage(5);
					msg.arg1 = scanService.queryResCount(getActivity(),5);
					loaderHandler.sendMessage(msg);

					msg = loaderHandler.obtainMessage(6);
					msg.arg1 = scanService.queryResCount(getActivity(),6);
					loaderHandler.sendMessage(msg);
				}
			};
			mediaSizeThread.start();
		}

		/**
		 * Zeroes the media counts on the calling thread, then recounts ids 1-3 on a new thread
		 * through the synchronized loadMediaSize.
		 */
		public synchronized void loadMediaSize2() {
			reLoading(1);
			mediaSizeThread = new Thread() {
				public void run() {
					loadMediaSize();
				}
			};
			mediaSizeThread.start();
		}

	}
}
