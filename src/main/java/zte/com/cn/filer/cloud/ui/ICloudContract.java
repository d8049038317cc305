/*
 * Groups the view and presenter contracts for the cloud screens. IView and IPresenter serve
 * CloudFileListActivity, CloudFragmentIPresenter offers the same operations for CloudFragment, and
 * ICloudBinView with ICloudBinPresenter serve CloudBinActivity's trash listing. Views get results
 * through completed and failed callbacks; failures carry either an error code with a message or an
 * android Message. Most presenter methods take the screen as an argument instead of holding it, so
 * the screen that passes itself in is the one acted on. Every presenter inherits start and stop
 * from IBasePresenter.
 */
package zte.com.cn.filer.cloud.ui;

import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;

import java.util.ArrayList;

import zte.com.cn.filer.CloudFragment;
import zte.com.cn.filer.cloud.moudles.bean.LoadCloudThumbNailMsgBean;

public interface ICloudContract {

    /**
     * Implemented by the file list screen. Each completed and failed pair reports the outcome of
     * one operation started through IPresenter.
     */
    interface IView extends IBaseView<IPresenter> {
        void makeCloudDirCompleted(FileInfoRes r);

        void makeCloudDirFailed(Message msg);

        void uploadFilesCompleted(FileTransferTask task);

        void uploadFilesFailed(Message msg);

        /**
         * remoteDir names the directory the listing in listInfoRes belongs to.
         */
        void queryRemoteFilesCompleted(ListInfoRes listInfoRes, String remoteDir);

        void queryRemoteFileFailed(int errorCode, String msg);

        void loadCloudThumbNailCompleted(LoadCloudThumbNailMsgBean bean);

        void reSendToUIHandler(Message msg);

        void startUploadingFiles();

        void doOpenLocalFile();
    }

    interface IPresenter extends IBasePresenter {

        void makeCloudDir(String cloudPath);

        /**
         * Uploads take local path strings, while downloads take FileInfo entries.
         */
        void uploadFiles(ArrayList<String> srcPaths);

        void queryRemoteFiles(CloudFileListActivity activityObj, String dstPath, String fileType);

        void openFile(CloudFileListActivity activityObj, FileInfo fileInfo);

        void loadThumbNail(String cloudThumbnailPath, ImageView imageView);

        void checkAdapterItemCheckbokStatus(CloudFileListActivity activityObj);

        Boolean openLocalFile(CloudFileListActivity activityObj);

        /**
         * Arguments mirror AdapterView.OnItemLongClickListener plus the screen, and the result
         * reports whether the long click was consumed.
         */
        boolean onItemLongClick(CloudFileListActivity activityObj, AdapterView<?> adapterView, View view, int position, long id);

        void changeScrollPathTip(String path, boolean show, CloudFileListActivity activityObj);

        void refresh(CloudFileListActivity activityObj);

        void changeView(View view, CloudFileListActivity activityObj);

        void handleException(int errorCode, String msg, CloudFileListActivity activityObj);

        void anylysisIntentInfo(CloudFileListActivity activityObj);

        void backToParentPath(CloudFileListActivity activityObj);

        void updateMenu(CloudFileListActivity activityObj);

        boolean isAllAdapterItemSelected(CloudFileListActivity activityObj);

        Boolean onMenuItemClick(CloudFileListActivity activityObj, MenuItem item);

        void donwloadFiles(ArrayList<FileInfo> fileInfos);

        void openTransferPages(CloudFileListActivity activityObj);

        void openDirectory(String path, CloudFileListActivity activityObj);
    }

    /**
     * Has the same twenty methods as IPresenter, with CloudFragment in place of
     * CloudFileListActivity.
     */
    interface CloudFragmentIPresenter extends IBasePresenter {

        void makeCloudDir(String cloudPath);

        void uploadFiles(ArrayList<String> srcPaths);

        void queryRemoteFiles(CloudFragment activityObj, String dstPath, String fileType);

        void openFile(CloudFragment activityObj, FileInfo fileInfo);

        /**
         * CloudFragmentAdapter calls this for image and video rows, passing an ImageView already
         * tagged with the file path.
         */
        void loadThumbNail(String cloudThumbnailPath, ImageView imageView);

        void checkAdapterItemCheckbokStatus(CloudFragment activityObj);

        Boolean openLocalFile(CloudFragment activityObj);

        boolean onItemLongClick(CloudFragment activityObj, AdapterView<?> adapterView, View view, int position, long id);

        void changeScrollPathTip(String path, boolean show, CloudFragment activityObj);

        void refresh(CloudFragment activityObj);

        void changeView(View view, CloudFragment activityObj);

        void handleException(int errorCode, String msg, CloudFragment activityObj);

        void anylysisIntentInfo(CloudFragment activityObj);

        void backToParentPath(CloudFragment activityObj);

        void updateMenu(CloudFragment activityObj);

        boolean isAllAdapterItemSelected(CloudFragment activityObj);

        Boolean onMenuItemClick(CloudFragment activityObj, MenuItem item);

        void donwloadFiles(ArrayList<FileInfo> fileInfos);

        void openTransferPages(CloudFragment activityObj);

        void openDirectory(String path, CloudFragment activityObj);
    }

    /**
     * Trash view. It receives listing results and failures the same way IView does.
     */
    interface ICloudBinView extends IBaseView<IPresenter> {

        void queryTrashFilesCompleted(RecyclebinListInfoRes listInfoRes, String strPath);

        void queryTrashFileFailed(int errorCode, String msg);

        void reSendToUIHandler(Message msg);
    }

    /**
     * Trash presenter for CloudBinActivity: queries and restores entries by path, refreshes, and
     * loads thumbnails like the other presenters.
     */
    interface ICloudBinPresenter extends IBasePresenter {

        void restoreFile(CloudBinActivity activityObj, ArrayList<String> srcPaths);

        void queryTrashFiles(CloudBinActivity activityObj, String trashIdPath);

        void loadThumbNail(String cloudThumbnailPath, ImageView imageView);

        void changeView(View view, CloudBinActivity activityObj);

        void handleException(int errorCode, String msg, CloudBinActivity activityObj);

        void refresh(CloudBinActivity activityObj);
    }
}
