/*
 * Shows the file paths of one category in a list or a grid, and lets the user search, sort, switch
 * views, select files and act on the selection. onCreate reads the category from intent extras or
 * from UIConfig.CatPageConfig. getData then queries CategoryScanService on a worker thread, which
 * waits for menuInit and posts message 1 to mHandler; the handler pushes fileList into the visible
 * adapter and sets the menu state. The selection lives in mYanked, with folder, file and
 * forward-lock counters kept beside it by yank_file and unyank_file, and updateActionBar starts or
 * ends the ActionMode from those counts. Copy, move and compress-path choosing hand the selection
 * back to the caller through setResult and finish.
 */
package zte.com.cn.filer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import zte.com.cn.filer.domain.CategoryItem;
import zte.com.cn.filer.domain.FileListViewHolder;
import zte.com.cn.filer.service.CategoryScanService;
import zte.com.cn.filer.service.StorageService;
import zte.com.cn.filer.utils.FileSyncFilter;
import zte.com.cn.filer.utils.FilerSorter;
import zte.com.cn.filer.utils.SearchDateUtil;
import zte.com.cn.filer.utils.ThumbnailLoader;
import zte.com.cn.filer.utils.UIConfig;
import zte.com.cn.filer.utils.ZipCompress;

/**
 * The activity is its own SearchView query and close listener and its own ActionMode callback, so
 * search typing and the selection bar both call back into the methods below.
 */
