/*
 * Loads a cloud thumbnail for an image or video path into the target view through
 * CloudThumbnailsLoader, and passes the CloudOptSubscriber along to the loader. executeUseCase
 * does this on the calling thread once the request, bean, network and path checks pass.
 * LoadThumbnailTask does the same type check and load as a Runnable.
 */
package zte.com.cn.filer.cloud.moudles;

import android.text.TextUtils;

import zte.com.cn.filer.cloud.common.BaseUseCase;
import zte.com.cn.filer.cloud.common.CloudUtils;
import zte.com.cn.filer.cloud.moudles.bean.LoadCloudThumbNailMsgBean;
import zte.com.cn.filer.cloud.moudles.cache.CloudThumbnailsLoader;
import zte.com.cn.filer.cloud.utils.CloudOptSubscriber;
import zte.com.cn.filer.utils.FileUtils;

public class LoadThumbnailBaseUseCase extends BaseUseCase<LoadThumbnailBaseUseCase.RequestValues,
        LoadThumbnailBaseUseCase.ResponseValues> {

    CloudOptSubscriber mCloudOptSubscriber;
    CloudThumbnailsLoader mCloudThumbnailsLoader;

    public LoadThumbnailBaseUseCase(CloudOptSubscriber cloudOptSubscriber, CloudThumbnailsLoader cloudThumbnailsLoader){
        mCloudOptSubscriber =cloudOptSubscriber;
        mCloudThumbnailsLoader = cloudThumbnailsLoader;
    }

    @Override
    public void executeUseCase(RequestValues rv) {
        // A null request, a null bean or no network ends the call with no event.
        if(rv!= null && rv.getLoadCloudThumbNailMsgBean() !=null && CloudUtils.isNetWorkConnected()){
            // An empty thumbnail path is rejected before the image/video check runs on it.
            if(TextUtils.isEmpty(rv.getLoadCloudThumbNailMsgBean().mThumbnailPath)){
                return;
            }
            LoadCloudThumbNailMsgBean loadCloudThumbNailMsgBean = rv.getLoadCloudThumbNailMsgBean();
            // Without a subscriber nothing is loaded; paths that are neither image nor video are
            // skipped without any event.
            if(mCloudOptSubscriber!= null) {
                if (FileUtils.isImage(loadCloudThumbNailMsgBean.mThumbnailPath) ||
                        FileUtils.isVideo(loadCloudThumbNailMsgBean.mThumbnailPath)) {
                    mCloudThumbnailsLoader.loadImage(loadCloudThumbNailMsgBean.mThumbnailPath, loadCloudThumbNailMsgBean.mTargetView, mCloudOptSubscriber);
                }
            }
        }
    }

    /**
     * Runnable form of the load in executeUseCase; it repeats the subscriber and type checks but
     * not the empty-path or network checks, and it needs a non-null bean.
     */
    class LoadThumbnailTask implements Runnable {
        private LoadCloudThumbNailMsgBean mLoadCloudThumbNailMsgBean;

        public LoadThumbnailTask(LoadCloudThumbNailMsgBean loadCloudThumbNailMsgBean) {
            mLoadCloudThumbNailMsgBean = loadCloudThumbNailMsgBean;

        }

        @Override
        public void run() {
            if (mCloudOptSubscriber != null) {
                if (FileUtils.isImage(mLoadCloudThumbNailMsgBean.mThumbnailPath) ||
                        FileUtils.isVideo(mLoadCloudThumbNailMsgBean.mThumbnailPath)) {
                    mCloudThumbnailsLoader.loadImage(mLoadCloudThumbNailMsgBean.mThumbnailPath, mLoadCloudThumbNailMsgBean.mTargetView, mCloudOptSubscriber);
                }
            }
        }

    }

    public static final class RequestValues implements BaseUseCase.RequestValues{
        private LoadCloudThumbNailMsgBean mLoadCloudThumbNailMsgBean;
        public RequestValues(LoadCloudThumbNailMsgBean loadCloudThumbNailMsgBean){
            mLoadCloudThumbNailMsgBean = loadCloudThumbNailMsgBean;
        }

        public LoadCloudThumbNailMsgBean getLoadCloudThumbNailMsgBean() {
            return mLoadCloudThumbNailMsgBean;
        }
    }

    public static final class ResponseValues implements BaseUseCase.ResponseValues{}
}
