/*
 * Receives event-bus messages for cloud operations and turns each into a call on a matching use
 * case or the storage client. onEvent switches on the message code and, in most cases, checks that
 * obj has the type the operation needs, throwing AndroidRuntimeException when it does not. It
 * builds a new use case per event and passes this subscriber into it, so the use case can send its
 * results back to the bus. One thumbnail loader, made in the constructor, is shared by every
 * thumbnail request and flushed by code 2. Unhandled codes go to BaseSubscriber.onEvent.
 */
package zte.com.cn.filer.cloud.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.AndroidRuntimeException;

import java.util.ArrayList;

import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;
import zte.com.cn.filer.cloud.eventbus.BaseSubscriber;
import zte.com.cn.filer.cloud.eventbus.IEventBusContract;
import zte.com.cn.filer.cloud.moudles.DownloadFilesBaseUseCase;
import zte.com.cn.filer.cloud.moudles.ImageCacheParams;
import zte.com.cn.filer.cloud.moudles.LoadThumbnailBaseUseCase;
import zte.com.cn.filer.cloud.moudles.MakeNewFolderBaseUseCase;
import zte.com.cn.filer.cloud.moudles.MoveCloudFilesBaseUseCase;
import zte.com.cn.filer.cloud.moudles.RenameFileBaseUseCase;
import zte.com.cn.filer.cloud.moudles.UploadFileBaseUseCase;
import zte.com.cn.filer.cloud.moudles.bean.LoadCloudThumbNailMsgBean;
import zte.com.cn.filer.cloud.moudles.bean.MoveCloudFilesMsgBean;
import zte.com.cn.filer.cloud.moudles.bean.RenameCloudFileMsgBean;
import zte.com.cn.filer.cloud.moudles.cache.CloudThumbnailsLoader;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class CloudOptSubscriber extends BaseSubscriber {

    /**
     * Thumbnail loader shared by every LoadThumbnailBaseUseCase this subscriber creates, so its
     * memory cache outlives each request.
     */
    CloudThumbnailsLoader mCloudThumbnailsLoader;

    public CloudOptSubscriber(String name, int eventBusKey, IEventBusContract.IPublisher publisher) {
        super(name, eventBusKey, publisher);
        // Thumbnails are sized by the picture_size dimension in pixels; the broken-picture
        // drawable is set as the loading image before the cache is added.
        mCloudThumbnailsLoader = new CloudThumbnailsLoader(FileMgrAppImpl.getApplication().getAndroidContext(),
                FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDimensionPixelSize(R.dimen.picture_size));
        ImageCacheParams params = new ImageCacheParams();
        params.setMemCacheSizePercent(0.1f); // Set memory cache to 10% of app memory
        mCloudThumbnailsLoader.setLoadingImage(R.drawable.pic_broken);
        mCloudThumbnailsLoader.addImageCache(params);
    }

    @Override
    public void onEvent(Message message) {
        switch (message.what) {
        case EventCodeContract.MOUDLE_CLOUD_UPLOAD_FILE:
            // obj must be an ArrayList of the paths to upload; it is passed on as a raw list, so
            // its element type is not checked here.
            if (message.obj == null || !(message.obj instanceof ArrayList)) {
                throw new AndroidRuntimeException("upload files need paths;(ArrayList<String>)");
            }
            // The target folder comes from the "upload_file_target_folder_key" entry. The fixed
            // folder is used when the Bundle lacks that key.
            String targetFolder = null;
            Bundle bundle = message.getData();
            if(bundle.containsKey("upload_file_target_folder_key")) {
                targetFolder = bundle.getString("upload_file_target_folder_key");
            } else {
                targetFolder = "/apps/nubia_cloud/MyShare";
            }

            // The path list and chosen folder go to a new upload use case, which is given this
            // subscriber.
            new UploadFileBaseUseCase(this).executeUseCase(
                    new UploadFileBaseUseCase.RequestValues((ArrayList) message.obj, targetFolder));
            break;
        case EventCodeContract.MOUDLE_CLOUD_MAKE_NEW_FOLDER:
            if (message.obj == null || !(message.obj instanceof String)) {
                throw new AndroidRuntimeException("make new folder need a new folder path(String)");
            }
            new MakeNewFolderBaseUseCase(this).executeUseCase(
                    new MakeNewFolderBaseUseCase.RequestValues((String) message.obj));
            break;
        case EventCodeContract.MOUDLE_CLOUD_SWITCH_TRANSFER_PAGE:
            if (message.obj == null || !(message.obj instanceof Activity)) {
                throw new AndroidRuntimeException("switch transfer page need activity object");
            }
            // A short-lived client switches the given activity to the transfer page with request
            // code -1 and is closed straight away.
            CloudStorageClient client = new CloudStorageClient(FileMgrAppImpl.getApplication().getAndroidContext());
            client.switchToTransferPage((Activity) message.obj, -1);
            client.close();
            break;
        case EventCodeContract.MOUDLE_CLOUD_QUERY_REMOTE_FILE_LIST:
            if (message.obj == null || !(message.obj instanceof String)) {
                throw new AndroidRuntimeException("query remote file list need currend path(String)");
            }
            // The optional paging marker comes from the message Bundle under "marker";
            // Bundle.getString gives null for a missing key, so a null marker is passed on.
            Bundle data = message.getData();
            String marker = null;
            if (data != null) {
                marker = data.getString("marker");
            }
            new QueryRemoteFileListsBaseUseCase(this).executeUseCase(
                    new QueryRemoteFileListsBaseUseCase.RequestValues((String) message.obj, marker));
            break;
        case EventCodeContract.MOUDLE_CLOUD_DOWNLOAD_FILES:
            // obj must be an ArrayList of the files to download.
            if (message.obj == null || !(message.obj instanceof ArrayList)) {
                throw new AndroidRuntimeException("download files need files paths;(ArrayList<FileInfo>)");
            }
            new DownloadFilesBaseUseCase(this).executeUseCase(
                    new DownloadFilesBaseUseCase.RequestValues((ArrayList) message.obj));
            break;
        case EventCodeContract.MOUDLE_CLOUD_DELETE_FILE:
            // The list goes to DeleteCloudFilesBaseUseCase, which reads its items as
            // RecyclebinFileInfo and sends their fsId values.
            if (message.obj == null || !(message.obj instanceof ArrayList)) {
                throw new AndroidRuntimeException("delete files need files paths;(ArrayList<FileInfo>)");
            }
            new DeleteCloudFilesBaseUseCase(this).executeUseCase(
                    new DeleteCloudFilesBaseUseCase.RequestValues((ArrayList) message.obj));
            break;
        case EventCodeContract.MOUDLE_CLOUD_TRASH_FILES:
            if (message.obj == null || !(message.obj instanceof ArrayList)) {
                throw new AndroidRuntimeException("delete files need files paths;(ArrayList<FileInfo>)");
            }
            new TrashCloudFileBaseUseCase(this).executeUseCase(
                    new TrashCloudFileBaseUseCase.RequestValues((ArrayList) message.obj));
            break;
        case EventCodeContract.MOUDLE_CLOUD_RESTORE_FILES:
            message.getData();
            new RestoreCloudFileBaseUseCase(this).executeUseCase(
                    new RestoreCloudFileBaseUseCase.RequestValues((ArrayList) message.obj));
            break;
        case EventCodeContract.MOUDLE_CLOUD_QUERY_CLOUD_BIN_FILES:
            // data and marker were declared in the remote-list case; a switch body is one scope,
            // so this case only reassigns them. obj is cast to String here.
            data = message.getData();
            marker = null;
            if (data != null) {
                marker = data.getString("marker");
            }
            new QueryCloudBinFileListBaseUseCase(this).executeUseCase(
                    new QueryCloudBinFileListBaseUseCase.RequestValues((String) message.obj, marker));
            break;
        case EventCodeContract.MOUDLE_CLOUD_SHOW_LOCAL_FILES:
            // Replies at once with the completed code on the bus, then lets BaseSubscriber handle
            // the original message as well.
            Message newMessage = new Message();
            newMessage.what = EventCodeContract.MOUDLE_CLOUD_SHOW_LOCAL_FILES_COMPLETED;                                  //回传消息
            sendEventToEventBus(newMessage);
            super.onEvent(message);
            break;
        case EventCodeContract.MOUDLE_CLOUD_MOVE_FILE:
            // Move and rename each take a dedicated message bean, which is passed whole to its use
            // case.
            if (message.obj == null || !(message.obj instanceof MoveCloudFilesMsgBean)) {
                throw new AndroidRuntimeException("move files need data bean(MoveCloudFilesMsgBean)");
            }
            new MoveCloudFilesBaseUseCase(this).executeUseCase(
                    new MoveCloudFilesBaseUseCase.RequestValues((MoveCloudFilesMsgBean) message.obj));
            break;
        case EventCodeContract.MOUDLE_CLOUD_RENAME_FILE:
            if (message.obj == null || !(message.obj instanceof RenameCloudFileMsgBean)) {
                throw new AndroidRuntimeException("rename file need data bean(RenameCloudFileMsgBean)");
            }
            new RenameFileBaseUseCase(this).executeUseCase(
                    new RenameFileBaseUseCase.RequestValues((RenameCloudFileMsgBean) message.obj));
            break;
        case EventCodeContract.MOUDLE_CLOUD_LOAD_THUMBNAI:
            if (message.obj == null || !(message.obj instanceof LoadCloudThumbNailMsgBean)) {
                throw new AndroidRuntimeException("load thumbNail need data bean(LoadCloudThumbNailMsgBean)");
            }
            // The shared loader is passed in so every thumbnail request uses the one cache built
            // in the constructor.
            new LoadThumbnailBaseUseCase(this, mCloudThumbnailsLoader).executeUseCase(
                    new LoadThumbnailBaseUseCase.RequestValues((LoadCloudThumbNailMsgBean) message.obj));
            break;
        case 2:
            // Code 2 flushes the thumbnail cache and then forwards the message to BaseSubscriber.
            mCloudThumbnailsLoader.flushCache();
            super.onEvent(message);
            break;
            // Any code not listed above is left to BaseSubscriber.
            default:
                super.onEvent(message);
                break;
        }
    }
}
