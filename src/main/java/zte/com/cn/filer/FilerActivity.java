/*
 * Hosts a tabbed file browser: tab 0 is a category view and each later tab is a FileFragment for
 * one entry of StorageService.rootPaths, with ViewPager pages and action bar tabs kept on the same
 * index. The static lists frgList and frgRootList run in parallel, so index i is both tab i and
 * that tab's root path. The static fields menuAction, isChooseMode and mYanked hold a pending
 * copy, move, attach or compress job across tabs and child activities. onCreate reads settings,
 * parses the launch intent, registers five receivers, builds the action bar and then the adapter,
 * whose constructor fills the fragment lists. Menu fields exist only after onPrepareOptionsMenu,
 * so menu updates are guarded by isCreate.
 */
package zte.com.cn.filer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.domain.StorageItem;
import zte.com.cn.filer.service.StorageService;
import zte.com.cn.filer.utils.ThumbnailLoader;
import zte.com.cn.filer.utils.UIConfig;

/**
 * Also acts as the StartActivityListener for its fragments, so activities they launch report back
 * to onActivityResult here.
 */
public class FilerActivity extends FragmentActivity implements ActionBar.TabListener,
		SuperFragment.StartActivityListener {
	// Tag for logging
	private static final String TAG = "FilerActivity";
	/**
	 * SharedPreferences file holding the sort choice, the last tab and list/icon mode; read in
	 * onCreate and written in onStop.
	 */
	public static final String SETTING_NAME = "filer_settings";
	/**
	 * Broadcast by both mount receivers after the SD card or OTG state has been updated.
	 */
	public static final String ACTION_SDCARD_MOUNTED_CHANGE = "talletia.com.cn.filer.sdcardchange";
    public static final String ACTION_OTG_MOUNTED_SUCCESS = "android.hardware.action.OTG_MOUNTED";
    public static final String ACTION_OTG_UNMOUNTED_SUCCESS = "android.hardware.action.OTG_UNMOUNTED";

    /**
     * Action that onActivityResult looks for on result intents before reading the
     * ResultActionFlag, op and yanked extras.
     */
    public static final String ACTION_CHOOSE = "talletia.com.cn.filer.choose";
	public static final String ACTION_CATE_CHANGE = "talletia.com.cn.filer.cateSizeChange";
	public static final String ACTION_MEDIACATE_RESCAN = "talletia.com.cn.filer.mediaCateScan";
	public static final String ACTION_RESCATE_QUERY = "talletia.com.cn.filer.resCateQuery";
	public static final String ACTION_CATEGORY_RESET = "talletia.com.cn.filer.catReset";
	public static final String ACTION_FORCE_STOP = "talletia.com.cn.filer.forcestop";
	public static final String ACTION_FORCE_FINISH = "talletia.com.cn.filer.forcefinish";
	
	/**
	 * Extras of ACTION_CATE_CHANGE; categoryReceiver reads a size of -1 as one item fewer, -2 as
	 * one item more, and any other value as the new count.
	 */
	public static final String EXTR_CATE_ID = "cate_id";
	public static final String EXTR_CATE_SIZE = "cate_size";
	
	/**
	 * Values for menuAction; MENU_ATTACH is set by the download launch action and MENU_ATTACH_FILE
	 * by a GET_CONTENT attach request.
	 */
	public static final int MENU_DEFAULT = 0;
	public static final int MENU_COPY = 1;
	public static final int MENU_MOVE = 2;
	public static final int MENU_ATTACH = 3;
	public static final int MENU_ATTACH_FILE = 4;
	public static final int MENU_COMPRESS = 5;
	/**
	 * Static, so it outlives a single activity instance; onDestroy resets it to 0 together with
	 * isChooseMode and mYanked.
	 */
	public static int menuAction = 0;
	/**
	 * Index into the four sort dialog entries (name, size, type, modified), also the preselected
	 * item when the dialog opens.
	 */
	public static int SORT_RECORD = 0;
	/**
	 * Message codes for MyHandler; sort and view-by dialog choices are posted through it rather
	 * than applied inside the click callback.
	 */
	private static final int MSG_SHOW_SORT_DIALOG = 0x301;
	private static final int MSG_VIEWBY_CHANGE = 0x302;
	private static final String TAG_INDEX_KEY = "select_tab";
	private static final String SORT_SETTING_KEY = "select_sort";
	private static final String LIST_BOOL_KEY = "show_list";
	public static final String MEDIA_LIST_BOOL_KEY = "show_img_list";
	/**
	 * When true, dot-files are listed; the menu shows the opposite action (show or hide) of the
	 * current value.
	 */
	public static boolean showDot = false;
	/**
	 * Tab indices of storage fragments, set in initFragments to their rootPaths index plus one
	 * because tab 0 is the category view.
	 */
	public static int sdcardFragIdx = 2;
	public static int phoneFragIdx = 1;
	public static int usbFragIdx = 3;
	/**
	 * Directory used as curDir on the category tab and as the root of an intent-launched search.
	 */
	public static String rootUsbName = "/storage/";
	private static final int VIEW_MODE_CAT = 0;
	private static final int VIEW_MODE_FILE = 1;
	/**
	 * Fragment for each tab, category first; static so the same instances are handed to the pager
	 * across adapter rebuilds.
	 */
	private static List<SuperFragment> frgList = new ArrayList<SuperFragment>();
	/**
	 * Root path of each tab, same order as frgList; index 0 holds rootUsbName for the category
	 * tab.
	 */
	private static List<String> frgRootList = new ArrayList<String>();
	/**
	 * Absolute paths picked for a pending copy, move or compress; done copies them into curDir,
	 * and onActivityResult may replace the whole list.
	 */
	public static ArrayList<String> mYanked = new ArrayList<String>();
	public static boolean isChooseMode = false;

	/**
	 * Items whose enabled state follows menuEnable; cancel, storage and exit are not in it, so
	 * they stay usable when menus are disabled.
	 */
	private List<MenuItem> menuList = new ArrayList<MenuItem>();
	private MenuItem searchAction;
	private MenuItem mkdirAction;
	private MenuItem searchOption;
	private MenuItem cancelOption;
	private MenuItem doneOption;
	private MenuItem mkdirOption;
	private MenuItem sortOption;
	private MenuItem exitOption;
	private MenuItem showDotOption;
	private MenuItem hideDotOption;
	private MenuItem multSelectOption;
	private MenuItem viewByOption;
	private MenuItem storageOption;

	
	private ActionBar actionBar = null;
	private View mkdirActionView = null;
	private View mSearchActionView = null;
	private CategoryFragment catFrag = null;
	private MyHandler mHandler;
	
	/**
	 * Set by initFragments; reflashData does nothing before it, since frgList is empty until then.
	 */
	private boolean isFragInit = false;
	private boolean isSearchMode = false;
	/**
	 * Becomes true after the first onPrepareOptionsMenu; before that the MenuItem fields are null,
	 * so callers check it before initalMenuItemState.
	 */
	private boolean isCreate = false;
	/**
	 * False while the current tab is an unmounted SD card; initalMenuItemState applies it to every
	 * item in menuList.
	 */
	private boolean menuEnable = true;
	/* Handles to activity controls. */
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	/* Activity data. */
	private int viewMode = VIEW_MODE_CAT;
	/* intent data. */
	private boolean isGetContent = false;
	/**
	 * Destination folder for paste and for the download path; onTabSelected sets it to the
	 * selected tab's storage root.
	 */
	private String curDir = null;
	/**
	 * Extra from the launch intent; "attach" together with ACTION_GET_CONTENT switches the
	 * activity into attach-file mode.
	 */
	private String supportiveData = "";
	/**
	 * Set from the OTG_USB extra; onWindowFocusChanged then jumps once to the USB tab if a device
	 * is mounted.
	 */
	private boolean bOtgDirectory = false;

	/**
	 * Upper bound on the " (n)" suffixes makeNewDirectory tries when looking for an unused default
	 * folder name.
	 */
	public static int createNewDirLayer = 100;
	/**
	 * Tab selected at the end of onCreate; stays 0 unless saved state exists or the launch intent
	 * picks the SD or phone tab.
	 */
	private int initTabIdx = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Settings are loaded before any fragment is built so UIConfig already has the saved tab,
		// list mode, density and icon columns.
		SharedPreferences mSettings = this.getSharedPreferences(SETTING_NAME, 0);
		SORT_RECORD = mSettings.getInt(SORT_SETTING_KEY, 0);
		UIConfig.tab_idx = mSettings.getInt(TAG_INDEX_KEY, 0);
		UIConfig.isShowList = mSettings.getBoolean(LIST_BOOL_KEY, true);
		UIConfig.setScale(getResources().getDisplayMetrics().density);
		UIConfig.setIconColoums(getWindow().getWindowManager().getDefaultDisplay());
		// Passing null to super stops FragmentActivity from restoring old fragments, so the pager
		// uses the fresh instances from initFragments; the saved tab index still comes from
		// preferences.
		if (savedInstanceState != null) {
			savedInstanceState = null;
			initTabIdx = UIConfig.tab_idx;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before intent handling and the adapter, since both read sdMounted and
		// rootPaths.
		StorageService.initZTEStorageState(this);
		curDir = rootUsbName;
		Intent trigger = this.getIntent();
		UIConfig.isAttachFile = false;
		if (trigger != null) {
			supportiveData = trigger.getStringExtra("supportiveData");
			if (supportiveData == null) {
				if ("*/*".equals(trigger.getType())) {
					supportiveData = "attach";
				} else
					supportiveData = "";
			}

		}
		// May set choose mode, menuAction and initTabIdx, or open a file, directory or search
		// straight away.
		handleStartIntentMsg(trigger);
		
		// Media mount broadcasts carry a file: URI, so the filter needs the file scheme or none of
		// these actions would match.
		IntentFilter mountFilter = new IntentFilter();
		mountFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mountFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mountFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		mountFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		mountFilter.addDataScheme("file");
		this.registerReceiver(mountReceiver, mountFilter);
		
		IntentFilter usbsdMountFilter = new IntentFilter();
		usbsdMountFilter.addAction(ACTION_OTG_MOUNTED_SUCCESS);
		usbsdMountFilter.addAction(ACTION_OTG_UNMOUNTED_SUCCESS);
		usbsdMountFilter.addDataScheme("file");
		this.registerReceiver(usbsdReceiver, usbsdMountFilter, Context.RECEIVER_EXPORTED);
		
		// Category size updates come from inside the app, so this receiver is registered as not
		// exported.
		IntentFilter cateFilter = new IntentFilter();
		cateFilter.addAction(ACTION_CATE_CHANGE);
		cateFilter.addAction(ACTION_MEDIACATE_RESCAN);
		cateFilter.addAction(ACTION_RESCATE_QUERY);
		cateFilter.addAction(ACTION_CATEGORY_RESET);
		this.registerReceiver(categoryReceiver, cateFilter, Context.RECEIVER_NOT_EXPORTED);
		
		// ACTION_FORCE_STOP ends the process and ACTION_FORCE_FINISH only closes this activity;
		// see exitReceiver.
		IntentFilter exitFilter = new IntentFilter(ACTION_FORCE_STOP);
		exitFilter.addAction(ACTION_FORCE_STOP);
		exitFilter.addAction(ACTION_FORCE_FINISH);
		this.registerReceiver(exitReceiver, exitFilter, Context.RECEIVER_NOT_EXPORTED);
		
		// Starts the DownLoadAlert screen when the download settings action arrives.
		IntentFilter downFilter = new IntentFilter("talletia.com.cn.filer.download.settings");
		this.registerReceiver(downloadReceiver, downFilter, Context.RECEIVER_EXPORTED);
		
		UIConfig.packageManager = this.getPackageManager();
		/**
		 * init actionBar
		 */
		initActionBar();
		/*
		 * init message Handler
		 */
		mHandler = new MyHandler();
		// Create the adapter that will return a fragment for each
		// section of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter's constructor has already called initFragments, so the pager reads a filled
		// frgList.
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Keeps the action bar tab in step with swipes; onTabSelected in turn moves the pager, so
		// both end on the same index.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "action tab select index:" + position);
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Runs after setAdapter because tab titles come from the adapter's page titles.
		addTables();
		mViewPager.postInvalidate();// Force to refresh
		// Selecting the tab calls onTabSelected, which sets viewMode, curDir and UIConfig.tab_idx.
		actionBar.setSelectedNavigationItem(initTabIdx);
		Log.d(TAG, "FilerActivity create end!");
	}

	@Override
	protected void onResume() {
		if(UIConfig.supportOTG){
			
		}
		// Cleared on each resume; onDestroy and exitReceiver set it to true.
		UIConfig.globalStopFlag = false;
		if (Filer.drmClient == null) {
			Filer.drmClient = new DrmManagerClient(this);
		}
		// The saved index can be out of range when fewer storage tabs exist now, e.g. a saved 3
		// with only three tabs (0 to 2) falls back to 0.
		if (UIConfig.tab_idx < 0 || UIConfig.tab_idx >= actionBar.getTabCount()) {
			UIConfig.tab_idx = 0;
		}
		actionBar.setSelectedNavigationItem(UIConfig.tab_idx);
		// Reloads every storage tab from its root so changes made in other activities show up.
		reflashData();
		if(isCreate){
			initalMenuItemState();
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Writes the sort choice, current tab and list mode that onCreate reads on the next start.
		SharedPreferences mSettings = this.getSharedPreferences(SETTING_NAME, 0);
		SharedPreferences.Editor editer = mSettings.edit();
		editer.putInt(SORT_SETTING_KEY, SORT_RECORD);
		editer.putInt(TAG_INDEX_KEY, UIConfig.tab_idx);
		editer.putBoolean(LIST_BOOL_KEY, UIConfig.isShowList);
		editer.commit();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// These statics live as long as the process, so they are reset here or the next instance
		// would start in choose mode with old paths.
		menuAction = 0;
		isChooseMode = false;
		mYanked.clear();
		ThumbnailLoader.INSTANCE.clearCache();
		UIConfig.globalStopFlag = true;
		// Unregisters the same five receivers that onCreate registered.
		unregisterReceiver(mountReceiver);
		unregisterReceiver(usbsdReceiver);
		unregisterReceiver(categoryReceiver);
		unregisterReceiver(exitReceiver);
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results leave the choose state as it is.
		if (resultCode == RESULT_OK) {
			String action = null;
			// A null data intent throws here; the exception is caught and action stays null, which
			// leads to the reset branch below.
			try {
				action = data.getAction();
			} catch (Exception e) {
			}
			// For request code 8 the result data is passed on as this activity's own result, and
			// ACTION_FORCE_FINISH makes exitReceiver call finish().
			if(requestCode == 8){
				setResult(RESULT_OK, data);
				sendBroadcast(new Intent(ACTION_FORCE_FINISH));
			}
			if(action != null && action.equals(ACTION_CHOOSE)){
				int test = data.getIntExtra("ResultActionFlag", 0);
				data.getBooleanExtra("extSearch", false);
				// A flag of 10 ends choose mode and hands the yanked list, plus ChoosePath as
				// CompPath when present, to CategoryFileListActivity.
				if (test == 10) {
					menuAction = 0;
					isChooseMode = false;
					String choosePath = data.getStringExtra("ChoosePath");
					Intent intent = new Intent(this, CategoryFileListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("yanked", mYanked);
					bundle.putBoolean("useConfig", true);
					if (choosePath != null) {
						bundle.putString("CompPath", choosePath);
					}
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}else{
					// Other choose results switch to the phone tab, adopt the op extra as
					// menuAction and take the yanked list from the result.
					UIConfig.tab_idx = UIConfig.TAB_PHONE_IDX;
					actionBar.setSelectedNavigationItem(UIConfig.tab_idx);
					menuAction = data.getIntExtra("op", 0);	
					if(menuAction>0){
						isChooseMode = true;
					}
					mYanked = data.getStringArrayListExtra("yanked");
					initalMenuItemState();
				}
			}else{
				// Any other OK result ends choose mode and clears the pending paths.
				menuAction = 0;
				isChooseMode = false;
				mYanked.clear();
				initalMenuItemState();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void startSomeActivity(Intent intent, int requestCode) {
		this.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Starts at 1 to skip the category tab; the exact class check skips any fragment that is not a
	 * FileFragment.
	 */
	private void reflashData(){
		if(isFragInit){
			for(int i=1;i<frgList.size();i++){
				if(frgList.get(i).getClass().equals(
						FileFragment.class)){
					Log.d(TAG, "FilerActivity reflashData: " + frgRootList.get(i));
					((FileFragment)frgList.get(i)).reflashData(frgRootList.get(i),true);
				}
			}
		}
	}
	
	private void handleStartIntentMsg(Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			isGetContent = action.equals(Intent.ACTION_GET_CONTENT);
            // Attach-file mode opens on the SD tab if mounted, else the phone tab.
            if (isGetContent && supportiveData.equals("attach")) {
                UIConfig.isAttachFile = true;
                isChooseMode = true;
                menuAction = 4;
                if (StorageService.sdMounted) {
                    UIConfig.tab_idx = UIConfig.TAB_SD_IDX;
                } else {
                    UIConfig.tab_idx = UIConfig.TAB_PHONE_IDX;
                }
                initTabIdx = UIConfig.tab_idx;
            } else if (action.equals("talletia.com.cn.filer.Download")) {
				isChooseMode = true;
				menuAction = 3;
				if (StorageService.sdMounted) {
					UIConfig.tab_idx = UIConfig.TAB_SD_IDX;
				} else {
					UIConfig.tab_idx = UIConfig.TAB_PHONE_IDX;
				}
				initTabIdx = UIConfig.tab_idx;
			} else if (action.equals(Intent.ACTION_SEARCH)) {
				Log.d(TAG, "global file search");
				launchSearch(intent.getStringExtra("query"));
			}else{
				//请求查看OTG上的目录
				bOtgDirectory = intent.getBooleanExtra("OTG_USB", false);
				// A path that exists is opened: a regular file through Filer.openFile, a directory
				// in FilerListActivity with mode 3; paths that don't exist are ignored.
				Uri uri = intent.getData();
				if(uri != null){
					File mStartFile = new File(uri.getPath());
					if (mStartFile.exists()) {
						if (!mStartFile.isDirectory()) {
							Filer.openFile(this, mStartFile);
						} else {
							Intent openPath = new Intent(this, FilerListActivity.class);
							Bundle data = new Bundle();
							data.putString("_curDir", mStartFile.getAbsolutePath());
							data.putInt("_mode", 3);
							data.putString("_file", mStartFile.getAbsolutePath());
							openPath.putExtras(data);
							startActivity(openPath);
						}
					}
				}
			}
		}
	}

	/**
	 * Starts SearchActivity rooted at rootUsbName with extSearch set, expecting a result in
	 * onActivityResult.
	 */
	private void launchSearch(String query) {
		Intent intent = new Intent(Intent.ACTION_SEARCH);
		intent.putExtra("current_dir", rootUsbName);
		intent.putExtra("search_content", query.trim());
		intent.putExtra("extSearch", true);
		intent.setClass(this, SearchActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Rebuilds both lists: category fragment first, then one FileFragment per rootPaths entry. For
	 * example rootPaths [phone, sd] gives phoneFragIdx 1 and sdcardFragIdx 2.
	 */
	private void initFragments() {
		frgList.clear();
		frgRootList.clear();
		catFrag = new CategoryFragment();
		catFrag.setText(this.getString(R.string.cat_tab_title));
		frgList.add(catFrag);
		frgRootList.add(rootUsbName);
		int storageSize = StorageService.rootPaths.size();
		Log.d(TAG, "storage devices count:" + storageSize);
		for (int i = 0; i < storageSize; i++) {
			StorageItem item = StorageService.rootPaths.get(i);
			if (item.getRootPath().equals(StorageService.PHONE_PATH_TAG)) {
				phoneFragIdx = i + 1;
				FileFragment frg = new FileFragment();
				frg.setEnable(true);
				frg.setText(item.getDesc());
				frg.setCurDir(item.getRootPath());
				frgRootList.add(item.getRootPath());
				frgList.add(frg);
			} else if (item.getRootPath().equals(StorageService.SD_PATH_TAG)) {
				final FileFragment frg = new FileFragment();
				frg.setText(item.getDesc());
				frg.setCurDir(item.getRootPath());
				// The SD fragment starts enabled only when the card is mounted; its listener
				// reloads it and updates the menus if it is the current tab.
				frg.setEnable(StorageService.sdMounted);
				if (item.getRootPath().equals(StorageService.SD_PATH_TAG)) {
					sdcardFragIdx = i + 1;
					frg.setFrgEnableListener(new SuperFragment.FrgEnableListener() {
						
						@Override
						public void onEnable() {
							Log.d(TAG, "start fill sdCard data...  (sdCard frag enable)");
							frg.reflashData(StorageService.SD_PATH_TAG);
							if(UIConfig.tab_idx == sdcardFragIdx){
								menuEnable = true;
								initalMenuItemState();
							}
						}
						
						@Override
						public void onDisable() {
							Log.d(TAG, "start fill sdCard data... (sdCard frag disable)");
							frg.reflashData(StorageService.SD_PATH_TAG);
							if(UIConfig.tab_idx == sdcardFragIdx){
								menuEnable = false;
								initalMenuItemState();
							}
						}
					});;
				}
				frgRootList.add(item.getRootPath());
				frgList.add(frg);
			} else if(item.getRootPath().equals(StorageService.UDISK_PATH_TAG)){
				// The USB tab index is also copied into UIConfig so other classes can find it.
				usbFragIdx = i + 1;
				UIConfig.TAB_USB_IDX = usbFragIdx;
				FileFragment frg = new FileFragment();
				frg.setEnable(true);
				frg.setText(item.getDesc());
				frg.setCurDir(item.getRootPath());
				frgRootList.add(item.getRootPath());
				frgList.add(frg);
			}else {
				FileFragment frg = new FileFragment();
				frg.setEnable(true);
				frg.setText(item.getDesc());
				frg.setCurDir(item.getRootPath());
				frgRootList.add(item.getRootPath());
				frgList.add(frg);
			}
			Log.d(TAG, "add " + item.getDesc() + " fragment. path:" + item.getRootPath());
		}
		// From here on reflashData and the receivers can index into frgList.
		this.isFragInit = true;
		Log.d(TAG, "Fragment init end!");
	}

	/**
	 * Removing all tabs first lets this be called again without duplicates; each tab reports to
	 * this activity as TabListener.
	 */
	private void addTables() {
		actionBar.removeAllTabs();
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
		Log.d(TAG, "action tab added end!");
	}

	/**
	 * Search and mkdir use custom action views, so their clicks are routed to actionItemClick
	 * through the bound listeners.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.options, menu);
		mSearchActionView = menu.findItem(R.id.action_menu_search).getActionView();
		UIConfig.bindActionMenuItem(mSearchActionView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionItemClick(R.id.action_menu_search);
			}
		}, R.string.search_memu, R.drawable.ic_menu_search_holo_light);
		
		mkdirActionView = menu.findItem(R.id.action_menu_mkdir).getActionView();
		UIConfig.bindActionMenuItem(mkdirActionView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionItemClick(R.id.action_menu_mkdir);
			}
		}, R.string.new_directory, R.drawable.ic_menu_newdirectory_holo_light);
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// References are fetched again on every prepare, and menuList is cleared first so it never
		// gains duplicates.
		this.searchAction = menu.findItem(R.id.action_menu_search);
		this.mkdirAction = menu.findItem(R.id.action_menu_mkdir);
		this.searchOption = menu.findItem(R.id.options_menu_search);
		this.cancelOption = menu.findItem(R.id.options_menu_cancel);
		this.doneOption = menu.findItem(R.id.options_menu_done);
		this.mkdirOption = menu.findItem(R.id.options_menu_mkdir);
		this.sortOption = menu.findItem(R.id.options_menu_sort);
		this.showDotOption = menu.findItem(R.id.options_menu_showdotfile);
		this.hideDotOption = menu.findItem(R.id.options_menu_hidedotfile);
		this.multSelectOption = menu.findItem(R.id.options_menu_select);
		storageOption = menu.findItem(R.id.options_menu_storage);
		this.viewByOption = menu.findItem(R.id.options_menu_viewby);
		storageOption.setVisible(true);
		this.exitOption = menu.findItem(R.id.options_menu_exit);
		this.exitOption.setVisible(true);
		menuList.clear();
		menuList.add(searchAction);	
		menuList.add(mkdirAction);	
		menuList.add(searchOption);	
		menuList.add(doneOption);	
		menuList.add(mkdirOption);	
		menuList.add(sortOption);	
		menuList.add(showDotOption);	
		menuList.add(hideDotOption);
		menuList.add(multSelectOption);	
		menuList.add(viewByOption);	
		// Applies visibility for the current viewMode and menuAction now that all fields are set.
		initalMenuItemState();
		isCreate = true;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			break;
		// In attach-file mode cancel broadcasts ACTION_FORCE_STOP, which finishes and kills the
		// process; in compress mode it reopens CategoryFileListActivity with the yanked list but
		// no CompPath.
		case R.id.options_menu_cancel:
			if (menuAction == MENU_ATTACH_FILE) {
				this.sendBroadcast(new Intent(ACTION_FORCE_STOP));
			}
			if (menuAction == MENU_COMPRESS) {
				Intent intent = new Intent(this, CategoryFileListActivity.class);
				Bundle data = new Bundle();
				data.putStringArrayList("yanked", mYanked);
				data.putBoolean("useConfig", true);
				intent.putExtras(data);
				startActivityForResult(intent, 0);
			}
			menuAction = 0;
			isChooseMode = false;
			mYanked.clear();
			reflashData();
			initalMenuItemState();
			break;
		// Copy and move go into curDir; their done callbacks end choose mode, reload the tabs and
		// ask the category view to rescan media sizes.
		case R.id.options_menu_done:
			if (menuAction == MENU_COPY) {
				AlertLog log = new AlertLog(this, R.string.copying_fail, R.string.copy_title, R.drawable.ic_menu_copy_holo_light);
				log.setDoneListener(new AlertLog.DoneListener() {
					@Override
					public void done() {
						menuAction = 0;
						isChooseMode = false;
						reflashData();
						menuEnable = true;
						initalMenuItemState();
						sendBroadcast(new Intent(ACTION_MEDIACATE_RESCAN));
					}
				});
				if (mYanked.size() > 0) {
					FileSystem.copy(this, log, mYanked.toArray(new String[0]), new File(curDir));
				}
			} else if (menuAction == MENU_MOVE) {
				AlertLog log = new AlertLog(this, R.string.moving_fail, R.string.move, R.drawable.ic_menu_move_holo_light);
				log.setDoneListener(new AlertLog.DoneListener() {
					@Override
					public void done() {
						menuAction = 0;
						isChooseMode = false;
						reflashData();
						menuEnable = true;
						initalMenuItemState();
						sendBroadcast(new Intent(ACTION_MEDIACATE_RESCAN));
					}
				});
				if (mYanked.size() > 0) {
					FileSystem.move(this, log, mYanked.toArray(new String[0]), new File(curDir));
				}
			} else if (menuAction == MENU_ATTACH ) {
				// The download target must lie under mediaFileTag, or the SD card must be mounted;
				// otherwise a toast shows and the item reports unhandled.
				if(curDir.startsWith(StorageService.mediaFileTag)||StorageService.sdMounted){
					DownLoadAlert.downloadFilepath = curDir;
					sendBroadcast(new Intent(ACTION_FORCE_FINISH));
				}else{
					Toast.makeText(this, R.string.download_invaild_path, Toast.LENGTH_SHORT).show();;
					bResult = false;
				}
				
			}else if (menuAction == MENU_COMPRESS ) {
				Intent intent = new Intent(this, CategoryFileListActivity.class);
				Bundle data = new Bundle();
				data.putStringArrayList("yanked", mYanked);
				data.putBoolean("useConfig", true);
				data.putString("CompPath", frgRootList.get(UIConfig.tab_idx));
				intent.putExtras(data);
				startActivityForResult(intent, 0);
				menuAction = 0;
				isChooseMode = false;
				mYanked.clear();
				initalMenuItemState();
			}
			break;

		case R.id.options_menu_search:
			doSearch();
			break;

		case R.id.options_menu_viewby:
			showViewByDialog();
			break;

		case R.id.options_menu_sort:
			showSortDialog();
			break;

		// Reloads every storage tab so dot-files appear, then swaps the show and hide items.
		case R.id.options_menu_showdotfile:
			showDot = true;
			for(int i=1;i<frgList.size();i++){
				if(frgList.get(i).getClass().equals(
						FileFragment.class)){
					((FileFragment)frgList.get(i)).reflashData(frgRootList.get(i));
				}
			}
			menuEnable = true;
			initalMenuItemState();
			break;
		case R.id.options_menu_hidedotfile:
			showDot = false;
			for(int i=1;i<frgList.size();i++){
				if(frgList.get(i).getClass().equals(
						FileFragment.class)){
					((FileFragment)frgList.get(i)).reflashData(frgRootList.get(i));
				}
			}
			menuEnable = true;
			initalMenuItemState();
			break;
		case R.id.options_menu_exit:
			sendBroadcast(new Intent(ACTION_FORCE_STOP));
			break;		
		// Opens multi-select at the current tab's root and first visible position; the
		// FileFragment cast holds because this item is shown only in file view mode.
		case R.id.options_menu_select:
			Intent intent = new Intent(this, FilerListActivity.class);
			Bundle data = new Bundle();
			data.putString("_curDir", frgRootList.get(UIConfig.tab_idx));
			data.putInt("_mode", 0);
			data.putInt("_position", ((FileFragment)frgList.get(UIConfig.tab_idx)).getFirstItemPos());
			data.putString("_file", null);
			UIConfig.isRootCopyOrMove = true;
			intent.putExtras(data);
			startActivity(intent);
			break;	
		// Opens the system storage settings screen.
		case R.id.options_menu_storage:
			Intent storageSettingsIntent = new Intent(
					"android.settings.MEMORY_CARD_SETTINGS");
			startActivity(storageSettingsIntent);
			break;
		default:
			bResult = false;
			break;
		}

		return bResult;
	}
	
	/**
	 * Attach-file mode shows only cancel. Otherwise the category view hides the file actions; the
	 * file view shows sort, dot-file, select and view-by, and in copy, move, attach or compress
	 * mode swaps them for cancel, done and mkdir. Enabled state and action-view icons then follow
	 * menuEnable.
	 */
	private void initalMenuItemState() {
        if (menuAction == MENU_ATTACH_FILE) {
            configAttachMenu();
        } else {
            storageOption.setVisible(true);
            exitOption.setVisible(true);
            searchOption.setVisible(false);
            cancelOption.setVisible(false);
            doneOption.setVisible(false);
            mkdirOption.setVisible(false);
            viewByOption.setVisible(false);
            if (isSearchMode) {
                searchAction.setVisible(false);
            } else {
                searchAction.setVisible(true);
            }
            // Show proper menu items depending on if in "copy/move" mode or
            // not
            switch (viewMode) {
                case VIEW_MODE_CAT:
                    mkdirAction.setVisible(false);
                    sortOption.setVisible(false);
                    showDotOption.setVisible(false);
                    hideDotOption.setVisible(false);
                    multSelectOption.setVisible(false);
                    break;
                case VIEW_MODE_FILE:
                    sortOption.setVisible(true);
                    showDotOption.setVisible(!showDot);
                    hideDotOption.setVisible(showDot);
                    multSelectOption.setVisible(true);
                    viewByOption.setVisible(true);
                    if ((menuAction == MENU_ATTACH || menuAction == MENU_COPY
                            || menuAction == MENU_MOVE || menuAction == MENU_COMPRESS)) {
                        if (isChooseMode) {
                            storageOption.setVisible(false);
                            exitOption.setVisible(false);
                        }

                        // Attach and compress title the confirm item "done"; copy and move title
                        // it "paste".
                        if (menuAction == MENU_ATTACH || menuAction == MENU_COMPRESS) {
                            doneOption.setTitle(R.string.done);
                        } else {
                            doneOption.setTitle(R.string.paste);
                        }
                        multSelectOption.setVisible(false);
                        cancelOption.setVisible(true);
                        doneOption.setVisible(true);
                        mkdirAction.setVisible(false);
                        mkdirOption.setVisible(true);
                        searchAction.setVisible(false);
                    } else {
                        if (menuAction == MENU_ATTACH_FILE) {
                            multSelectOption.setVisible(false);
                        }
                        mkdirAction.setVisible(true);
                    }
                    break;
                default:
                    break;
            }
    
            for (MenuItem menu : menuList) {
                menu.setEnabled(menuEnable);
            }
            // Action views need their own icons; disabled ones use the separate greyed drawables.
            if(menuEnable){
    			UIConfig.setBindMenuItem(searchAction, R.drawable.ic_menu_search_holo_light,menuEnable);
    			UIConfig.setBindMenuItem(mkdirAction, R.drawable.ic_menu_newdirectory_holo_light,menuEnable);	
            }else{
    			UIConfig.setBindGreyMenuItem(searchAction, R.drawable.ic_menu_search_disabled,menuEnable);
    			UIConfig.setBindGreyMenuItem(mkdirAction, R.drawable.ic_menu_newdirectory_disabled,menuEnable);	
            }
		}
	}

	/**
	 * Leaves cancel as the only visible item, so in attach-file mode the user can only back out.
	 */
	private void configAttachMenu() {
		cancelOption.setVisible(true);
    	searchAction.setVisible(false);
    	mkdirAction.setVisible(false);
    	searchOption.setVisible(false);
    	doneOption.setVisible(false);
    	mkdirOption.setVisible(false);
    	sortOption.setVisible(false);
    	showDotOption.setVisible(false);
    	hideDotOption.setVisible(false);
    	multSelectOption.setVisible(false);

    	storageOption.setVisible(false);
    	exitOption.setVisible(false);
    	viewByOption.setVisible(false);
	}
	
    /**
     * Tab navigation with home, title and logo hidden, so the bar shows just the tabs and action
     * items.
     */
    private void initActionBar(){
		actionBar = getActionBar();	
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
	}
    
	/**
	 * Mkdir is skipped on tab 0, which has no directory to create in.
	 */
	private void actionItemClick(int itemId) {
		switch(itemId){
		case R.id.action_menu_mkdir:
			if (UIConfig.tab_idx != 0) {
				makeNewDirectory(frgRootList.get(UIConfig.tab_idx), (FileFragment)frgList.get(UIConfig.tab_idx));
			}
			break;
		case R.id.action_menu_search:
			doSearch();
			break;
		}
	}
	
	/**
	 * On the category tab the search is global and rooted at phone storage if present, else the SD
	 * card if mounted, else null; on a storage tab it is rooted at that tab's root and opens at
	 * its first visible item.
	 */
	private void doSearch() {
		int tab_idx = UIConfig.tab_idx;
		int showPos = 0;
		boolean searchGlobal = true;
		String extrDir = null;
		if (UIConfig.tab_idx == UIConfig.TAB_CAT_IDX) {
			if (StorageService.havePhoneStorage) {
				extrDir = StorageService.PHONE_PATH_TAG;
			} else if (StorageService.sdMounted) {
				extrDir = StorageService.SD_PATH_TAG;
			}
		} else {
			searchGlobal = false;
			showPos = ((FileFragment) frgList.get(UIConfig.tab_idx)).getFirstItemPos();
			extrDir = frgRootList.get(UIConfig.tab_idx);
		}
		Intent intent = new Intent(this, FilerListActivity.class);
		Bundle data = new Bundle();
		data.putString("_curDir", extrDir);
		data.putInt("_mode", 3);
		data.putInt("_position", showPos);
		data.putString("_file", extrDir);
		data.putBoolean("_req_filter", true);
		data.putBoolean("_global_search", searchGlobal);
		UIConfig.isRootCopyOrMove = true;
		intent.putExtras(data);
		startActivityForResult(intent, 0);
	}
	/**
	 * FragmentPagerAdapter : Layout content
	 * */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * initFragments is called here, so frgList is filled before the pager asks for getCount.
		 */
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			initFragments();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance from the static list instead of creating a new
			// fragment.
			return frgList.get(position);
		}

		@Override
		public int getCount() {
			return frgList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return frgList.get(position).getText();
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Tab 0 enables menus, resets curDir and rescans media sizes; other tabs disable menus only
	 * for an unmounted SD card and take curDir from rootPaths[position - 1], e.g. tab 2 uses
	 * rootPaths[1].
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.d(TAG, "onTabSelected index:" + tab.getPosition());
		mViewPager.setCurrentItem(tab.getPosition());
		UIConfig.tab_idx = tab.getPosition();
		// isCreate guards both menu updates and the rescan broadcast, since onCreate already
		// selects a tab before the menu exists.
		if (tab.getPosition() == 0) {
			viewMode = VIEW_MODE_CAT;
			menuEnable = true;
			if(isCreate){
				initalMenuItemState();
			}
			curDir = rootUsbName;
			if(isCreate){
				sendBroadcast(new Intent(ACTION_MEDIACATE_RESCAN));
			}
		} else {
			viewMode = VIEW_MODE_FILE;
			if(UIConfig.tab_idx == sdcardFragIdx && !StorageService.sdMounted) {
				menuEnable = false;
			}else{
				menuEnable = true;
			}
			if(isCreate){
				initalMenuItemState();
			}
			curDir = StorageService.rootPaths.get(tab.getPosition() - 1).getRootPath();
			UIConfig.globalCurDir = curDir;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	/**
	 * Index 1 of the stack trace is the caller, because index 0 is this method itself.
	 */
	public static String getLineInfo() {
		StackTraceElement ste = new Throwable().getStackTrace()[1];
		return ste.getFileName() + ": Line " + ste.getLineNumber();
	}

	public static String getCurrentDir() {
		return UIConfig.globalCurDir;
	}

	/**
	 * Sets sdMounted from the action, then refreshes category sizes, toggles the SD fragment
	 * (which fires its enable listener) and broadcasts ACTION_SDCARD_MOUNTED_CHANGE.
	 */
	private BroadcastReceiver mountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "mountReceiver received : " + intent.getAction());
			String action = intent.getAction();
			// Closes any open context menu before the storage it refers to changes.
			FilerActivity.this.closeContextMenu();
			if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
					|| action.equals(Intent.ACTION_MEDIA_REMOVED)) {
				// sd卡被拔出
				StorageService.sdMounted = false;
				
			} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				// sd安装
				StorageService.sdMounted = true;
			}
			catFrag.reflashSize();
			frgList.get(sdcardFragIdx).setEnable(StorageService.sdMounted);
			Intent ret = new Intent();
			ret.setAction(ACTION_SDCARD_MOUNTED_CHANGE);
			sendBroadcast(ret);
		}
	};
	
    /**
     * Updates otgMounted, re-reads storage state, adds or removes the USB tab, then returns to tab
     * 0 because tab indices may have shifted.
     */
    private BroadcastReceiver usbsdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FilerActivity.this.closeContextMenu();
			if(intent != null){
				String otgAction = intent.getAction();
				Log.d(TAG, "usbsdReceiver received : " + otgAction);
				if(otgAction != null){
					if (otgAction.equals(ACTION_OTG_MOUNTED_SUCCESS)){
						StorageService.otgMounted = true;
					}else if(otgAction.equals(ACTION_OTG_UNMOUNTED_SUCCESS)){
						StorageService.otgMounted = false;
					}
					// Must run before addOtgFrag, which takes the new device from the last entry
					// of rootPaths.
					StorageService.initZTEStorageState(FilerActivity.this);
					if (otgAction.equals(ACTION_OTG_MOUNTED_SUCCESS)){
						addOtgFrag();
					}else if(otgAction.equals(ACTION_OTG_UNMOUNTED_SUCCESS)){
						removeOtgFrag();
					}
					UIConfig.tab_idx = 0;
					actionBar.setSelectedNavigationItem(UIConfig.tab_idx);
					frgList.get(sdcardFragIdx).setEnable(StorageService.sdMounted);
					Intent ret = new Intent();
					ret.setAction(ACTION_SDCARD_MOUNTED_CHANGE);
					sendBroadcast(ret);
				}
			}
		}
	};
	
    /**
     * Updates the category fragment's counts; EXTR_CATE_SIZE defaults to -1, so a change broadcast
     * without a size counts as one item fewer.
     */
    private BroadcastReceiver categoryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_CATE_CHANGE)) {
				int cat = intent.getIntExtra(EXTR_CATE_ID, 0);
				int size = intent.getIntExtra(EXTR_CATE_SIZE, -1);
				if (size == -1) {
					catFrag.setCatLessOne(cat);
				} else if (size == -2) {
					catFrag.setCatAddOne(cat);
				} else {
					catFrag.setCatSize(cat, size);
				}
			} else if (action.equals(ACTION_MEDIACATE_RESCAN)) {
				catFrag.loadMediaSize();
			} else if (action.equals(ACTION_RESCATE_QUERY)) {
				catFrag.loadResSize();
			} else if (action.equals(ACTION_CATEGORY_RESET)) {
				catFrag.reflashSize();
			}
		}
	};
	

 	/**
 	 * Sets globalStopFlag first; ACTION_FORCE_FINISH only finishes, while any other action, i.e.
 	 * ACTION_FORCE_STOP, also kills the app's process.
 	 */
 	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UIConfig.globalStopFlag = true;
			if(intent.getAction().equals(ACTION_FORCE_FINISH)){
				finish();
			}else{
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}	
		}
	};
	
	/**
	 * All extras of the received broadcast are copied into the intent that starts DownLoadAlert.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("talletia.com.cn.filer.download.settings")){
				Intent downloadIntent = new Intent(FilerActivity.this, DownLoadAlert.class);
				downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION 
						|Intent.FLAG_ACTIVITY_NEW_TASK);
				downloadIntent.putExtras(intent);
				FilerActivity.this.startActivity(downloadIntent);
			}	
		}
	};
	
	/**
	 * Proposes the hint name H, or the first unused "H (1)", "H (2)" and so on below
	 * createNewDirLayer; if H and H (1) exist it offers H (2). The dialog's own exists check
	 * catches a proposal that is still taken.
	 */
	public void makeNewDirectory(String curPath, final FileFragment frg) {
		Log.d(TAG, "prepare make new dir in " + curPath);
		String name = getString(R.string.dialog_mkdir_hint);
		File newDir = new File(new File(curPath), name);
		int i = 1;
		/*
		 * if Directory has den created, change new Directory name
		 */
		while (i < createNewDirLayer && newDir.exists()) {
			name = getString(R.string.dialog_mkdir_hint) + " (" + String.valueOf(i) + ")";
			newDir = new File(curPath, name);
			i++;
		}
		Log.d(TAG, "new dir name 1 " + newDir.getName());
		AlertInput ai = new AlertInput(this, R.string.dialog_mkdir_title,
				getString(R.string.dialog_mkdir_splash), name);
		ai.setOnCompleteListener(new AlertInput.OnCompleteListener() {
			@Override
			public boolean onComplete(String value) {
				// Returns true only after a creation attempt; empty, invalid or existing names
				// show a toast and return false.
				boolean result = false;
				Log.d(TAG, "new dir input name 1 " + value);
				if (value == null || value.trim().length() == 0) {
					String msg = getString(R.string.filename_empty, value);
					Toast.makeText(FilerActivity.this, msg, Toast.LENGTH_LONG).show();
					Log.d(TAG, "new dir empty ");
				} else {
					String newName = value;
					newName = Filer.deleteDotAndSpaces(newName);
					newName.trim();
					File f = new File(new File(curPath), newName);
					boolean validFilename = Filer.isValidFilename(newName);
					if (!validFilename) {
						String msg = getString(R.string.filename_invalid, newName);
						Toast.makeText(FilerActivity.this, msg, Toast.LENGTH_LONG).show();
						Log.d(TAG, "new dir invalidFilename " + newName);
					} else if (f.exists()) {
						String msg = getString(R.string.file_exists, newName);
						Toast.makeText(FilerActivity.this, msg, Toast.LENGTH_LONG).show();
						Log.d(TAG, "new dir exists " + newName);
					} else {
						String msg;
						// A failed mkdir is reported with the sdcard_full message; the fragment is
						// still reloaded, pointed at the new path.
						if (f.mkdir()) {
							String value_msg = "\"" + newName + "\"";
							msg = getString(R.string.directory_created, value_msg);
						} else {
							Log.e(TAG, "make dir error : " + f.getAbsolutePath());
							msg = getString(R.string.sdcard_full);
						}
						Log.d(TAG, "new dir make msg:" + msg);
						Toast.makeText(FilerActivity.this, msg, Toast.LENGTH_LONG).show();
						if (frg != null) {
							frg.reflashData(curPath, f.getAbsolutePath());
						}
						result = true;
					}
				}
				return result;
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "new dir calcel");
			}
		});
	}

	/**
	 * The chosen index goes to MyHandler as arg1, which stores it in SORT_RECORD and re-sorts
	 * every storage tab.
	 */
	private void showSortDialog() {
		CharSequence[] items = new CharSequence[] {
			getResources().getString(R.string.sort_by_name),
			getResources().getString(R.string.sort_by_size),
			getResources().getString(R.string.sort_by_type),
			getResources().getString(R.string.sort_by_modify) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.order));
		builder.setSingleChoiceItems(items, SORT_RECORD, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				Message msg = mHandler.obtainMessage(MSG_SHOW_SORT_DIALOG);
				msg.arg1 = item;
				mHandler.sendMessage(msg);
				dialog.dismiss();
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Item 0 is list and 1 is icon; only a real change clears the thumbnail cache and posts
	 * MSG_VIEWBY_CHANGE to redraw every storage tab.
	 */
	private void showViewByDialog() {
		CharSequence[] items = new CharSequence[] { 
				getResources().getString(R.string.view_by_list),
				getResources().getString(R.string.view_by_icon)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int selectItem = (UIConfig.isShowList ? 0 : 1);
		builder.setTitle(getResources().getString(R.string.viewby));
		builder.setSingleChoiceItems(items, selectItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item != selectItem) {
					ThumbnailLoader.INSTANCE.clearCache();
					UIConfig.isShowList = (item == 0);
					Message msg = mHandler.obtainMessage(MSG_VIEWBY_CHANGE);
					mHandler.sendMessage(msg);
				}
				dialog.dismiss();
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Created in onCreate, so it runs messages on the main thread where the fragments can be
	 * updated.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_SORT_DIALOG:
				int arg1 = msg.arg1;
				FilerActivity.SORT_RECORD = arg1;
				for(int i=1;i<frgList.size();i++){
					if(frgList.get(i).getClass().equals(
							FileFragment.class)){
						((FileFragment)frgList.get(i)).selectSort(FilerActivity.SORT_RECORD);
					}
				}
				break;
			case MSG_VIEWBY_CHANGE:
				for(int i=1;i<frgList.size();i++){
					if(frgList.get(i).getClass().equals(
							FileFragment.class)){
						((FileFragment)frgList.get(i)).changeView();
					}
				}
				break;
			}
		}
	}
	
    /**
     * Takes the device added last by initStorageState; usbFragIdx equals the rootPaths size
     * because tab index is list index plus one, e.g. [phone, sd, usb] gives tab 3.
     */
    private void addOtgFrag(){
    	StorageItem item = StorageService.rootPaths.get(StorageService.rootPaths.size() - 1);
		FileFragment frg = new FileFragment();
		frg.setEnable(true);
		frg.setText(item.getDesc());
		frg.setCurDir(item.getRootPath());
		frgRootList.add(item.getRootPath());
		frgList.add(frg);
		usbFragIdx = StorageService.rootPaths.size();
		UIConfig.TAB_USB_IDX = usbFragIdx;
	  	// The adapter is notified before the tab is added, so its count already includes the new
	  	// page used for the title.
	  	mSectionsPagerAdapter.notifyDataSetChanged();
		actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(mSectionsPagerAdapter.getCount() - 1))
		.setTabListener(this));
		catFrag.reflashSize();
    }
    
    /**
     * Removes the same index from both lists and the action bar; any exception, such as an
     * out-of-range index, is caught, and the adapter is notified in either case.
     */
    private void removeOtgFrag(){
    	try{
    		frgRootList.remove(usbFragIdx);
    		frgList.remove(usbFragIdx);
    		actionBar.removeTabAt(usbFragIdx);
    		
    	}catch(Exception e){
    		
    	}
	  	mSectionsPagerAdapter.notifyDataSetChanged();		
    }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly, then the default handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fragments start activities through here so results arrive in this activity's
	 * onActivityResult.
	 */
	@Override
	public void parentStartActivity(Intent intent, int requestCode) {
		this.startActivityForResult(intent, requestCode);
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
		// An OTG directory request is honored the first time the window gains focus while a device
		// is mounted; clearing the flag keeps it from repeating.
		if (hasFocus && bOtgDirectory && StorageService.otgMounted) {
			UIConfig.tab_idx = usbFragIdx;
			initTabIdx = UIConfig.tab_idx;
			bOtgDirectory = false;
			actionBar.setSelectedNavigationItem(initTabIdx);
		}
		super.onWindowFocusChanged(hasFocus);
    }


}
