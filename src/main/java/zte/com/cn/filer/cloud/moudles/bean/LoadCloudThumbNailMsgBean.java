package zte.com.cn.filer.cloud.moudles.bean;

import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageView;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

/**
 * Request (70027) and result (70028) of one cloud thumbnail: the cloud path, the view that shows
 * it, and the loaded bitmap once there is one.
 */
public class LoadCloudThumbNailMsgBean {
    public ImageView mTargetView;
    public String mThumbnailPath;
    public Bitmap mBitmap;

    public LoadCloudThumbNailMsgBean(ImageView targetView, String thumbnailPath) {
        mTargetView = targetView;
        mThumbnailPath = thumbnailPath;
    }

    public Message getStartLoadThumbNailMessage() {
        Message message = Message.obtain();
        message.what = EventCodeContract.MOUDLE_CLOUD_LOAD_THUMBNAI;
        message.obj = this;
        return message;
    }
}
