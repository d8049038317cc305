package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries only the BaseBean fields; no caller reads more.
 */
public class QuotaRes extends BaseBean implements Parcelable {

    public QuotaRes(int code, String msg) {
        super(code, msg);
    }

    private QuotaRes(Parcel in) {
        readFromParcel(in);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<QuotaRes> CREATOR = new Parcelable.Creator<QuotaRes>() {
        public QuotaRes createFromParcel(Parcel in) {
            return new QuotaRes(in);
        }

        public QuotaRes[] newArray(int size) {
            return new QuotaRes[size];
        }
    };
}
