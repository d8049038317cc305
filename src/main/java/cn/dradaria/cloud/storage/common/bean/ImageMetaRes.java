/*
 * Carries image metadata on top of the MetaRes fields and moves it through an Android Parcel.
 * writeToParcel appends the thumbnail flag, capture time, resolution, latitude and longitude after
 * the parent's data. readFromParcel reads them back in that same order, so any change to one
 * method needs the same change to the other. CREATOR rebuilds an instance through the private
 * Parcel constructor.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageMetaRes extends MetaRes {
    /**
     * Starts as true here, while VideoMetaRes starts its flag as false; in a parcel it is stored
     * as the int 1 or 0.
     */
    public boolean hasthumbnail = true;
    //照片的拍摄时间
    public long dateTaken = 0;
    //图片的高宽
    public String resolution = null;
    //拍摄时的纬度
    public double latitude = 0;
    //拍摄时的经度
    public double longtitude = 0;

    public ImageMetaRes() {
        super();
    }

    public ImageMetaRes(int code, String msg) {
        super(code, msg);
    }

    private ImageMetaRes(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Any int other than 1, including a stray 0 or 2, reads back as false.
        hasthumbnail = (in.readInt() == 1);
        dateTaken = in.readLong();
        resolution = in.readString();
        latitude = in.readDouble();
        longtitude = in.readDouble();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(hasthumbnail ? 1 : 0);
        out.writeLong(dateTaken);
        out.writeString(resolution);
        out.writeDouble(latitude);
        out.writeDouble(longtitude);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ImageMetaRes> CREATOR = new Parcelable.Creator<ImageMetaRes>() {
        public ImageMetaRes createFromParcel(Parcel in) {
            return new ImageMetaRes(in);
        }

        public ImageMetaRes[] newArray(int size) {
            return new ImageMetaRes[size];
        }
    };
}
