/*
 * Connects the cloud recycle-bin screen to the event bus, turning user actions into bus messages
 * and routing bus results back to the view. start creates a CloudOptSubscriber and sends it on the
 * bus, and stop sends that same subscriber and then the presenter itself, so stop relies on start
 * having run first. Delete, restore and query each send one message; their completed or failed
 * events come back through onEvent. Several methods work directly on fields of CloudBinActivity
 * (selection lists, paging fields, the shown view), and changeView and refresh act only on the
 * main thread.
 */
package zte.com.cn.filer.cloud.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;

import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.LoadingDialog;

import java.util.ArrayList;

import zte.com.cn.filer.R;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.cloud.eventbus.BaseUIPresenter;
import zte.com.cn.filer.cloud.eventbus.IEventBusContract;
import zte.com.cn.filer.cloud.moudles.bean.LoadCloudThumbNailMsgBean;
import zte.com.cn.filer.cloud.utils.CloudOptSubscriber;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class CloudBinPresenter extends BaseUIPresenter
        implements ICloudContract.ICloudBinPresenter {
    /**
     * Set only by start and read by stop; it stays null if start returned early for lack of a bus.
     */
    private CloudOptSubscriber mCloudOptSubscriber;

    private ICloudContract.ICloudBinView mUIOperation;

    CloudBinPresenter(ICloudContract.ICloudBinView uiOperation,
            IEventBusContract.IPublisher publisher) {
        super(publisher);
        mUIOperation = uiOperation;
    }

    @Override
    public void onEvent(Message event) {
        switch (event.what) {
            case EventCodeContract.MOUDLE_CLOUD_DELETE_FILE_COMPLETED:
            case EventCodeContract.MOUDLE_CLOUD_DELETE_FILE_FAILED:
            case EventCodeContract.MOUDLE_CLOUD_RESTORE_FILES_COMPLETED:
            case EventCodeContract.MOUDLE_CLOUD_RESTORE_FILES_FAILED:
                // Delete and restore results go to the view's handler unchanged, so the activity
                // decides how to react to success or failure.
                mUIOperation.reSendToUIHandler(event);
                break;
            case EventCodeContract.MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_COMPLETED:
                // A result is forwarded only when its payload is a RecyclebinListInfoRes; the
                // marker is read back from the "marker" key that queryTrashFiles writes.
                if (event.obj != null && (event.obj instanceof RecyclebinListInfoRes)) {
                    String marker = event.getData().getString("marker");
                    mUIOperation.queryTrashFilesCompleted((RecyclebinListInfoRes) event.obj,
                            marker);
                }
                break;
            case EventCodeContract.MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES_FAILED:
                // The failure code comes from arg1 and the message from obj, which is cast to
                // String.
                mUIOperation.queryTrashFileFailed(event.arg1, (String) event.obj);
                break;
            default:
                super.onEvent(event);
                break;
        }
    }

    @Override
    public void start() {
        if (getEventBus() == null) {
            return;
        }
        mCloudOptSubscriber = new CloudOptSubscriber("cloudOptSubscriber",
                5,
                getEventBus());
        // The new subscriber travels as obj with what set to 1.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = mCloudOptSubscriber;
        getEventBus().sendEvent(msg, 0);
    }

    @Override
    public void stop() {
        if (getEventBus() == null) {
            return;
        }

        // Both messages use what 2: the first carries the subscriber created by start, the second
        // this presenter.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = mCloudOptSubscriber;
        getEventBus().sendEvent(msg, 0);

        Message msg2 = Message.obtain();
        msg2.what = 2;
        msg2.obj = this;
        getEventBus().sendEvent(msg2, 0);
    }

    @Override
    public void handleException(int type, String message,
            CloudBinActivity cloudBinActivity) {

    }

    public void deleteFile(final CloudBinActivity cloudBinActivity,
            String dialogTitle) {

        // Without a network only a toast is shown and no dialog opens.
        if (!CloudUtils.isNetWorkConnected()) {
            Toast.makeText(cloudBinActivity, R.string.network_is_not_connected, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        new AlertDialog.Builder(cloudBinActivity).setPositiveButton(
                R.string.completely_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any loading dialog already open is dismissed first so only the deleting
                        // dialog stays on screen.
                        LoadingDialog.getInstance(cloudBinActivity)
                                .cancelDialog();
                        LoadingDialog
                                .getInstance(cloudBinActivity)
                                .show(cloudBinActivity.getString(R.string.deleting),
                                        cloudBinActivity.getString(R.string.deleting_tip), false);
                        Message msgDel = new Message();
                        msgDel.what = EventCodeContract.MOUDLE_CLOUD_DELETE_FILE;
                        // The selection is copied into mPasteFileList, which becomes the payload,
                        // so later changes to mSelectedFileList do not alter what was sent; action
                        // mode is left only after the message is sent.
                        cloudBinActivity.mPasteFileList.clear();
                        cloudBinActivity.mPasteFileList.addAll(new ArrayList<>(
                                cloudBinActivity.mSelectedFileList));
                        msgDel.obj = cloudBinActivity.mPasteFileList;
                        getEventBus().sendEvent(msgDel, 0);
                        cloudBinActivity.leaveActionMode();
                    }
                }).setRecommendButtonTextColor(true).setNegativeButton(R.string.cancel, null)
                .setTitle(R.string.delete)
                .setMessage(dialogTitle).show();
    }

    @Override
    public void queryTrashFiles(CloudBinActivity cloudBinActivity, String marker) {
        Message deleteFileMsg = Message.obtain();
        deleteFileMsg.what = EventCodeContract.MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES;
        Bundle bundle = new Bundle();
        // refresh passes null here together with resetting pageNumber to 1; onEvent hands the same
        // key's value back to the view.
        bundle.putString("marker", marker);
        deleteFileMsg.setData(bundle);
        getEventBus().sendEvent(deleteFileMsg, 0);

    }

    @Override
    public void loadThumbNail(String fileName, ImageView img) {
        // An empty name or a missing image view sends nothing.
        if (TextUtils.isEmpty(fileName) || img == null) {
            return;
        }

        LoadCloudThumbNailMsgBean thumbMsg = new LoadCloudThumbNailMsgBean(img, fileName);
        Message msg = thumbMsg.getStartLoadThumbNailMessage();
        getEventBus().sendEvent(msg, 0);

    }

    @Override
    public void changeView(View newView, CloudBinActivity cloudBinActivity) {
        if (newView == null) {
            return;
        }

        // Called from any thread other than the main thread, the method returns without touching
        // views or mShowingView.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            return;
        }
        // Example: with the loading view showing and the list view passed in, the loading view
        // becomes GONE and the list view VISIBLE; passing the view already showing changes
        // nothing.
        if (cloudBinActivity.mShowingView == null) {
            if (newView.getVisibility() != View.VISIBLE) {
                newView.setVisibility(View.VISIBLE);
            }
        } else if (cloudBinActivity.mShowingView != newView) {
            if (cloudBinActivity.mShowingView.getVisibility() != View.GONE) {
                cloudBinActivity.mShowingView.setVisibility(View.GONE);
            }

            if (newView.getVisibility() != View.VISIBLE) {
                newView.setVisibility(View.VISIBLE);
            }
        }
        cloudBinActivity.mShowingView = newView;
    }

    @Override
    public void refresh(CloudBinActivity cloudBinActivity) {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            return;
        }
        // Paging starts over: page 1 and no known next page until the first result arrives.
        cloudBinActivity.pageNumber = 1;
        cloudBinActivity.mHasNextPage = false;
        changeView(cloudBinActivity.mLoadingProgressView, cloudBinActivity);
        // Detaching and re-attaching the same adapter makes the list rebuild its rows from the
        // adapter's current data.
        cloudBinActivity.mListView.setAdapter(null);
        cloudBinActivity.mListView.setAdapter(cloudBinActivity.mCloudBinAdapter);

        queryTrashFiles(cloudBinActivity, null);

    }

    @Override
    public void restoreFile(CloudBinActivity cloudBinActivity, ArrayList<String> selectedFileId) {
        // Same dialog order as in deleteFile: close any open loading dialog, then show the
        // restoring one.
        LoadingDialog.getInstance(cloudBinActivity).cancelDialog();
        LoadingDialog
                .getInstance(cloudBinActivity)
                .show(cloudBinActivity.getString(R.string.restoring),
                        cloudBinActivity.getString(R.string.restoring_tip), false);

        cloudBinActivity.mPasteFileId.clear();
        // The ids sent are a copy of the activity's mSelectedFileId held in mPasteFileId; the
        // result comes back through onEvent as a restore completed or failed event.
        cloudBinActivity.mPasteFileId.addAll(new ArrayList<String>(
                cloudBinActivity.mSelectedFileId));
        Message msgDel = Message.obtain();
        msgDel.what = EventCodeContract.MOUDLE_CLOUD_RESTORE_FILES;
        msgDel.obj = cloudBinActivity.mPasteFileId;
        getEventBus().sendEvent(msgDel, 0);
    }


}
