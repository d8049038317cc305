package zte.com.cn.filer.cloud.moudles.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.utils.SimpleListener;

import zte.com.cn.filer.cloud.moudles.ImageCacheParams;
import zte.com.cn.filer.cloud.moudles.bean.LoadCloudThumbNailMsgBean;
import zte.com.cn.filer.cloud.utils.CloudOptSubscriber;
import zte.com.cn.filer.cloud.utils.CloudStorageClient;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

/**
 * Loads square thumbnails of cloud pictures from the storage engine and keeps them in a memory
 * cache. Each result is posted as 70028 with a LoadCloudThumbNailMsgBean holding the bitmap; the
 * view sets it. While a thumbnail loads, the target shows the loading image.
 */
public class CloudThumbnailsLoader {
    private static final String TAG = "FileManager:[CloudThumbnailsLoader]";
    private static final int THUMBNAIL_QUALITY = 100;

    private final Context mContext;
    private final int mImageSize;
    private int mLoadingImage;
    private LruCache<String, Bitmap> mMemoryCache;

    public CloudThumbnailsLoader(Context context, int imageSize) {
        mContext = context;
        mImageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    public void addImageCache(ImageCacheParams params) {
        mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, params.getMemCacheSizeKb())) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public void flushCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    public void loadImage(final String cloudPath, final ImageView target, final CloudOptSubscriber subscriber) {
        Bitmap cached = mMemoryCache != null ? mMemoryCache.get(cloudPath) : null;
        if (cached != null) {
            sendLoaded(cloudPath, target, cached, subscriber);
            return;
        }
        if (target != null && mLoadingImage != 0) {
            target.post(new Runnable() {
                @Override
                public void run() {
                    target.setImageResource(mLoadingImage);
                }
            });
        }
        final CloudStorageClient client = new CloudStorageClient(mContext);
        client.getThumbnails(cloudPath, mImageSize, mImageSize, THUMBNAIL_QUALITY, new SimpleListener<ThumbnailRes>() {
            @Override
            public void onComplete(ThumbnailRes thumbnailRes) {
                client.close();
                if (thumbnailRes != null && thumbnailRes.bitmap != null) {
                    if (mMemoryCache != null) {
                        mMemoryCache.put(cloudPath, thumbnailRes.bitmap);
                    }
                    sendLoaded(cloudPath, target, thumbnailRes.bitmap, subscriber);
                }
            }

            @Override
            public void onException(int code, String msg) {
                client.close();
                Log.d(TAG, "no thumbnail for " + cloudPath + ": " + code + " " + msg);
            }
        });
    }

    private static void sendLoaded(String cloudPath, ImageView target, Bitmap bitmap, CloudOptSubscriber subscriber) {
        LoadCloudThumbNailMsgBean bean = new LoadCloudThumbNailMsgBean(target, cloudPath);
        bean.mBitmap = bitmap;
        Message message = Message.obtain();
        message.what = EventCodeContract.MOUDLE_CLOUD_LOAD_THUMBNAI_COMPLETE;
        message.obj = bean;
        subscriber.sendEventToEventBus(message);
    }
}
