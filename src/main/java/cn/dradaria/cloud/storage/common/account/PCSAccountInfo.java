/*
 * Lets a login result cross process or component boundaries as a Parcelable; CREATOR rebuilds it
 * through the private constructor, which fills the inherited fields.
 */
package cn.dradaria.cloud.storage.common.account;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.cloud.storage.common.bean.BaseBean;

/**
 * Account answer of a login: carries only the BaseBean fields; no caller reads more.
 */
public class PCSAccountInfo extends BaseBean implements Parcelable {

    public PCSAccountInfo(int code, String msg) {
        super(code, msg);
    }

    private PCSAccountInfo(Parcel in) {
        // Field order must match the inherited writeToParcel, which also serves as this class's
        // Parcelable write method.
        readFromParcel(in);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PCSAccountInfo> CREATOR = new Parcelable.Creator<PCSAccountInfo>() {
        public PCSAccountInfo createFromParcel(Parcel in) {
            return new PCSAccountInfo(in);
        }

        public PCSAccountInfo[] newArray(int size) {
            return new PCSAccountInfo[size];
        }
    };
}
