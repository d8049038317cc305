/*
 * Wraps a result code and message as a Parcelable, rebuilt from a parcel by CREATOR through the
 * private constructor.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries only the BaseBean fields; no caller reads more.
 */
public class DiffRes extends BaseBean implements Parcelable {

    public DiffRes(int code, String msg) {
        super(code, msg);
    }

    private DiffRes(Parcel in) {
        // Reads code, msg, then taskId, the order in which the inherited writeToParcel writes
        // them.
        readFromParcel(in);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DiffRes> CREATOR = new Parcelable.Creator<DiffRes>() {
        public DiffRes createFromParcel(Parcel in) {
            return new DiffRes(in);
        }

        public DiffRes[] newArray(int size) {
            return new DiffRes[size];
        }
    };
}
