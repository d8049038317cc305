/*
 * Carries a single login URL string after the BaseBean fields and passes it through a Parcel,
 * writing and reading the string last. toString appends the URL to the parent's text.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginUrlRes extends BaseBean implements Parcelable {
    /**
     * Starts as an empty string; it becomes null only if it is set to null or read from a parcel
     * that held null.
     */
    public String loginUrl = "";
    public LoginUrlRes(int code, String msg) {
        super(code, msg);
    }

    public LoginUrlRes(){
        super();
    }

    private LoginUrlRes(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Must stay the last read, matching the last write in writeToParcel.
        loginUrl = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(loginUrl);
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(1 * 1024);
        sb.append(super.toString());
        sb.append(" loginUrl:").append(loginUrl);
        return sb.toString();
    }
    

    public static final Parcelable.Creator<LoginUrlRes> CREATOR = new Parcelable.Creator<LoginUrlRes>() {
        public LoginUrlRes createFromParcel(Parcel in) {
            return new LoginUrlRes(in);
        }

        public LoginUrlRes[] newArray(int size) {
            return new LoginUrlRes[size];
        }
    };
}
