package cn.dradaria.cloud.storage.common.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel layout is the BaseBean fields, then an int presence marker and the bitmap.
 */
public class ThumbnailRes extends BaseBean implements Parcelable {
    public Bitmap bitmap;

    public ThumbnailRes(int code, String msg) {
        super(code, msg);
    }

    private ThumbnailRes(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        bitmap = in.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(in) : null;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        if (bitmap != null) {
            out.writeInt(1);
            bitmap.writeToParcel(out, flags);
        } else {
            out.writeInt(0);
        }
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ThumbnailRes> CREATOR = new Parcelable.Creator<ThumbnailRes>() {
        public ThumbnailRes createFromParcel(Parcel in) {
            return new ThumbnailRes(in);
        }

        public ThumbnailRes[] newArray(int size) {
            return new ThumbnailRes[size];
        }
    };
}
