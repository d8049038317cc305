package zte.com.cn.filer.cloud.moudles;

/**
 * Settings of the thumbnail memory cache.
 */
public class ImageCacheParams {
    private float mMemCacheSizePercent = 0.1f;

    /**
     * Share of the app's maximum memory that the cache may hold.
     */
    public void setMemCacheSizePercent(float percent) {
        mMemCacheSizePercent = percent;
    }

    public int getMemCacheSizeKb() {
        return Math.round(mMemCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
    }
}
