package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in cloud user. Parcel layout is the BaseBean fields, then userId and createdAt
 * (seconds).
 */
public class UserInfoRes extends BaseBean implements Parcelable {
    private String userId;
    private long createdAt;

    public UserInfoRes(int code, String msg, String userId, long createdAt) {
        super(code, msg);
        this.userId = userId;
        this.createdAt = createdAt;
    }

    private UserInfoRes(Parcel in) {
        readFromParcel(in);
    }

    public String getUserId() {
        return userId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        userId = in.readString();
        createdAt = in.readLong();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(userId);
        out.writeLong(createdAt);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserInfoRes> CREATOR = new Parcelable.Creator<UserInfoRes>() {
        public UserInfoRes createFromParcel(Parcel in) {
            return new UserInfoRes(in);
        }

        public UserInfoRes[] newArray(int size) {
            return new UserInfoRes[size];
        }
    };
}