public class CategoryFileListActivity extends Activity implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener,
		ActionMode.Callback {
	private static final String TAG = "CategoryFileListActivity";
	// date search types
	private static final int DATE_TYPE_ONDAY = 131073;
	/**
	 * queryDateType takes one of these three values. formatQueryString picks it from which dates
	 * parsed: ONDAY needs d1 only, BETWEEN needs d1 and d2, and BEFORE needs d2 only. The values
	 * are only compared with each other in ArrayFilter's switch.
	 */
	private static final int DATE_TYPE_BETWEEN = 131074;
	private static final int DATE_TYPE_BEFORE = 131075;
	
	/**
	 * The list adapter and the grid adapter hold separate row copies. setData and getData go to
	 * the one that matches isShowList, so the hidden one keeps its old rows until changeView
	 * reloads it.
	 */
	private FileAdapter mFileAdapter = null;
	private FileAdapter mGridAdapter = null;
	private ArrayFilter mArrayFilter = null;
	private ListView mFileList = null;
	private GridView mFileGrid = null;
	private TextView tv_nofiles = null;
	private CompressAlert compressAlert = null;
	
	private View mClearActionView;
	private View mSearchActionView; 
	/**
	 * Category id passed to CategoryScanService. When cat_type is 3, mode 7 is loaded with
	 * queryFavorites and mode 8 with queryRecentss. Mode 8 also turns sorting off and keeps the
	 * query order.
	 */
	private int cat_mode = 0;
	/**
	 * Selects the query method: 1 uses queryPaths, 2 uses query, and 3 uses the favorites or
	 * recents queries chosen by cat_mode.
	 */
	private int cat_type = 0;
	/**
	 * mFolderNum and mFileNum count the selected directories and files, and mForwardLockFileNum
	 * counts selected files that OmaDrmUtil reports as protected forward-lock. updateActionBar
	 * rebuilds mFileTotalNum as the sum of the folder and file counts.
	 */
	private int mForwardLockFileNum = 0;
	private int mFolderNum = 0;
	private int mFileNum = 0;
	private int mFileTotalNum = 0;
	/**
	 * Either R.id.type_name or R.id.type_date. It is set from the search-type popup and reset to
	 * name whenever the search view is expanded.
	 */
	private int queryType = R.id.type_name;
	private int queryDateType = DATE_TYPE_ONDAY;
	private int currentCatName = 0;
	/**
	 * Passed to ThumbnailLoader.loadDrawable from getView. The idle scroll state clears it and
	 * then reloads thumbnails for the visible rows.
	 */
	private boolean isScrolling = false;
	private boolean isSelectedMode = false;
	/**
	 * Follows the SearchView's attach and detach. While true, rows show highlighted names and full
	 * paths instead of size and date.
	 */
	private boolean isSearchMode = false;
	private boolean menuEnable = true;
	/**
	 * Set at the end of onCreateOptionsMenu. getData's worker thread polls it so mHandler does not
	 * touch the menu items before the options menu has been inflated.
	 */
	private boolean menuInit = false;
	private boolean canSort = true;
	private boolean mMarkedAll = false;
	private boolean mActionModeStarted = false;
	/**
	 * Set when the user opens a file or starts copy or move. onResume then reloads the category
	 * once and clears the flag.
	 */
	private boolean reqReflash = false;
	private boolean isShowList = true;
	/**
	 * Set by the loading mask's cancel listener. markAll's background loop checks it on every path
	 * and stops collecting.
	 */
	private boolean stopMark = false;
	/**
	 * Recomputed from queryType on each query change. ArrayFilter reads it to choose between
	 * matching by name and matching by date.
	 */
	private boolean nameSearch = true;
	// menu attach mode
	public static final int MENU_DEFAULT = 0;
	public static final int MENU_ATTACH_FILE = 9;
	/**
	 * Static, so it is shared by all instances. It is assigned only when the activity is launched
	 * without useConfig; a config launch keeps the previous value. MENU_ATTACH_FILE reduces the
	 * menu to cancel and makes tapping a file return it to the caller.
	 */
	public static int mMenuAction = MENU_DEFAULT;
	// mode
	public static final int MENU_EXTRACT = 5;
	private String mTitle = "";
	private String mSearchString = "";
	/**
	 * The archive tapped for extraction, or the file the context menu acted on. onActivityResult
	 * uses it when the extract chooser returns without noSelectPath.
	 */
	private File curFile = null;
	/**
	 * The full, unfiltered query result. The worker threads replace it, and clearing the search
	 * query restores the view from it.
	 */
	private List<String> fileList = null;
	/**
	 * A copy of the shown rows that selectSort sorts off the UI thread before handing it back to
	 * the adapter.
	 */
	private List<String> filterFileList = null;
	private List<MenuItem> menuList = new ArrayList<MenuItem>();
	/**
	 * Absolute paths of the selected entries. is_file_yanked uses contains, so each lookup scans
	 * the whole list.
	 */
	private ArrayList<String> mYanked = new ArrayList<String>();
	/**
	 * Breadcrumb for the title popup. It holds a root entry with category 0, then the
	 * CategoryFragment.catList entry whose category equals cat_mode.
	 */
	private ArrayList<CategoryItem> pathArray = new ArrayList<CategoryItem>();
	/**
	 * Bounds parsed by formatQueryString from the date search text. d1 is the start day and d2 the
	 * end day.
	 */
	private Date d1 = null;
	private Date d2 = null;
	private SearchView mSearchView;
	private Button mSearchChooseBtn;
	private Button mOrderMenuButton;
	private MenuItem searchAction;
	private MenuItem searchOption;
	private MenuItem sortOption;
	private MenuItem multSelectOption;
	private MenuItem cancelOption;
	private MenuItem viewByOption;
	private MenuItem storageOption;
	private MenuItem exitOption;
	private MenuItem clearAction;
	private View mSelectAllButton;
	private ImageView mSelectionButton;
	private String mTitleSelectedMessage;
	private boolean mActionBarBoolean;
	private View customView;
	private ActionMode actionMode;
	private View moreOptionsView;
	private LoadingMask mask;
	/**
	 * Base directory offered by the compress dialog. An intent extra takes priority over the value
	 * saved in CatPageConfig.
	 */
	private String compPath = null;

	/**
	 * onActivityResult reloads the list when either of these codes returns RESULT_OK. Extraction
	 * uses MENU_EXTRACT, 5, as its request code, and attach navigation uses 8.
	 */
	public static final int REQUEST_CODE_COPY = 65537;
	public static final int REQUEST_CODE_MOVE = 65538;
	public static final int REQUEST_CODE_EXTRAT = 65539;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so message
	 * 1 from the worker threads is processed on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				fileLoading(false);
				setData(fileList);
				// An empty result turns menuEnable off, which greys search and disables sort,
				// view-by and select.
				menuEnable = (fileList.size() > 0 ? true : false);
				initalMenuItemState();
				listShow(getResources().getString(R.string.no_files), false);
				// Announces the category id and its new row count once the list has loaded or
				// reloaded.
				Intent intent = new Intent("talletia.com.cn.filer.cateSizeChange");
				intent.putExtra("cate_id", cat_mode);
				intent.putExtra("cate_size", fileList.size());
				sendBroadcast(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		// The mask blocks the screen during loads and markAll. Cancelling it only sets stopMark;
		// loading itself is not interrupted.
		mask = new LoadingMask(this);
		mask.setCanceledOnTouchOutside(false);
		mask.setCancelListener(new LoadingMask.CancelListener() {

			@Override
			public void cancel() {
				stopMark = true;
			}
		});
		// Stops any thumbnail work still queued from the previous screen before this list builds
		// its rows.
		ThumbnailLoader.INSTANCE.stopLoad();
		Bundle data = getIntent().getExtras();
		// useConfig means the state was saved in UIConfig.CatPageConfig by onChoosePath during
		// compression. The block at the end of onCreate then reselects the files and reopens the
		// compress dialog.
		boolean useConfig = data.getBoolean("useConfig", false);
		// An explicit CompPath extra overrides the saved config path. The config path is used only
		// when the extra is null.
		compPath = data.getString("CompPath", null);
		if (useConfig) {
			cat_mode = UIConfig.CatPageConfig.catMode;
			cat_type = UIConfig.CatPageConfig.catType;
			currentCatName = UIConfig.CatPageConfig.catNameRes;
			if (compPath == null) {
				compPath = UIConfig.CatPageConfig.compPath;
			}
		} else {
			cat_mode = data.getInt("mode");
			cat_type = data.getInt("type");
			currentCatName = data.getInt("name");
			mMenuAction = data.getBoolean("attachFile", false) ? MENU_ATTACH_FILE
					: MENU_DEFAULT;
		}
		mTitle = getString(R.string.cat_tab_title) + "/"
				+ getString(currentCatName);
		// Tapping this root entry in the path popup finishes the activity instead of switching
		// category.
		pathArray.add(new CategoryItem(0, R.drawable.icon_folder,
				R.string.cat_tab_title, 0));
		for (CategoryItem item : CategoryFragment.catList) {
			if (item.getCat() == cat_mode) {
				pathArray.add(item);
				break;
			}
		}
		configureTitleBar(mTitle);
		// Category 8 keeps its query order, so the sort menu item is disabled for it.
		if (cat_mode == 8) {
			canSort = false;
		}
		isShowList = UIConfig.isShowList;
		// Categories 1 and 3 keep their own view choice under "show_img_list", which defaults to
		// false, meaning grid. Every other category follows the global UIConfig.isShowList.
		if (cat_mode == 1 || cat_mode == 3) {
			SharedPreferences mSettings = getSharedPreferences(
					"filer_settings", Context.MODE_PRIVATE);
			isShowList = mSettings.getBoolean("show_img_list", false);
		}
		// The launcher may pass the paths to show until the query finishes. A missing extra
		// becomes an empty list so later size calls work.
		fileList = data.getStringArrayList("paths");
		mFileList = (ListView) findViewById(R.id.file_list);
		mFileGrid = (GridView) findViewById(R.id.file_grid);
		tv_nofiles = (TextView) this.findViewById(R.id.file_noitem);
		if (fileList == null) {
			fileList = new ArrayList<String>();
		}
		mArrayFilter = new ArrayFilter();
		mFileAdapter = (new FileAdapter(true));
		mFileList.setAdapter(mFileAdapter);
		mFileList.setOnScrollListener(mOnScrollListener);
		mGridAdapter = (new FileAdapter(false));
		mFileGrid.setAdapter(mGridAdapter);
		mFileGrid.setOnScrollListener(mOnScrollListener);
		// Shows the view chosen by isShowList and fills it from the initial fileList before the
		// mask appears and the background query starts.
		changeView();
		fileLoading(true);
		setGridColoums();
		getData(cat_mode);
		// This branch needs a "yanked" extra because the iterator is taken straight from it.
		// updateActionBar(true) starts the action mode, and compressFile receives the saved name
		// so the dialog opens prefilled.
		if (useConfig) {
			for (Iterator<String> iterator = data.getStringArrayList("yanked")
					.iterator(); iterator.hasNext();) {
				String path = iterator.next();
				yank_file(new File(path));
			}
			updateActionBar(true);
			compressFile(UIConfig.CatPageConfig.compName);
		}
	}

	/**
	 * A new DRM client is stored in the static Filer.drmClient on every resume, after the previous
	 * one is released. A pending reload
	 * runs once and the flag is cleared.
	 */
	@Override
	protected void onResume() {
		if (Filer.drmClient != null) {
			Filer.drmClient.release();
		}
		Filer.drmClient = new DrmManagerClient(this);
		if (reqReflash) {
			reflashData();
			reqReflash = false;
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options, menu);
		mSearchActionView = menu.findItem(R.id.action_menu_search).getActionView();
		mClearActionView = menu.findItem(R.id.action_menu_clear).getActionView();
		// The search action view only expands the SearchView in name mode. The clear action view
		// asks for confirmation before emptying favorites or recents.
		UIConfig.bindActionMenuItem(mSearchActionView, new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					expendSearchView();
				}
			}
			, R.string.search_memu, R.drawable.ic_menu_search_holo_light);
		UIConfig.bindActionMenuItem(mClearActionView, new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Category 7 gets the favorites message and icon, and every other category
					// gets the recent ones. The icon is scaled to 64 times UIConfig.scale pixels;
					// for example, a scale of 2 gives 128 by 128.
					int msgRes = R.string.clear_recent_msg;
					if(cat_mode == 7){
						msgRes = R.string.clear_fav_msg;
					}
					int iconRes = (cat_mode == 7) ? R.drawable.ic_category_favorites:
						R.drawable.ic_category_recent;
					int iconSize = (int) (64 * UIConfig.scale);
					Bitmap iconMap = ThumbnailLoader.INSTANCE.zoomDrawable(getResources().getDrawable(iconRes), 
							iconSize, iconSize);
					new AlertDialog.Builder(CategoryFileListActivity.this)
				       .setTitle(R.string.clear_diag_title)
				       .setMessage(msgRes)
				       .setIcon(new BitmapDrawable(iconMap))
				       .setNegativeButton(android.R.string.cancel,
				    		   new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int which) {
			            	   dialog.dismiss();
			               }
				       }).setPositiveButton(R.string.ok,
				    		   new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int which) {
			            	   // Confirming clears the favorites for category 7 or the recents for
			            	   // category 8, then reloads so the now-empty list appears.
			            	   if(cat_mode == 7){
			            		   new CategoryScanService().clearFavorites(CategoryFileListActivity.this);
			            	   }else if(cat_mode == 8){
			            		   new CategoryScanService().clearRecent(CategoryFileListActivity.this);
			            	   }
			            	   reflashData();
			               }
			           }).show();
				}
			}
			, R.string.clear_memu, R.drawable.ic_clear_normal);
		MenuItem searchMenuItem = menu.findItem(R.id.options_menu_search);
		// Collapsing the search item empties the query. Through onQueryTextChange this restores
		// the full fileList.
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				mSearchView.setQuery("", false);
				return true;
			}
		});
		View searchLayout = searchMenuItem.getActionView();
		mSearchView = (SearchView) searchLayout.findViewById(R.id.sv_search);
		initalSearchView(mSearchView);
		mSearchChooseBtn = (Button) searchLayout.findViewById(R.id.btn_search_type);
		// The search-type button opens a popup. Picking the date entry itself does nothing. Name
		// makes the field editable again and clears it. Any other item switches to date mode,
		// makes the field read-only and fills it with SearchDateUtil's string for that item, which
		// is then filtered through onQueryTextChange.
		mSearchChooseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               SearchTypeContextMenu contextMenu = 
                 new SearchTypeContextMenu(CategoryFileListActivity.this, mSearchChooseBtn);
               PopupMenu popupMenu = contextMenu.createPopup();
               contextMenu.setMenuItemClickListener(new SearchTypeContextMenu.MenuItemClickListener() {
                  @Override
                  public boolean menuItemClick(MenuItem item) {
                	  if(item.getItemId() == R.id.type_date){
                		  return true;
                	  }
                	  if(item.getItemId() == R.id.type_name){
                		  queryType = R.id.type_name;
                		  UIConfig.setSearchViewEditable(mSearchView, true);
                		  mSearchChooseBtn.setText(R.string.menu_searchctx_name);
                		  mSearchView.setQuery("", false);
                	  }else{
                		  queryType = R.id.type_date;
                		  UIConfig.setSearchViewEditable(mSearchView, false);
                		  mSearchChooseBtn.setText(R.string.menu_searchctx_date);
                		  mSearchView.setQuery(SearchDateUtil.getDateString(item.getItemId()), false);
                	  }
                	  return true;
                  }
               });
              popupMenu.show();
             }
        });
		// Releases the waiting loop in getData's worker thread.
		menuInit = true;
		return true;
	}
	
	/**
	 * Attaching and detaching the SearchView track search mode. On detach, search is shown again,
	 * and clear returns only for category 7.
	 */
	private void initalSearchView(SearchView searchView) {
		if (searchView != null) {
			searchView.setIconifiedByDefault(true);
			searchView.setOnQueryTextListener(this);
			searchView.setSubmitButtonEnabled(false);
			searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener(){
					
					@Override
					public void onViewDetachedFromWindow(View arg0) {
						isSearchMode = false;
						searchAction.setVisible(true);
						if(cat_mode == 7){
							clearAction.setVisible(true);
						}
						getActionBar().setIcon(R.drawable.filer);
						
					}
		
					@Override
					public void onViewAttachedToWindow(View arg0) {
						isSearchMode = true;
						searchAction.setVisible(false);
						clearAction.setVisible(false);
						getActionBar().setIcon(R.drawable.icon_null);
					}
				
			});
		}
	}
	
	/**
	 * Always resets to name search first, so a previous date choice does not survive reopening the
	 * search.
	 */
	private void expendSearchView() {
		queryType = R.id.type_name;
		mSearchChooseBtn.setText(R.string.menu_searchctx_name);
		UIConfig.setSearchViewEditable(mSearchView, true);
		searchOption.expandActionView();
		mSearchView.setIconified(false);
	}
	
	/**
	 * Hides the soft keyboard by window token before collapsing, because the cleared focus alone
	 * leaves it open.
	 */
	private void collapseSearchView() {
		mSearchView.setIconified(true);
		mSearchView.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		searchOption.collapseActionView();
	}
	
	/**
	 * Runs whenever the menu is prepared, so the menu item fields are refreshed each time and
	 * menuList is rebuilt rather than appended to.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		searchAction = menu.findItem(R.id.action_menu_search);
		// The options search item stays hidden; it is reached only through the search action view
		// calling expendSearchView.
		searchOption = menu.findItem(R.id.options_menu_search).setVisible(false);
		sortOption = menu.findItem(R.id.options_menu_sort);
		if (cat_mode == 1 || cat_mode == 3) {
			viewByOption = menu.findItem(R.id.options_menu_viewby).setVisible(true);
		} else {
			viewByOption = menu.findItem(R.id.options_menu_viewby).setVisible(
					true);
		}
		multSelectOption = menu.findItem(R.id.options_menu_select);
		cancelOption = menu.findItem(R.id.options_menu_cancel);
		storageOption = menu.findItem(R.id.options_menu_storage);
		storageOption.setVisible(true);
		exitOption = menu.findItem(R.id.options_menu_exit);
		exitOption.setVisible(true);
		clearAction = menu.findItem(R.id.action_menu_clear);
		
		// menuList groups the items that initalMenuItemState enables or disables together
		// according to menuEnable.
		menuList.clear();
		menuList.add(searchAction);
		menuList.add(sortOption);
		menuList.add(viewByOption);
		menuList.add(multSelectOption);
		//unuse menu
		menu.findItem(R.id.action_menu_mkdir).setVisible(false);
		cancelOption.setVisible(false);
		menu.findItem(R.id.options_menu_done).setVisible(false);
		menu.findItem(R.id.options_menu_mkdir).setVisible(false);
		menu.findItem(R.id.options_menu_showdotfile).setVisible(false);
		menu.findItem(R.id.options_menu_hidedotfile).setVisible(false);
		initalMenuItemState();
		return true;
	}

	/**
	 * In attach mode only cancel stays visible. Otherwise items follow menuEnable. For cat_type 3,
	 * clear shows unless searching and search is hidden for category 8. Other types hide clear and
	 * show search only when there are files.
	 */
	private void initalMenuItemState() {
		if (mMenuAction == MENU_ATTACH_FILE) {
			configAttachMenu();
		} else {
			for (MenuItem menu : menuList) {
				menu.setEnabled(menuEnable);
			}
			// Visibility and grey icons are set apart from enabling, because the action views are
			// custom views bound through UIConfig.
			if (cat_type == 3) {
				if(isSearchMode){
					clearAction.setVisible(false); 
				}else{
					clearAction.setVisible(true); 
				}
				if(cat_mode == 8){
					searchAction.setVisible(false);  
				}
			} else {
				clearAction.setVisible(false);
				searchAction.setVisible(menuEnable);
			}
			if (menuEnable) {
				sortOption.setEnabled(canSort);
				UIConfig.setBindMenuItem(clearAction, R.drawable.ic_clear_normal, menuEnable);
				UIConfig.setBindMenuItem(searchAction, R.drawable.ic_menu_search_holo_light, menuEnable);
			} else {
				UIConfig.setBindGreyMenuItem(clearAction, R.drawable.ic_clear_normal, menuEnable);
				UIConfig.setBindGreyMenuItem(searchAction, R.drawable.ic_menu_search_disabled, menuEnable);
			}
		}
	}

	private void configAttachMenu() {
		cancelOption.setVisible(true);
		searchAction.setVisible(false);
		searchOption.setVisible(false);
		sortOption.setVisible(false);
		multSelectOption.setVisible(false);
		viewByOption.setVisible(false);
		storageOption.setVisible(false);
		exitOption.setVisible(false);
	}

	/**
	 * Cancel and exit both broadcast forcestop before finishing. The select item turns checkboxes
	 * on and opens the selection bar with nothing selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.options_menu_cancel:
			sendBroadcast(new Intent("talletia.com.cn.filer.forcestop"));
			finish();
			break;
		case R.id.options_menu_viewby:
			showViewByDialog();
			break;
		case R.id.options_menu_sort:
			showSortDialog();
			break;
		case R.id.options_menu_select:
			isSelectedMode = true;
			dataSetChange();
			startActionMode();
			break;
		case R.id.options_menu_storage:
			Intent storageSettingsIntent = new Intent(
					"android.settings.MEMORY_CARD_SETTINGS");
			startActivity(storageSettingsIntent);
			break;
		case R.id.options_menu_exit:
			sendBroadcast(new Intent("talletia.com.cn.filer.forcestop"));
			finish();
			break;
		default:
			handled = false;
		}
		return handled;
	}

	/**
	 * Inflates a fresh custom view each time, with the selection count button and a select-all
	 * toggle. It returns the started mode and also stores it in actionMode for updateActionBar.
	 */
	public ActionMode startActionMode() {
		Log.d(TAG, "startActionMode");
		mActionModeStarted = true;
		isSelectedMode = true;
		actionMode = startActionMode(this);
		customView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.action_mode, null);
		final Button mSelectMenuButton = (Button) customView
				.findViewById(R.id.selection_menu);
		mSelectAllButton = (View) customView.findViewById(R.id.selectall_icon_text);
		mSelectionButton = (ImageView) customView.findViewById(R.id.selection_all);
		// The select-all icon shows as checked when the selected count equals the number of shown
		// rows. For example, 3 selected out of 3 filtered rows counts as all.
		if (mFileTotalNum == getData(false).size()) {
			mSelectionButton.setImageResource(UIConfig.isGreenTheme ? R.drawable.menu_markall_selected_light
			        : R.drawable.menu_markall_selected_light_com);
		} else {
			mSelectionButton.setImageResource(UIConfig.isGreenTheme ? R.drawable.menu_markall_light 
			        : R.drawable.menu_markall_light_com);
		}
		// When everything is marked, the toggle clears the selection and resets the title.
		// Otherwise markAll runs in the background and the icon turns checked at once.
		mSelectAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMarkedAll) {
					isSelectedMode = true;
					unmarkAll();
					dataSetChange();
					mSelectMenuButton.setText(R.string.select_button_title);
					updateActionBar(true);
				} else {
					markAll();
					mSelectionButton.setImageResource(UIConfig.isGreenTheme ? R.drawable.menu_markall_selected_light
					        : R.drawable.menu_markall_selected_light_com);
				}

			}
		});

		// With nothing selected the button shows the plain select title; otherwise it shows the
		// count text built by updateActionBar.
		if (mFolderNum + mFileNum == 0) {
			mSelectMenuButton.setText(R.string.select_button_title);
		} else {
			mSelectMenuButton.setText(mTitleSelectedMessage);
		}
		actionMode.setCustomView(customView);
		return actionMode;
	}

	/**
	 * The flag guard matters because actionMode.finish calls back into onDestroyActionMode and so
	 * into this method again; the second call finds the flag false and does nothing.
	 */
	private void leaveActionMode() {
		if (mActionModeStarted) {
			mActionModeStarted = false;
			isSelectedMode = false;
			mYanked.clear();
			mFileNum = 0;
			mFolderNum = 0;
			mForwardLockFileNum = 0;
			mMarkedAll = false;
			invalidateFiles();
			if (actionMode != null) {
				actionMode.finish();
			}
		}
	}

	/**
	 * Index 0 is list and 1 is grid. Choosing the current option only dismisses the dialog. A
	 * change clears the thumbnail cache, saves the choice per category rule, then changeView swaps
	 * views.
	 */
	private void showViewByDialog() {
		final CharSequence[] items = { getResources().getString(
				R.string.view_by_list), getResources().getString(R.string.view_by_icon) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int viewbyselect = 0;
		if (isShowList) {
			viewbyselect = 0;
		} else {
			viewbyselect = 1;
		}
		final int selectItem = viewbyselect;
		builder.setTitle(getResources().getString(R.string.viewby));
		builder.setSingleChoiceItems(items, selectItem,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item != selectItem) {
							ThumbnailLoader.INSTANCE.clearCache();
							if (cat_mode != 1 && cat_mode != 3) {
								UIConfig.isShowList = (item == 0 ? true : false);
								isShowList = UIConfig.isShowList;
							} else {
								isShowList = (item == 0 ? true : false);
								SharedPreferences mSettings = getSharedPreferences(
										"filer_settings",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editer = mSettings.edit();
								editer.putBoolean("show_img_list", isShowList);
								editer.commit();
							}
							changeView();
						}
						dialog.dismiss();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The checked item comes from the static FilerActivity.SORT_RECORD, so the sort choice is
	 * shared with the other file screens and also drives getData's default order.
	 */
	private void showSortDialog() {
		final CharSequence[] items = {
				getResources().getString(R.string.sort_by_name),
				getResources().getString(R.string.sort_by_size),
				getResources().getString(R.string.sort_by_type),
				getResources().getString(R.string.sort_by_modify) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.order));
		builder.setSingleChoiceItems(items, FilerActivity.SORT_RECORD,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						FilerActivity.SORT_RECORD = item;
						selectSort(item);
						dialog.dismiss();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Sorts a copy of the shown rows, not fileList. A search result is sorted in place, but
	 * clearing the query brings back fileList in its original order.
	 */
	public void selectSort(final int num) {
		fileLoading(true);
		filterFileList = getData(true);
		new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) {
				int temp = params[0];
				sort(temp);
				return temp;
			}
			@Override
			protected void onPostExecute(Integer result) {
				setData(filterFileList);
				fileLoading(false);
			}
		}.execute(num);
	}
	
	/**
	 * Values other than the four FilerListActivity sort constants leave filterFileList in its
	 * current order.
	 */
	private void sort(int num) {
		if (num == FilerListActivity.SORT_BY_NAME) {
			Collections.sort(filterFileList, FilerSorter.mFileComparatorByName);
		} else if (num == FilerListActivity.SORT_BY_SIZE) {
			Collections.sort(filterFileList, FilerSorter.mFileComparatorBySize);
		} else if (num == FilerListActivity.SORT_BY_TYPE) {
			Collections.sort(filterFileList,
					FilerSorter.mFileComparatorByClass);
		} else if (num == FilerListActivity.SORT_BY_MODIFY) {
			Collections.sort(filterFileList,
					FilerSorter.mFileComparatorByModify);
		}
	}

	/**
	 * Replaces the action bar title with a custom view whose button shows the path and opens the
	 * breadcrumb popup. A null title falls back to mTitle. It always returns true.
	 */
	private boolean configureTitleBar(String title) {
		mActionBarBoolean = getWindow().hasFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = null;
		if (mActionBarBoolean) {
			actionBar = getActionBar();
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		View mTitleActionBar = LayoutInflater.from(this).inflate(
				R.layout.action_mode_main, null);
		mOrderMenuButton = (Button) mTitleActionBar.findViewById(R.id.order_menu);

		mOrderMenuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				createPathPopupWindow();
			}
		});

		if (title != null) {
			setTitle(title);
			mOrderMenuButton.setText(title);
		} else {
			setTitle(mTitle);
			mOrderMenuButton.setText(mTitle);
		}
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
					ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(mTitleActionBar, layoutParams);
		}
		return true;
	}

	/**
	 * The popup lists pathArray. Picking the root finishes the activity. Any other entry switches
	 * category in place: it recomputes title, sort and view mode, reloads, and scrolls to the top.
	 */
	private void createPathPopupWindow() {
		final ListPopupWindow pathPopup = new ListPopupWindow(this, null);
		pathPopup.setAnchorView(mOrderMenuButton);
		FilePathAdapter filePathAdapter = new FilePathAdapter();
		filePathAdapter.setData(pathArray);
		pathPopup.setAdapter(filePathAdapter);
		pathPopup
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CategoryItem cate = pathArray.get(position);
						// The root entry is built in onCreate with category 0.
						if (pathArray.get(position).getCat() == 0) {
							finish();
						} else {
							cat_mode = cate.getCat();
							cat_type = cate.getItemType();
							currentCatName = cate.getName();
							mTitle = getString(R.string.cat_tab_title) + "/"
									+ getString(currentCatName);
							configureTitleBar(mTitle);
							if (cat_mode == 8) {
								canSort = false;
							} else {
								canSort = true;
							}
							isShowList = UIConfig.isShowList;
							if (cat_mode == 1 || cat_mode == 3) {
								SharedPreferences mSettings = getSharedPreferences(
										"filer_settings",
										Context.MODE_PRIVATE);
								isShowList = mSettings.getBoolean(
										"show_img_list", false);
							}
							reflashData();
							setSelection(0);
						}
						initalMenuItemState();
						pathPopup.dismiss();
					}
				});

		pathPopup.setModal(true);
		// Sizes are in density-independent units converted with UIConfig.scale; for example, a
		// scale of 1.5 gives a width of 391 pixels.
		pathPopup.setWidth((int) (261 * UIConfig.scale));
		pathPopup.setHorizontalOffset(-(int) (56 * UIConfig.scale));
		pathPopup.setVerticalOffset((int) (5 * UIConfig.scale));
		pathPopup.show();
	}

	/**
	 * Refreshes the selection count, the select-all state and the action bar. Paths that no longer
	 * exist are dropped first, and i steps back after each removal so the element that shifted
	 * into slot i is checked too. canStart lets an empty selection still open the bar, as the
	 * select menu needs.
	 */
	private void updateActionBar(boolean canStart) {
		mTitleSelectedMessage = "";
		mFileTotalNum = mFolderNum + mFileNum;
		mTitleSelectedMessage = getString(R.string.select,
				String.valueOf(mFileTotalNum));
		if (mSelectionButton != null) {
			if (mFileTotalNum == getData(false).size()) {
				mMarkedAll = true;
				mSelectionButton.setImageResource(UIConfig.isGreenTheme ? R.drawable.menu_markall_selected_light
                        : R.drawable.menu_markall_selected_light_com);
			} else {
				mMarkedAll = false;
				mSelectionButton.setImageResource(UIConfig.isGreenTheme ? R.drawable.menu_markall_light 
                        : R.drawable.menu_markall_light_com);
			}
		}
		// if was not selected, do now then update
		// the title may have changed, invalidate
		int mYankSize = mYanked.size();
		// For example, with [a, b, c] and b missing: b is removed at i = 1, i returns to 0, and
		// the next pass checks c at index 1.
		if (mYankSize > 0) {
			for (int i = 0; i < mYankSize; i++) {
				File f = new File(mYanked.get(i));
				if (!f.exists()) {
					mYanked.remove(i);
					mYankSize = mYanked.size();
					i--;
				}
			}
			// A first selection starts the action mode. Later changes only rewrite the count and
			// invalidate it so onPrepareActionMode re-greys the items.
			if (!mActionModeStarted) {
				startActionMode();
			} else {
				Button mSelectMenuButton = (Button) customView
						.findViewById(R.id.selection_menu);
				mSelectMenuButton.setText(mTitleSelectedMessage);
				actionMode.invalidate();
			}
		} else {
			if (mActionModeStarted) {
				configureTitleBar(null);
				leaveActionMode();
			} else if (canStart) { // the menu "Select Option" select to start
									// actionmode
				startActionMode();
				Button mSelectMenuButton = (Button) customView
						.findViewById(R.id.selection_menu);
				mSelectMenuButton.setText(mTitleSelectedMessage);
			}
		}
	}

	/**
	 * Grid columns follow orientation. While selecting, the action mode is re-prepared; otherwise
	 * the options menu state is reapplied.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setGridColoums();
		if (isSelectedMode) {
			actionMode.invalidate();
		} else {
			initalMenuItemState();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Orientations other than landscape and portrait keep the current column count.
	 */
	private void setGridColoums() {
		int type = getResources().getConfiguration().orientation;
		if (type == Configuration.ORIENTATION_LANDSCAPE) {
			mFileGrid.setNumColumns(UIConfig.LANDSCAPE_GRID_SIZE);
		} else if (type == Configuration.ORIENTATION_PORTRAIT) {
			mFileGrid.setNumColumns(UIConfig.PORTRAIT_GRID_SIZE);
		}
	}

	/**
	 * Only the visible adapter is notified, because the hidden one is refilled by changeView when
	 * it is shown.
	 */
	private void dataSetChange() {
		if (isShowList) {
			mFileAdapter.notifyDataSetChanged();
		} else {
			mGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Queries on a new thread and writes fileList from that thread. A cat_type outside 1 to 3, or
	 * cat_type 3 with another mode, leaves the previous fileList in place.
	 */
	private void getData(final int cat_mode) {
		new Thread(){
			public void run() {
				Log.d(TAG, "start query file list of cat:" + cat_mode + " type:" + 
						cat_type);
				if (cat_type == 1) {
					fileList = new CategoryScanService().queryPaths(CategoryFileListActivity.this, cat_mode);
				} else if (cat_type == 2) {
					fileList = new CategoryScanService().query(cat_mode, CategoryFileListActivity.this);
				} else if (cat_type == 3) {
					if (cat_mode == 7) {
						fileList = new CategoryScanService().queryFavorites(CategoryFileListActivity.this);
					} else if (cat_mode == 8) {
						fileList = new CategoryScanService().queryRecentss(CategoryFileListActivity.this);
					}
				}
				// use default order
				if (cat_mode != 8) {
					// Every category except 8 starts in the order chosen by
					// FilerActivity.SORT_RECORD.
					Collections.sort(fileList, FilerSorter.getDefaultComparator(
							FilerActivity.SORT_RECORD));
				}
				Log.d(TAG, "query end . size:" + fileList.size());
				// wait until the options menu has been created
				while (!menuInit) {
					try {
						sleep(20);
					} catch (InterruptedException e) {
					}
				}
				// Hands the result to mHandler, which updates the adapter and menu on the UI
				// thread.
				mHandler.sendEmptyMessage(1);
			}; 
		}.start();
	}
    
	/**
	 * MENU_EXTRACT results open FilerListActivity: mode 3 at the chosen extract path when
	 * noSelectPath is set, otherwise mode 4 on curFile. Copy and move results reload the list. An
	 * OK from request 8, the attach navigation, is passed back to the caller unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// choose path for extract

		if (requestCode == MENU_EXTRACT && resultCode == RESULT_OK) {
			// getBooleanExtra is read from data directly, so an OK extract result has to carry an
			// intent.
			if (data.getBooleanExtra("noSelectPath", false)) {
				String extractPath = data.getStringExtra("extractPath");
				Intent intent = createNextIntent(new File(extractPath),
						3);
				startActivity(intent);
			} else {
				Intent intent = createNextIntent(curFile,
						4);
				startActivity(intent);
			}
		}
		if ((requestCode == REQUEST_CODE_COPY || requestCode == REQUEST_CODE_MOVE)
				&& resultCode == RESULT_OK) {
			reflashData();
		}
		// Request code 8 is the directory opened from attach mode in the row click handler.
		if (requestCode == 8 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onClose() {
		return false;
	}
	
	/**
	 * Empty text restores fileList. Otherwise date text is parsed into d1 and d2 first, and the
	 * filter runs synchronously on the UI thread by calling performFiltering and publishResults
	 * directly, not through Filter.filter.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		mSearchString = newText.trim();
		nameSearch = (queryType == R.id.type_name);
		if (TextUtils.isEmpty(newText)) {
			setData(fileList);
			listShow(getString(R.string.no_files), false);
		} else {
			if(!nameSearch){
				formatQueryString();
			}
			// The raw, untrimmed text is filtered, while mSearchString keeps the trimmed form for
			// highlighting and date parsing.
			mArrayFilter.publishResults(newText,
					mArrayFilter.performFiltering(newText));
		}
		return true;
	}

	/**
	 * Filters fileList, never the shown rows. Name mode matches a case-insensitive substring of
	 * the file name only; date mode tests each file's lastModified against d1 and d2.
	 */
	private class ArrayFilter extends Filter {
		
		@Override
		protected FilterResults performFiltering(CharSequence text) {
			FilterResults results = new FilterResults();
			final String query = text.toString().toLowerCase();
			if(TextUtils.isEmpty(query)){
				results.count = fileList.size();
				results.values = fileList;
			}else{
				final ArrayList<String> newList = new ArrayList<String>();
				for (final String path : fileList) {
					boolean isMatch = false;
					File file = new File(path);
					if(nameSearch){
						final String tempPath = file.getName().toLowerCase();
						if (tempPath.contains(query)) {
							isMatch = true;
						}
					}else{
						// A queryDateType that does not match any case leaves isMatch false, so
						// the file is dropped.
						switch(queryDateType){
						case DATE_TYPE_ONDAY:
							if(SearchDateUtil.isTimeMatchToday(file.lastModified(), d1)){
								isMatch = true;
							}
							break;
						case DATE_TYPE_BETWEEN:
							if(SearchDateUtil.isTimeBteween(file.lastModified(), d1, d2)){
								isMatch = true;
							}
							break;
						case DATE_TYPE_BEFORE:
							if(SearchDateUtil.isTimeBefore(file.lastModified(), d2)){
								isMatch = true;
							}
							break;
						}
					}
					if (isMatch) {
						newList.add(path);
					}
				}
				results.count = newList.size();
				results.values = newList;
			}
			return results;
	    }

	    @SuppressWarnings("unchecked")
		@Override
	    protected void publishResults(CharSequence text, FilterResults results) {
	    	// A count of zero is replaced by a new empty list. listShow then uses the search-empty
	    	// text and judges emptiness from the shown rows.
	    	List<String> list = ((List<String>) results.values);
	    	if(results.count > 0){
	    		setData(list);
	    	}else{
	    		setData(new ArrayList<String>());
	    	}
	    	listShow(getString(R.string.search_empty), true);
	    }
	}
	
	/**
	 * Highlighting applies only in name search with non-empty text. Date searches return the plain
	 * name.
	 */
	private CharSequence getFormatName(String s, String hightText){
		CharSequence sequence = s;
		if(hightText.equals("") || TextUtils.isEmpty(hightText) 
				|| queryType != R.id.type_name){
			return sequence;
		}
		return FileSyncFilter.getFormatName(s, hightText);
	}
	
	/**
	 * Parses with the pattern yyyy-MM-dd. For example, "A ~ B" with both parsing gives BETWEEN, "~
	 * B" fails on the empty start and gives BEFORE, and a single "A" gives ONDAY. If neither
	 * parses, d1 and d2 stay null and queryDateType keeps its previous value.
	 */
	private void formatQueryString(){
		d1 = null;
		d2 = null;
		if(queryType == R.id.type_name){
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String[] strs = getTimeBlock();
		try {
		     d1= sdf.parse(strs[0]);  
		} catch (Exception e) { 
	    }  
	    try {  
	    	 d2= sdf.parse(strs[1]);  
	    } catch (Exception e) {  
	    }
	    // A failed parse leaves the date null, and the null pattern selects the mode.
	    if(d1 != null && d2 == null){
	    	queryDateType = DATE_TYPE_ONDAY;
	    } else if(d1 != null && d2 != null){
	    	queryDateType = DATE_TYPE_BETWEEN;
	    } else if(d1 == null && d2 != null){
	    	queryDateType = DATE_TYPE_BEFORE;
	    }
	}
	
	/**
	 * Splits at the first "~" into a trimmed start and end. Without "~", the whole string is the
	 * start and the end is null, which makes d2's parse fail.
	 */
	private String[] getTimeBlock(){
		String[] ret = new String[2];
		if(mSearchString.contains("~")){
			ret[0] = mSearchString.substring(0, mSearchString.indexOf("~")).trim();
			ret[1] = mSearchString.substring(mSearchString.indexOf("~")+1).trim();
		}else{
			ret[0] = mSearchString.trim();
			ret[1] = null;
		}
		return ret;
	}

	/**
	 * Submitting closes the search and keyboard and refreshes the selection bar without opening it
	 * for an empty selection.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.i(TAG, "query:" + query);
		collapseSearchView();
		updateActionBar(false);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchManager.stopSearch();
		return true;
	}

	/**
	 * A single adapter class for both views. isList picks the row layout and whether the size and
	 * date fields exist. Rows come from a private copy set by setData.
	 */
	private class FileAdapter extends BaseAdapter {
		private boolean isList = true;
		private int itemViewId = R.layout.file_list_item;
		private LayoutInflater mInflater = LayoutInflater
				.from(CategoryFileListActivity.this);
		private List<String> mList = new ArrayList<String>();

		public FileAdapter(boolean isList) {
			this.isList = isList;
			if (isList)
				itemViewId = R.layout.file_list_item;
			else
				itemViewId = R.layout.file_grid_item;
		}

		/**
		 * Copies the list, so later changes to fileList or filterFileList do not change the rows
		 * until setData is called again.
		 */
		public void setData(List<String> list) {
			mList = new ArrayList<String>();;
			for (String str : list) {
				mList.add(str);
			}
			this.notifyDataSetChanged();
		}

		public List<String> getData() {
			return mList;
		}

		public int getCount() {
			return mList.size();
		}

		//pos : the index of  item showed on screen
		public Object getItem(int pos) {
			return mList.get(pos);
		}

		//pos : the index of  item showed on screen
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Reuses views through a FileListViewHolder kept in the view tag. It sets the name, check
		 * state, icon or thumbnail, and details, then attaches click handlers bound to this row's
		 * file.
		 */
		public View getView(final int pos, View view, ViewGroup parent) {
			final FileListViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(itemViewId, null);
				holder = new FileListViewHolder();
				holder.name = (TextView) view.findViewById(R.id.row_name);
				holder.mime = (ImageView) view.findViewById(R.id.row_mimetype);
				holder.check = (ImageView) view.findViewById(R.id.row_check);
				if (isList) {
					holder.size = (TextView) view.findViewById(R.id.row_size);
					holder.mtime = (TextView) view.findViewById(R.id.row_mtime);
				}
				view.setTag(holder);
			} else
				holder = (FileListViewHolder) view.getTag();

			final String fileItem = mList.get(pos);
			final File file = new File(fileItem);
			final ImageView check = holder.check;
			// The icon view is tagged with this row's path before the thumbnail request. The check
			// below sets the image only while the tag still equals the file's absolute path.
			holder.mime.setTag(fileItem);
			if (isSearchMode) {
				holder.name.setText(getFormatName(file.getName(), mSearchString));
			} else {
				holder.name.setText(file.getName());
			}
			// In the grid a selected cell also gets the selected background. Unselected cells
			// clear it because a recycled view may still carry it.
			if (is_file_yanked(file)) {
				if (!isList) {
					view.setBackgroundResource(R.drawable.grid_selected);
				}
				holder.check
						.setImageResource(R.drawable.btn_check_on_holo_light);
			} else {
				if (!isList) {
					// View recycle causes the wrong color
					view.setBackgroundDrawable(null);

				}
				holder.check
						.setImageResource(R.drawable.btn_check_off_holo_light);
			}
			// set type Info
			if (file.isDirectory()) {
				// Folders hide size and date. In search mode the size field shows the folder's
				// full path instead.
				if (isList) {
					holder.size.setVisibility(View.GONE);
					holder.mtime.setVisibility(View.GONE);
					if (isSearchMode) {
						holder.size.setVisibility(View.VISIBLE);
						holder.size.setText(file.getAbsolutePath());
					}
				}
				holder.mime.setImageResource(R.drawable.mimetype_folder);

			} else {
				if (isList) {
					holder.size.setVisibility(View.VISIBLE);
					holder.mtime.setVisibility(View.VISIBLE);
					if (isSearchMode) {
						holder.mtime.setVisibility(View.GONE);
					}
				}
				Drawable drawable = ThumbnailLoader.INSTANCE.loadDrawable(
						isScrolling, file, holder.mime,
						CategoryFileListActivity.this, isShowList, true);
				// A null drawable means no thumbnail yet, so the MIME icon from Filer.getDrawable
				// is shown.
				String tag = (String) holder.mime.getTag();
				if (tag != null && tag.equals(file.getAbsolutePath())) {
					if (drawable == null) {
						holder.mime.setImageResource(Filer.getDrawable(
								CategoryFileListActivity.this, file));
					} else {
						holder.mime.setImageDrawable(drawable);
					}
				}
				if (isList) {
					if (isSearchMode) {
						holder.size.setText(file.getAbsolutePath());
					} else {
						holder.size
								.setText(Filer.format_size(file.length()));
					}
					holder.mtime.setText(DateFormat.getDateFormat(
							CategoryFileListActivity.this).format(
							file.lastModified()));
				}
			}

			//  change SelectedMode
			if (isSelectedMode) {
				check.setVisibility(View.VISIBLE);
			} else {
				check.setVisibility(View.GONE);
			}

			// In selection mode a tap toggles the file and updates the bar. Otherwise folders open
			// in FilerListActivity, with mode 8 for a result in attach mode and mode 3 otherwise.
			// Files are added to recents, then returned in attach mode, sent to the extract
			// chooser if they end in .zip, or opened.
			view.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (isSelectedMode) {

						if (is_file_yanked(file)) {
							unyank_file(file);
							if (!isList) {
								v.setBackgroundDrawable(null);
							}
							v.setSelected(false);
						} else {
							yank_file(file);
							if (!isList) {
								v.setBackgroundResource(R.drawable.grid_selected);
							}
							v.setSelected(true);
						}
						updateActionBar(false);
						notifyDataSetChanged();
					} else {
						// Attach mode waits for a result so onActivityResult can pass the picked
						// file back.
						if (file.isDirectory()) {
							if (mMenuAction == MENU_ATTACH_FILE) {
								Intent intent = createNextIntent(file,
										8);
								startActivityForResult(intent, 8);
							}else{
								Intent intent = createNextIntent(file,
										3);
								startActivity(intent);
							}
						} else {
							new CategoryScanService().insertRecent(CategoryFileListActivity.this, 
									file.getAbsolutePath());
							if(mMenuAction == MENU_ATTACH_FILE){
								attachFile(file);
							}else if (file.getName().toLowerCase().endsWith(".zip")) {
								curFile = file;
								Intent extractIntent = new Intent(
										CategoryFileListActivity.this,
										ExtractChooseActivity.class);
								extractIntent.putExtra("_extractfilepath",
										file.getAbsolutePath());
								extractIntent.putExtra("_showCurrent", false);
								extractIntent.putExtra("_showRoot", false);
								startActivityForResult(extractIntent,
										MENU_EXTRACT);
							} else {
								Filer.openFile(CategoryFileListActivity.this,
										file);
							}
							// Opening a file changes the recents, so the list reloads on return.
							reqReflash = true;
						}
					}
				}
			});
			// A long press toggles the file even outside selection mode, and updateActionBar(true)
			// opens the bar on the first selection.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (is_file_yanked(file)) {
						unyank_file(file);
						if (!isList) {
							v.setBackgroundDrawable(null);
						}
						check.setImageResource(R.drawable.btn_check_off_holo_light);
					} else {
						yank_file(file);
						if (!isList) {
							v.setBackgroundResource(R.drawable.grid_selected);
						}
						check.setImageResource(R.drawable.btn_check_on_holo_light);
					}
					updateActionBar(true);
					notifyDataSetChanged();
					return true;
				}

			});
			return view;
		}
	}

	/**
	 * Opens FilerListActivity on the file's parent in the given mode, with the file as a single
	 * item. It sets the static UIConfig.isRootCopyOrMove as a side effect.
	 */
	public Intent createNextIntent(File file, int mode) {
		Intent intent = new Intent(CategoryFileListActivity.this,
				FilerListActivity.class);
		Bundle data = new Bundle();
		data.putString("_curDir", file.getParent());
		data.putInt("_mode", mode);
		data.putString("_file", file.getAbsolutePath());
		data.putBoolean("_single", true);
		UIConfig.isRootCopyOrMove = true;
		data.putInt("_position", 0);
		intent.putExtras(data);
		return intent;
	}

	/**
	 * Multi-file form: starts at the phone storage tag when phone storage exists, otherwise at the
	 * SD tag.
	 */
	public Intent createNextIntent(ArrayList<String> files, int mode) {
		Intent intent = new Intent(CategoryFileListActivity.this,
				FilerListActivity.class);
		Bundle data = new Bundle();
		if (StorageService.havePhoneStorage) {
			data.putString("_curDir",
					StorageService.PHONE_PATH_TAG);
		} else {
			data.putString("_curDir", StorageService.SD_PATH_TAG);
		}
		data.putInt("_mode", mode);
		data.putStringArrayList("_files", files);
		data.putBoolean("_single", false);
		UIConfig.isRootCopyOrMove = true;
		data.putInt("_position", 0);
		intent.putExtras(data);
		return intent;
	}

	/**
	 * Matches on absolute path, so entries must be added with getAbsolutePath, as yank_file does.
	 */
	private boolean is_file_yanked(File file) {
		return (mYanked.contains(file.getAbsolutePath()));
	}

	/**
	 * Missing files and paths already selected are ignored, which keeps the counters equal to the
	 * contents of mYanked.
	 */
	public void yank_file(File file) {
		// separate the folder and file
		if (file.exists() && !is_file_yanked(file)) {
			mYanked.add(file.getAbsolutePath());
			if (file.isDirectory()) {
				mFolderNum++;
			} else {
				// A forward-lock file counts toward both mForwardLockFileNum and mFileNum. Any
				// forward-lock file blocks sharing.
				if (OmaDrmUtil.isProtectedFile(CategoryFileListActivity.this,
						file.getAbsolutePath())
						&& OmaDrmUtil.isForwardLock(file.getAbsolutePath())) {
					// forward lock not shared
					mForwardLockFileNum++;
				}

				mFileNum++;
			}

		}
	}

	/**
	 * Counters drop only when the path was selected. The visible adapter is refreshed either way.
	 */
	public void unyank_file(File file) {
		if (is_file_yanked(file)) {
			mYanked.remove(file.getAbsolutePath());
			if (file.isDirectory()) {
				mFolderNum--;
			} else {
				if (OmaDrmUtil.isProtectedFile(CategoryFileListActivity.this,
						file.getAbsolutePath())
						&& OmaDrmUtil.isForwardLock(file.getAbsolutePath())) {
					// forward lock not shared
					mForwardLockFileNum--;
				}
				mFileNum--;
			}

		}
		dataSetChange();
	}

	/**
	 * allVariablesRecovery ends in updateActionBar(false). With the selection now empty, that
	 * closes an open action mode.
	 */
	private void unmarkAll() {
		mMarkedAll = false;
		allVariablesRecovery();
	}

	/**
	 * Collects every listed path on a background thread behind the loading mask. Cancelling the
	 * mask sets stopMark, which stops the loop and keeps the paths already collected. They are
	 * marked, and the counts and views refreshed, in onPostExecute on the UI thread.
	 */
	private void markAll() {
		 mask.show();
		 stopMark = false;
		 final List<String> shown = getData(true);
		 final List<String> toMark = new ArrayList<String>();
		     new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					for (String path : shown) {
						if(stopMark){
							break;
						}
						toMark.add(path);
					}
					return null;
				}
				@Override
				protected void onPostExecute(String result) {
					for (String path : toMark) {
						yank_file(new File(path));
					}
					mask.dismiss();
					updateActionBar(false);
					invalidateFiles();
				}
			}.execute("");
	}

	/**
	 * Clears the selection and all counters, then lets updateActionBar close the bar.
	 */
	public void allVariablesRecovery() {
		mYanked.clear();
		mFileNum = 0;
		mFolderNum = 0;
		mForwardLockFileNum = 0;
		updateActionBar(false);
	}

	/**
	 * Redraws the rows of the visible view so their check marks follow mYanked.
	 */
	private void invalidateFiles() {
		if (isShowList) {
			mFileList.invalidateViews();
		} else {
			mFileGrid.invalidateViews();
		}
	}

	private void showFileView() {
		if (isShowList) {
			mFileList.setVisibility(View.VISIBLE);
			mFileGrid.setVisibility(View.GONE);
		} else {
			mFileGrid.setVisibility(View.VISIBLE);
			mFileList.setVisibility(View.GONE);
		}
	}
	
	private void setSelection(int pos) {
		if (isShowList) {
			mFileList.setSelection(pos);
		} else {
			mFileGrid.setSelection(pos);
		}

	}

	/**
	 * Gives the rows to whichever adapter matches isShowList, where they are copied.
	 */
	private void setData(List<String> list) {
		if (isShowList) {
			mFileAdapter.setData(list);
		} else {
			mGridAdapter.setData(list);
		}
	}

	/**
	 * The rows of the shown view: the adapter's own list, or a copy of it.
	 */
	private List<String> getData(boolean copy) {
		List<String> list = isShowList ? mFileAdapter.getData() : mGridAdapter.getData();
		return copy ? new ArrayList<String>(list) : list;
	}

	/**
	 * Call after isShowList changes: shows the other view with the list, near the same row.
	 */
	private void changeView() {
		// isShowList has already been flipped, so the first visible position is read from the view
		// being hidden and applied to the one being shown.
		int pos = isShowList ? mFileGrid.getFirstVisiblePosition() : mFileList.getFirstVisiblePosition();
		showFileView();
		setData(fileList);
		setSelection(pos);
	}

	/**
	 * Handles the selection bar's items. Delete asks for confirmation and reloads after it
	 * finishes. Share is refused when folders or forward-lock files are selected. Copy and move
	 * return the selection to the caller with op 1 or 2 and finish. More opens a context menu for
	 * the first selected file.
	 */
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The listener is registered before the dialog opens, so the completion clears the
		// selection, reloads and triggers a media rescan.
		case R.id.options_menu_delete:
			FileSystem.setDeleteDoneListener(new FileSystem.OnDeleteListener() {
				@Override
				public void OnDeleteDone() {
					unmarkAll();
					reflashData();
					sendBroadcast(new Intent("talletia.com.cn.filer.mediaCateScan"));
				}
			});
			FileSystem.deleteFileDialog(this, getDeleteTitle(null),
					mYanked.toArray(new String[0]), true);
			handled = true;
			break;
		case R.id.options_menu_share:
			Intent intent = null;
			// The folder and forward-lock counters maintained by yank_file decide this without
			// re-examining the files.
			if (mFolderNum > 0 || mForwardLockFileNum > 0) {
				// folder or forward lock
				Toast.makeText(this, R.string.cannot_share_folders,
						Toast.LENGTH_SHORT).show();
				handled = true;
				break;
			} else if (mYanked.size() == 1) {
				intent = Filer.getSingleShareIntent(this, new File(
						mYanked.get(0)));
			} else if (mYanked.size() > 1) {
				intent = Filer.getMultiShareIntent(this, mYanked);
			}
			Intent chooIntent = Intent.createChooser(intent,
					getText(R.string.share));
			startActivity(chooIntent);
			handled = true;
			break;

		// Sets reqReflash before finishing with the chosen paths. Copy uses op 1 and move uses op
		// 2; otherwise the two cases are the same.
		case R.id.options_menu_copy:
			reqReflash = true;
	    	Toast.makeText(this, R.string.dest_directory_toast, Toast.LENGTH_SHORT).show();
			Intent action = new Intent();
			action.setAction("talletia.com.cn.filer.choose");
			Bundle data = new Bundle();
			data.putStringArrayList("yanked", mYanked);
			data.putBoolean("root_page", true);
			data.putInt("op", 1);
			action.putExtras(data);
			setResult(RESULT_OK, action);
			finish();
			handled = true;
			break;
		case R.id.options_menu_move:
			reqReflash = true;
	    	Toast.makeText(this, R.string.dest_directory_toast, Toast.LENGTH_SHORT).show();
			Intent action2 = new Intent();
			action2.setAction("talletia.com.cn.filer.choose");
			Bundle data2 = new Bundle();
			data2.putStringArrayList("yanked", mYanked);
			data2.putBoolean("root_page", true);
			data2.putInt("op", 2);
			action2.putExtras(data2);
			setResult(RESULT_OK, action2);
			finish();
			handled = true;
			break;
		// Only a single selection gets the full option set. With several files, the menu still
		// targets the first selected path.
		case R.id.options_menu_more:
			if (mYanked == null || mYanked.size() == 0) {
				break;
			}
			boolean showAllOptions = true;
			if (mYanked.size() > 1) {
				showAllOptions = false;
			}
			File selectFile = new File(mYanked.get(0));
			final File file = selectFile;
			final FilerItemContextMenu contextMenu = new FilerItemContextMenu(this,
					selectFile, moreOptionsView, showAllOptions);
			PopupMenu popupMenu = contextMenu.creatContextMenu();
			contextMenu.setMenuItemClickListener(new FilerItemContextMenu.MenuItemClickListener() {
				@Override
				public boolean menuItemClick(MenuItem item) {
					return ContextMenuClick(item, file, contextMenu);
				}
			});
			popupMenu.show();
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * Records f in curFile, then runs the chosen context action. Most actions clear the selection
	 * first. Rename and favorite removal reload the list afterwards.
	 */
	public boolean ContextMenuClick(MenuItem item, final File f, final FilerItemContextMenu contextMenu) {
		boolean handled = true;
		curFile = f;
		final String path = f.getAbsolutePath();
		switch (item.getItemId()) {
		case R.id.context_menu_extract:
			Intent extractIntent = new Intent(CategoryFileListActivity.this,
					ExtractChooseActivity.class);
			extractIntent.putExtra("_extractfilepath", f.getAbsolutePath());
			extractIntent.putExtra("_showCurrent", false);
			extractIntent.putExtra("_showRoot", false);
			startActivityForResult(extractIntent, MENU_EXTRACT);
			break;

		case R.id.context_menu_compress:
			compressFile(null);
			break;
		case R.id.context_menu_rename:
			contextMenu.renameFile();
			contextMenu.setOnRenameListener(new FilerItemContextMenu.OnRenameListener() {
				@Override
				public void OnRenameSuccess(String value) {
					unmarkAll();
					// Moves the favorite record from the old path to the parent plus the new name,
					// so a renamed favorite stays listed.
					new CategoryScanService().rNameFavorite(CategoryFileListActivity.this,
							f.getParent()+ "/" + value, path);
					Intent ret = new Intent("talletia.com.cn.filer.mediaCateScan");
					sendBroadcast(ret);
					reflashData();
				}
			});
			break;
		case R.id.context_menu_addfavorite:
			unmarkAll();
			contextMenu.setFavorite();
			break;
		// The list reloads at once and again on completion, but the second reload happens only in
		// category 7, where the removed favorite has to disappear.
		case R.id.context_menu_rmfavorite:
			unmarkAll();
			contextMenu.rmFavorite(new FilerItemContextMenu.onDoneListener() {

				@Override
				public void onDone() {
					if(cat_mode == 7){
						reflashData();
					}
				}
			});
			reflashData();
			break;
		case R.id.context_menu_info:
			unmarkAll();
			contextMenu.showFileInfo();
			break;
		case R.id.context_menu_setaudio:
			unmarkAll();
			contextMenu.setAudio();
			break;
		case R.id.context_menu_setIdle:
			unmarkAll();
			contextMenu.setIdle();
			break;
		default:
			handled = false;
		}
		return handled;
	}

	/**
	 * With isFilter, emptiness is judged from the shown rows; without it, from the full fileList.
	 * A null text keeps the current message.
	 */
	private void listShow(String text, boolean isFilter) {
		if (text != null) {
			tv_nofiles.setText(text);
		}
		if (isFilter) {
			if (getData(false).size() > 0) {
				setNoFilesShow(false);
			} else {
				setNoFilesShow(true);
			}
		} else {
			if (fileList.size() > 0) {
				setNoFilesShow(false);
			} else {
				setNoFilesShow(true);
			}
		}
	}
	
	/**
	 * Disables the breadcrumb button while loading so the category cannot be switched mid-query.
	 */
	private void fileLoading(boolean show){
		mOrderMenuButton.setEnabled(!show);
		if(show){
			mask.show();
		}else{
			mask.dismiss();
		}
	}

	/**
	 * Hides both views when empty. Otherwise showFileView picks the view from isShowList.
	 */
	private void setNoFilesShow(boolean isShow) {
		if (isShow) {
			mFileList.setVisibility(View.GONE);
			mFileGrid.setVisibility(View.GONE);
			tv_nofiles.setVisibility(View.VISIBLE);
		} else {
			showFileView();
			tv_nofiles.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows for the breadcrumb popup, copied from pathArray in setData.
	 */
	private class FilePathAdapter extends BaseAdapter {
		private List<CategoryItem> data = new ArrayList<CategoryItem>();
		private LayoutInflater mInflater = null;

		public FilePathAdapter() {
			mInflater = LayoutInflater.from(CategoryFileListActivity.this);
		}

		public void setData(List<CategoryItem> list) {
			if (list != null) {
				data.clear();
				for (CategoryItem item : list) {
					data.add(item);
				}
			}
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The root row has no arrow and the folder icon. Other rows show their category icon, and
		 * the current category gets a holo blue background. Rows with name 0 keep whatever the
		 * recycled view showed.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.file_path_list_item,
						parent, false);
			}
			CategoryItem cate = data.get(position);
			int pathName = cate.getName();
			ImageView mLeftImage = (ImageView) convertView
					.findViewById(R.id.path_image);
			ImageView mLeftImageNull = (ImageView) convertView
					.findViewById(R.id.path_image_null);
			ImageView mLeftImageArrow = (ImageView) convertView
					.findViewById(R.id.path_image_arrow);
			TextView mLeftText = (TextView) convertView
					.findViewById(R.id.path_text);
			mLeftText.setPadding(10, 0, 0, 0);
			View mPath = (View) convertView.findViewById(R.id.path_item);
			if (pathName != 0) {
				if (pathName == R.string.cat_tab_title) {
					mLeftImageNull.setVisibility(View.GONE);
					mLeftImageArrow.setVisibility(View.GONE);
					mLeftImage.setImageResource(R.drawable.icon_folder);
					mPath.setBackgroundResource(R.drawable.list_bg_dark);
				} else {
					mLeftImageNull.setVisibility(View.VISIBLE);
					mLeftImageArrow.setVisibility(View.GONE);
					mLeftImage.setImageResource(cate.getIcon());
					// Compares string resource ids, so the row for the current category is found
					// by its name resource.
					if (pathName == currentCatName) {
						int color = getResources().getColor(
								R.color.holo_blue_light);
						convertView.setBackgroundColor(color);
					} else {
						mPath.setBackgroundDrawable(null);
					}
				}
				mLeftText.setText(getString(pathName));
			}
			return convertView;
		}
	}

	/**
	 * Touch-scroll and fling mark scrolling, and fling also stops the thumbnail loader. When
	 * scrolling stops, thumbnails are reloaded for every visible child.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isScrolling = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				isScrolling = false;
				int first = view.getFirstVisiblePosition();
				int end = view.getChildCount();
				for (int i = 0; i < end; i++) {
					View v = view.getChildAt(i);
					// A child's index plus the first visible position gives its row in the shown
					// list; for example, child 2 with 10 on top maps to row 12.
					File file = new File(getData(false).get(first + i));
					FileListViewHolder holder = (FileListViewHolder) v.getTag();
					if (holder != null) {
						Drawable cache = ThumbnailLoader.INSTANCE
								.loadDrawable(isScrolling, file, holder.mime,
										CategoryFileListActivity.this,
										isShowList, false);
						if (cache == null) {
							holder.mime
									.setImageResource(Filer.getDrawable(
											CategoryFileListActivity.this, file));
						} else {
							holder.mime.setImageDrawable(cache);
						}
					}
				}
				break;
			// Stopping the loader during a fling avoids decoding images for rows that pass by
			// quickly.
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				isScrolling = true;
				ThumbnailLoader.INSTANCE.stopLoad();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Unlike getData, this does not wait for menuInit and keeps the old fileList when the query
	 * returns null. It sorts every type except 3, so favorites also keep their query order here.
	 */
	private void reflashData() {
		fileLoading(true);
		new Thread() {
			public void run() {
				List<String> tmpList = null;
				Log.d(TAG,"start query file list of " + cat_mode);
				if (cat_type == 1) {
					tmpList = new CategoryScanService().queryPaths(
							CategoryFileListActivity.this, cat_mode);
				} else if (cat_type == 2) {
					tmpList = new CategoryScanService().query(cat_mode, CategoryFileListActivity.this);
				} else if (cat_type == 3) {
					if (cat_mode == 7) {
						tmpList = new CategoryScanService().queryFavorites(CategoryFileListActivity.this);
					} else if (cat_mode == 8) {
						tmpList = new CategoryScanService().queryRecentss(CategoryFileListActivity.this);
					}
				}
				// Even when nothing was queried, message 1 is still sent so the handler dismisses
				// the loading mask.
				if (tmpList != null) {
					fileList = tmpList;
					if (cat_type != 3) {
						Collections.sort(fileList, FilerSorter.getDefaultComparator(
								FilerActivity.SORT_RECORD));
					}
					Log.d(TAG, "query end . size:" + tmpList.size());
				}
				mHandler.sendEmptyMessage(1);
			};
		}.start();

	}

	/**
	 * Inflates the operation menu. The actions are bound to custom views in updateActionMode.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.operation, menu);
		return true;
	}

	/**
	 * Closing the bar by any route clears the selection through leaveActionMode.
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		leaveActionMode();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		updateActionMode(mode);
		return true;
	}

	/**
	 * Binds custom action views whose clicks go straight to onActionItemClicked. It greys every
	 * item when nothing is selected, and greys share when folders or forward-lock files are
	 * selected.
	 */
	private void updateActionMode(final ActionMode actionMode) {
		if (actionMode != null) {
			Menu menu = actionMode.getMenu();
			final MenuItem optionDelete = menu
					.findItem(R.id.options_menu_delete);
			final MenuItem optionShare = menu
					.findItem(R.id.options_menu_share);
			final MenuItem optionCopy = menu.findItem(R.id.options_menu_copy);
			final MenuItem optionMove = menu.findItem(R.id.options_menu_move);
			final MenuItem optionMore = menu.findItem(R.id.options_menu_more);
			UIConfig.bindActionMenuItem(this, optionDelete, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onActionItemClicked(actionMode, optionDelete);
					}
				}
				, R.string.delete, R.drawable.ic_menu_delete_holo_light);
			UIConfig.bindActionMenuItem(this, optionShare, new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						onActionItemClicked(actionMode, optionShare);
					}
				}
				, R.string.share, R.drawable.ic_menu_share_holo_light);
			UIConfig.bindActionMenuItem(this, optionCopy, new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						onActionItemClicked(actionMode, optionCopy);
					}
				}
				, R.string.copy, R.drawable.ic_menu_copy_holo_light);
			UIConfig.bindActionMenuItem(this, optionMove, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onActionItemClicked(actionMode, optionMove);
					}
				}
				, R.string.move, R.drawable.ic_menu_move_holo_light);
			UIConfig.bindActionMenuItem(this, optionMore, new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						onActionItemClicked(actionMode, optionMore);
					}
				}
				, R.string.more, R.drawable.ic_menu_moreoverflow_normal_holo_light);
			moreOptionsView = optionMore.getActionView();
			// With a selection that holds folders or forward-lock files, the share icon is greyed
			// but stays bound as enabled; onActionItemClicked shows the refusal message.
			if(mYanked != null && mYanked.size() > 0){
				if (mFolderNum > 0 || mForwardLockFileNum > 0) {
					UIConfig.setBindGreyMenuItem(optionShare, R.drawable.ic_menu_share_holo_light_disabled, true);
				}
			}else{
				UIConfig.setBindGreyMenuItem(optionDelete, R.drawable.ic_menu_delete_holo_light_disabled, false);
				UIConfig.setBindGreyMenuItem(optionShare, R.drawable.ic_menu_share_holo_light_disabled, false);
				UIConfig.setBindGreyMenuItem(optionCopy, R.drawable.ic_menu_copy_holo_light_disabled, false);
				UIConfig.setBindGreyMenuItem(optionMove, R.drawable.ic_menu_move_holo_light_disabled, false);
				UIConfig.setBindGreyMenuItem(optionMore, R.drawable.ic_menu_moreoverflow_normal_holo_light_disable, false);
			}
			// Only forward-lock files and no folders greys share and disables it.
			if (mFolderNum == 0 && mForwardLockFileNum > 0) {
				UIConfig.setBindGreyMenuItem(optionShare, R.drawable.ic_menu_share_holo_light_disabled, false);
			}
		}

	}

	/**
	 * Builds the delete prompt from recounted folders and files. For example, 1 folder and 3 files
	 * gives a total of 4 and uses folder_files_delete, while a single item names the file. The
	 * local mFileTotalNum shadows the field.
	 */
	private String getDeleteTitle(String path) {
		int mFileTotalNum = 0;
		Log.d("devuser", "path1111" + path);
		if (path != null) {
			mFileTotalNum++;
		} else {
			calculateFilesNum();
			mFileTotalNum = mFolderNum + mFileNum;
		}
		Log.d("devuser", "mFolderNum" + mFolderNum);
		Log.d("devuser", "mFileNum" + mFileNum);
		Log.d("devuser", "mFileTotalNum" + mFileTotalNum);
		String message = "";
		// A total of 2 with at least one of each means exactly one folder and one file.
		if (mFileTotalNum > 1) {
			if (mFolderNum == 0) {
				message = getString(R.string.files_delete,
						String.valueOf(mFileNum));
			} else if (mFileNum == 0) {
				message = getString(R.string.folders_delete,
						String.valueOf(mFolderNum));
			} else if (mFileTotalNum == 2) {
				message = getString(R.string.folder_file_delete,
						String.valueOf(mFolderNum), String.valueOf(mFileNum));
			} else if (mFolderNum == 1) {
				message = getString(R.string.folder_files_delete,
						String.valueOf(mFolderNum), String.valueOf(mFileNum));
			} else if (mFileNum == 1) {
				message = getString(R.string.folders_file_delete,
						String.valueOf(mFolderNum), String.valueOf(mFileNum));
			} else {
				message = getString(R.string.folders_files_delete,
						String.valueOf(mFolderNum), String.valueOf(mFileNum));
			}
		} else if (mFileTotalNum == 1) {
			String oneFileName = new File(
					(path != null) ? path : mYanked.get(0)).getName();
			message = getString(R.string.one_file_delete, oneFileName);
		}
		return message;
	}

	/**
	 * Recounts folders and files from mYanked as they are on disk now. mForwardLockFileNum is not
	 * touched.
	 */
	private void calculateFilesNum() {
		mFolderNum = 0;
		mFileNum = 0;
		if (mYanked != null) {
			File f;
			int len = mYanked.size();
			for (int i = 0; i < len; i++) {
				f = new File(mYanked.get(i));
				if (f.isDirectory()) {
					mFolderNum++;
				} else {
					mFileNum++;
				}
			}
		}
	}
	
	/**
	 * A null fileName builds the default name: one selection uses Filer.getZipName in that file's
	 * folder, and several use the category name plus ".zip" under phone storage. compPath
	 * overrides the base folder in every case.
	 */
	private void compressFile(String fileName){
		String defaultZipValue = fileName;
		String basePath = StorageService.PHONE_PATH_TAG;
		if (fileName == null) {
			if (mYanked.size() == 1) {
				defaultZipValue = Filer.getZipName(new File(mYanked.get(0)));
				basePath = new File(mYanked.get(0)).getParent();
			} else {
				defaultZipValue = getString(currentCatName) + ".zip";
			}
		}
		if (compPath != null) {
			basePath = compPath;
		}
		// onComplete zips the paths through ZipCompress with progress in AlertLog. onCancel only
		// clears the selection. onChoosePath saves state for a later useConfig launch.
		compressAlert = new CompressAlert(this, R.string.comp_alert_title, 
				mYanked, new CompressAlert.OnCompleteListener() {
            @Override
            public boolean onComplete(final String value, final String base, List<String> filePaths) {
                AlertLog log = new AlertLog(CategoryFileListActivity.this,
                    R.string.copying_fail, R.string.compress_title,
                    R.drawable.ic_menu_compress_holo_light);
                log.setDoneListener(new AlertLog.DoneListener() {
                    @Override
                    public void done() {
                        unmarkAll();
                        initalMenuItemState();
                        reflashData();
                        // Records the new archive under category 5 and broadcasts a size of -2 for
                        // that category before opening its folder in mode 3.
                        new CategoryScanService().insertRes(CategoryFileListActivity.this,
                                value, 5);
                        Intent mIntent = new Intent("talletia.com.cn.filer.cateSizeChange");
                        mIntent.putExtra("cate_id", 5);
                        mIntent.putExtra("cate_size", -2);
                        sendBroadcast(mIntent);
                        Intent intent = createNextIntent(new File(base),
                                3);
                        startActivity(intent);
                    }
                });
                if (filePaths.size() > 0) {
                    ZipCompress comp = new ZipCompress(log, filePaths, value, base,
                            CategoryFileListActivity.this);
                    comp.compress();
                } else {
                    log.dismiss();
                }
                return true;
            }

            @Override
            public void onCancel() {
                unmarkAll();
            }

            // Stores the category, name and last path in UIConfig.CatPageConfig, the values
            // onCreate reads back with useConfig, then returns the selection with op 5 and
            // finishes.
            @Override
            public void onChoosePath(String value) {
                Toast.makeText(CategoryFileListActivity.this,
                    R.string.dest_directory_toast, Toast.LENGTH_SHORT).show();
                Intent action = new Intent();
                action.setAction("talletia.com.cn.filer.choose");
                Bundle data = new Bundle();
                data.putStringArrayList("yanked", mYanked);
                data.putBoolean("root_page", true);
                data.putInt("op", 5);
                data.putBoolean("from_cate", true);
                UIConfig.CatPageConfig.catMode = cat_mode;
                UIConfig.CatPageConfig.catNameRes = currentCatName;
                UIConfig.CatPageConfig.catType = cat_type;
                UIConfig.CatPageConfig.compName = compressAlert.getCompName();
                UIConfig.CatPageConfig.compPath = compressAlert.getlastPath();
                action.putExtras(data);
                setResult(RESULT_OK, action);
                finish();
            }
        });
		compressAlert.show(defaultZipValue, basePath);
	}
	
	/**
	 * Returns a file Uri plus the parent directory and file name, and finishes. A file that no
	 * longer exists leaves the activity open with no result.
	 */
	public void attachFile(File file){
		if (file.exists()) {
			Intent in = new Intent();
			Uri uri = Uri.fromFile(file);
			in.setData(uri);
			in.putExtra("currentDir", file.getParent());
			in.putExtra("fileName", file.getName());
			setResult(RESULT_OK, in);
			finish();
		}
	}
	
}
