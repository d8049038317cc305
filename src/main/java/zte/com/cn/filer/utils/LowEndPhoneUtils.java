/*
 * Gives pixel sizes for video frames, full images, thumbnails and micro thumbnails. Each getter
 * returns the smaller _LOW value when FileMgrAppImpl reports a low-end phone, and it checks that
 * flag on every call.
 */
package zte.com.cn.filer.utils;

import zte.com.cn.filer.FileMgrAppImpl;

public class LowEndPhoneUtils {
    /**
     * Sizes come in normal/_LOW pairs; for example, video frames are 400 normally and 250 on a
     * low-end phone.
     */
    private static final int VIDEO_IMAGE_SIZE = 400;
    private static final int VIDEO_IMAGE_SIZE_LOW = 250;

    private static final int IMAGE_FULL_SIZE = 600;
    private static final int IMAGE_FULL_SIZE_LOW = 400;

    private static final int IMAGE_THUMBNAIL_SIZE = 120;
    private static final int IMAGE_THUMBNAIL_SIZE_LOW = 80;

    private static final int IMAGE_MICRO_THUMBNAIL_SIZE = 200;
    private static final int IMAGE_MICRO_THUMBNAIL_SIZE_LOW = 150;

    public static int getVideoImageSize() {
        return FileMgrAppImpl.isLowEndPhone() ? VIDEO_IMAGE_SIZE_LOW : VIDEO_IMAGE_SIZE;
    }

    public static int getImageFullSize() {
        return FileMgrAppImpl.isLowEndPhone() ? IMAGE_FULL_SIZE_LOW : IMAGE_FULL_SIZE;
    }

    public static int getImageThumbnailSize() {
        return FileMgrAppImpl.isLowEndPhone() ? IMAGE_THUMBNAIL_SIZE_LOW : IMAGE_THUMBNAIL_SIZE;
    }

    public static int getImageMicroThumbnailSize() {
        return FileMgrAppImpl.isLowEndPhone() ? IMAGE_MICRO_THUMBNAIL_SIZE_LOW : IMAGE_MICRO_THUMBNAIL_SIZE;
    }
}
