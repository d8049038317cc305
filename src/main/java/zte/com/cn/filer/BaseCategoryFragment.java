/*
 * Provides the shared base for one category page: a RecyclerView adapter, an empty-state view and
 * a loading view. Subclasses supply loadData, the layout manager and the view hooks. getDataTask
 * hands a loadDataTask to the DataLoader singleton. The task's run method queries DRM files and
 * favourites, calls loadData, then posts to a Handler created when the task was built. That
 * Handler adds the rows to the adapter, refreshes the activity's menu and hides the loading view.
 * Selection toggles and select-all go through the adapter and are reported to the hosting
 * activity. getTitleFromPath turns storage roots and known folders into localized titles plus sort
 * keys stored in each row's map.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zte.com.cn.filer.AlertDialog.TaskAlertDialog;
import zte.com.cn.filer.DB.FileMgrDBHelper;
import zte.com.cn.filer.utils.OmaDrmUtil;

public class BaseCategoryFragment extends Fragment {
    private static final String TAG = "BaseCategoryFragment";
    private static final String DOWNLOAD = "/download";
    private static final String BLUETOOTH = "/bluetooth";
    private static final String WEIXIN_PIC_DIR = "/pictures/weixin";
    private static final String WECHAT_PIC_DIR = "/pictures/wechat";
    private static final String QQ_PIC_DIR = "/tencent/qq_images";
    private static final String CAMERA = "/dcim/camera";
    private static final String SCREENSHOTS = "/pictures/screenshots";
    private static final String SCREENRECORDER = "/pictures/screen recorder";

    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final int VIDEO_FOLDER_FRAGMENT = 1;
    public static final int VIDEO_FRAGMENT = 2;
    public static final int ALBUM_FRAGMENT = 3;
    public static final int PICTURE_FRAGMENT = 4;
    /**
     * Number of rows beyond each visible edge that updateSelectionData also rebinds, so rows just
     * off screen show the new check state when scrolled in.
     */
    private static final int EXTRA_UPDATE_COUNT = 24;
    /**
     * Defaults to VIDEO_FRAGMENT when the arguments carry no FRAGMENT_TYPE.
     */
    public int mType = VIDEO_FRAGMENT;

    public Context mContext;
    public View mView;
    protected RecyclerView.LayoutManager mLayoutManger;
    public BaseCategoryAdapter mBaseCategoryAdapter;
    public BaseActivity mActivity;
    public LinearLayout mNoFileLayout;
    public LinearLayout mLoading;
    private Cursor mCursor;
    /**
     * False while a load is in flight and true once its rows reach the adapter; both the delayed
     * loading indicator and onViewCreated read it.
     */
    private boolean mIsLoaded = false;
    /**
     * Set in onDestroy so that a load finishing afterwards does not touch the destroyed views.
     */
    private boolean mIsDestroyed = false;

    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (BaseActivity) getActivity();
        mContext = getActivity().getApplicationContext();
        Bundle bundle = getArguments();
        if (null != bundle) {
            mType = bundle.getInt(FRAGMENT_TYPE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity starts the loads in onResume, before its pager builds the pages' views. A
        // load that already ended found no adapter, so the new view loads again.
        if (mIsLoaded) {
            getDataTask();
        }
    }

    public BaseCategoryAdapter getAdapter() {
        return mBaseCategoryAdapter;
    }

    public LinearLayout getNoFileLayout () {
        return mNoFileLayout;
    }

    @Override
    public void onDestroy() {
        mIsDestroyed = true;
        // Drops the pending delayed loading-indicator runnable posted by getDataTask.
        mHandler.removeCallbacksAndMessages(null);
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        // Clears the loader singleton, which other pages may also be using.
        DataLoader.getInstance().clear();
        TaskAlertDialog.getInstance().release();
        super.onDestroy();
    }

    public void setLoading(boolean isVisibility) {
        // Before the view exists there is nothing to show or hide, so the call is ignored.
        if (null == mNoFileLayout) {
            return;
        }
        if (mLoading != null) {
            mLoading.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        }
        if (isVisibility) {
            mNoFileLayout.setVisibility(View.GONE);
        } else if (mBaseCategoryAdapter.getItemCount() > 0) {
            mNoFileLayout.setVisibility(View.GONE);
        } else {
            mNoFileLayout.setVisibility(View.VISIBLE);
            if (mActivity != null) {
                mActivity.updateNoFileLayout();
            }
        }
    }

    public void updateOrientationConfig(float down) {

    }

    public void updateLayout(int height) {

    }

    public void updateSelectedMode(boolean mode) {

    }

    public void handleSelect(View view, int position) {
        // Tapping a path that is already selected deselects it, and any other tap selects it. A
        // null path changes nothing but still refreshes the activity's action-mode state.
        List<String> selectList = mBaseCategoryAdapter.getSelectList();
        String path = mBaseCategoryAdapter.getPath(position);
        if (path != null) {
            if (selectList != null && selectList.contains(path)) {

                mBaseCategoryAdapter.removeSelectItem(path);
                mBaseCategoryAdapter.setCheckBoxVisibility(view, false);
            } else {

                mBaseCategoryAdapter.addSelectItem(path);
                mBaseCategoryAdapter.setCheckBoxVisibility(view, true);

            }
        }
        if (mActivity != null) {
            mActivity.updateUploadModeButton(mBaseCategoryAdapter.getSelectListSize());
            mActivity.updateActionModeTitle();
            mActivity.updateActionModeMenu();
        }
    }

    public void markAllPath() {
        if (mBaseCategoryAdapter == null) {
            return;
        }
        // Select-all works as a toggle: when every row is already selected, it clears the
        // selection instead.
        if (mBaseCategoryAdapter.getSelectListSize() == mBaseCategoryAdapter.getItemCount()) {
            mBaseCategoryAdapter.clearSelectList();
            if (mActivity != null) {
                mActivity.updateUploadModeButton(mBaseCategoryAdapter.getSelectListSize());
                mActivity.updateActionModeTitle();
                mActivity.updateActionModeMenu();
            }
            updateSelectionData(false);
        } else {

            List<Map<String, ?>> list = mBaseCategoryAdapter.getData();
            for (Map<String, ?> map : list) {
                if (map == null) {
                    continue;
                }
                String path = (String) map.get("path");
                // Album and video folder lists select the containing folder
                if (mType == ALBUM_FRAGMENT || mType == VIDEO_FOLDER_FRAGMENT) {
                    // For example, a row at /a/b/c.jpg adds /a/b.
                    String parentPath = new File(path).getParent();
                    mBaseCategoryAdapter.addSelectItem(parentPath);
                } else {
                    mBaseCategoryAdapter.addSelectItem(path);
                }
            }

            if (mActivity != null) {
                mActivity.updateUploadModeButton(mBaseCategoryAdapter.getSelectListSize());
                mActivity.updateActionModeTitle();
                mActivity.updateActionModeMenu();
            }
            // Hides the loading view and then sets the no-file view by item count.
            setLoading(false);
            updateSelectionData(true);
        }
    }

    public void addData(List<Map<String, ?>> data) {
        if (null == mBaseCategoryAdapter) {
            Log.d(TAG, "null == mBaseCategoryAdapter");
            return;
        }
        mBaseCategoryAdapter.addData(data);
        updateNoFileLayout();
    }

    public void updateNoFileLayout() {
        // Needs both the adapter and mNoFileLayout to be set, because neither is null-checked
        // here.
        if (mBaseCategoryAdapter.getItemCount() > 0) {
            mNoFileLayout.setVisibility(View.GONE);
        } else {
            mNoFileLayout.setVisibility(View.VISIBLE);
            if (mActivity != null) {
                mActivity.updateNoFileLayout();
                mActivity.playNoFileLayoutAnimation();
            }
        }
    }

    public void clearSelectedPath() {
        if (mBaseCategoryAdapter != null) {
            mBaseCategoryAdapter.clearSelectList();
            mBaseCategoryAdapter.setSelectMode(false);
        }
        updateSelectionData(false);
        updateSelectedMode(false);
    }

    protected void showFastScroll() {

    }

    /**
     * Rebinds only the rows near the screen, using isSelect as the payload, instead of the whole
     * list.
     */
    public void updateSelectionData(boolean isSelect) {
        if (mLayoutManger == null) {
            Log.i(TAG, "updateSelectionData mLayoutManger = null return");
            return;
        }
        int first = 0;
        if (mLayoutManger instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = ((StaggeredGridLayoutManager) mLayoutManger).findFirstVisibleItemPositions(null);
            // For a staggered grid, only the first span's positions are used.
            first = lastPositions[0];
        } else {
            first = ((GridLayoutManager) mLayoutManger).findFirstVisibleItemPosition();
        }
        // For example, with visible rows 30 to 40 and 100 items, this gives start 6 and end 64, so
        // 58 rows are notified. With first visible row 10, start clamps to 0.
        first = first - EXTRA_UPDATE_COUNT;
        int end = 0;
        if (mLayoutManger instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = ((StaggeredGridLayoutManager) mLayoutManger).findLastCompletelyVisibleItemPositions(null);
            end = lastPositions[0];
        } else {
            end = ((GridLayoutManager) mLayoutManger).findLastVisibleItemPosition();
        }
        end = end + EXTRA_UPDATE_COUNT;
        int itemCount = mBaseCategoryAdapter.getItemCount();
        int start = first >= 0 ? first : 0;
        end = end > itemCount ? itemCount : end;
        int position = end - start;

        Log.w(TAG, "updateCurrentAllItemsSelectStatus, first:" + start + ", end:" + end + ", count:" + position);
        mBaseCategoryAdapter.notifyItemRangeChanged(start, position, isSelect);
    }

    public void getDataTask() {
        // The flag is cleared before the delayed check is posted, so the check sees this load as
        // unfinished.
        mIsLoaded = false;
        // Only show the loading view if loading takes noticeably long
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsLoaded) {
                    setLoading(true);
                }
            }
        }, 130L);

        DataLoader.getInstance().addExecuteTask(new BaseCategoryFragment.loadDataTask());
    }

    /**
     * Hook for subclasses. Here it returns an empty list, so the page shows its empty state.
     */
    public List<Map<String, ?>> loadData() {
        return new ArrayList<Map<String, ?>>();
    }

    private class loadDataTask implements Runnable {
        FileMgrDBHelper mFmDbh = FileMgrDBHelper.getInstance();
        public List<Map<String, ?>> pathList = new ArrayList<Map<String, ?>>();
        /**
         * Built when the task is created, so the Handler binds to the looper of the thread that
         * called getDataTask. handleMessage therefore runs there, not on the thread that runs the
         * task.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A load that finishes after onDestroy is dropped here.
                if (mIsDestroyed) {
                    return;
                }
                addData(pathList);
                if (mActivity != null) {
                    mActivity.invalidateOptionsMenu();
                    if (null != mBaseCategoryAdapter) {
                        mBaseCategoryAdapter.setFavCornerList(mActivity.mFavCornerList);
                    }
                }
                showFastScroll();
                mIsLoaded = true;
                setLoading(false);
            }
        };

        @Override
        public void run() {
            if (OmaDrmUtil.getInstance() != null) {
                OmaDrmUtil.getInstance().getDrmFiles();
            }
            if (mFmDbh != null) {
                // Writes the favourites list on the task's thread; handleMessage later reads it
                // and passes it to the adapter.
                mActivity.mFavCornerList = mFmDbh.queryFav(mActivity.getApplicationContext(),
                        DataService.ViewType.VIEW_FAV);
            }
            // Replaced only after the other queries have finished, and the message is sent
            // afterwards, so the handler sees the complete result.
            pathList = loadData();
            Message message = handler.obtainMessage();
            handler.sendMessage(message);
        }
    }

    /**
     * Returns the display name and fills the row map's "title" and "title_order" keys. A null path
     * leaves the map untouched and returns null.
     */
    protected String getTitleFromPath(String path, String title, Map<String, Object> map) {

        String sdPath = StorageDevice.getSDPath();
        String phonePath = StorageDevice.getPhonePath();
        String otgPath = StorageDevice.getOTGPath();
        String dualPath = StorageDevice.getDualPath();
        // SD card and phone storage match by prefix and the SD card is checked first. OTG and dual
        // drive match only their exact root path.
        if (path != null) {
            if (sdPath != null && path.startsWith(sdPath)) {
                path = getLocalizedName(path, sdPath,
                        FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.name_sd), 1, map);
            } else if (phonePath != null && path.startsWith(phonePath)) {
                path = getLocalizedName(path, phonePath,
                        FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.name_phone), 0, map);
            } else if (otgPath != null && path.equals(otgPath)) {
                path = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.name_otg);
                map.put("title", path);
                map.put("title_order", path.toLowerCase());
            }
            else if (dualPath != null && path.equals(dualPath)) {
                path = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.dual_drive);
                map.put("title", path);
                map.put("title_order", path.toLowerCase());
            }
            else {
                // Any other path keeps the given title but sorts by the lowercased path.
                map.put("title", title);
                map.put("title_order", path.toLowerCase());
            }
        }
        return path;
    }

    private String getLocalizedName(String path, String storage, String defaultName, int addWeight, Map<String, Object> map) {
        int nameWeight = -1;
        // fileName keeps its case; only the storage-relative subPath is lowercased for matching
        // the folder constants.
        String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
        String subPath = path.replace(storage, "").toLowerCase();
        String localName = defaultName;
        // The storage root itself keeps defaultName with no weight.
        if (!path.equals(storage)) {
            if (CAMERA.equals(subPath)) {
                // addWeight is 0 for phone storage and 1 for the SD card, so the same folder gets
                // a different weight on each.
                nameWeight = addWeight + 0;
                localName = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.folder_camera);
            } else if (DOWNLOAD.equals(subPath)) {
                nameWeight = addWeight + 10;
                localName = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.download_download);
            } else if (SCREENSHOTS.equals(subPath)) {
                nameWeight = addWeight + 2;
                // The type is reread from the arguments, so the screenshot label follows the
                // fragment type even when mType was not yet set.
                Bundle bundle = getArguments();
                if (null != bundle) {
                    mType = bundle.getInt(FRAGMENT_TYPE);
                }
                localName = mType == ALBUM_FRAGMENT ?
                        FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.folder_screenshot) :
                        FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.folder_screen_recording);
            } else if (BLUETOOTH.equals(subPath)) {
                nameWeight = addWeight + 10;
                localName = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.download_bluetooth);
            } else if (WEIXIN_PIC_DIR.equals(subPath)) {
                nameWeight = addWeight + 4;
                localName = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.download_wechat);
            } else if (WECHAT_PIC_DIR.equals(subPath)) {
                nameWeight = addWeight + 6;
                localName = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.download_wechat);
            } else if (QQ_PIC_DIR.equals(subPath)) {
                nameWeight = addWeight + 8;
                localName = FileMgrAppImpl.getApplication().getAndroidContext().getString(R.string.download_qq);
            } else {
                localName = fileName;
            }
        }
        map.put("title", localName);
        // Known folders sort first, ordered by their weight
        if (nameWeight >= 0) {
            // Weighted folders get a key made of a leading space, the weight and the folder name.
            // For example, the phone camera folder gets " 0camera" and the SD card one gets "
            // 1camera", and a space sorts before any letter.
            map.put("title_order", (" " + nameWeight + fileName).toLowerCase());
        } else {
            map.put("title_order", localName.toLowerCase());
        }
        return localName;
    }
}
