package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a move, rename or copy: one FromToInfo per requested item, each with its own code and
 * message. Parcel layout is the BaseBean fields, then the list as written by writeTypedList.
 */
public class FromToRes extends BaseBean implements Parcelable {
    public List<FromToInfo> list = new ArrayList<FromToInfo>();

    public FromToRes(int code, String msg) {
        super(code, msg);
    }

    private FromToRes(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        list = in.createTypedArrayList(FromToInfo.CREATOR);
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeTypedList(list);
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return super.toString() + " list:" + list;
    }

    public static final Parcelable.Creator<FromToRes> CREATOR = new Parcelable.Creator<FromToRes>() {
        public FromToRes createFromParcel(Parcel in) {
            return new FromToRes(in);
        }

        public FromToRes[] newArray(int size) {
            return new FromToRes[size];
        }
    };
}
