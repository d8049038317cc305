/*
 * Adds video details to the MetaRes fields and passes them through a Parcel. writeToParcel appends
 * the thumbnail flag, resolution, duration, capture time and category after the parent's data.
 * readFromParcel reads them back in that exact order, so a change to one method needs the same
 * change to the other.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoMetaRes extends MetaRes {
    /**
     * Starts as false here, while ImageMetaRes starts its flag as true; in a parcel it is stored
     * as the int 1 or 0.
     */
    public boolean hasthumbnail = false;
    public String resolution = null;
    public long duration = 0;
    //视频的拍摄时间
    public long dateTaken = 0;
    //视频的类型
    public String cateogry = null;

    public VideoMetaRes() {
        super();
    }

    public VideoMetaRes(int code, String msg) {
        super(code, msg);
    }

    private VideoMetaRes(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Any int other than 1 reads back as false.
        hasthumbnail = (in.readInt() == 1);
        resolution = in.readString();
        duration = in.readLong();
        dateTaken = in.readLong();
        cateogry = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(hasthumbnail ? 1 : 0);
        out.writeString(resolution);
        out.writeLong(duration);
        out.writeLong(dateTaken);
        out.writeString(cateogry);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VideoMetaRes> CREATOR = new Parcelable.Creator<VideoMetaRes>() {
        public VideoMetaRes createFromParcel(Parcel in) {
            return new VideoMetaRes(in);
        }

        public VideoMetaRes[] newArray(int size) {
            return new VideoMetaRes[size];
        }
    };
}
