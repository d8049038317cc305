package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a request that makes or matches one file: a MetaRes whose commonFileInfo is that
 * file. Same parcel layout as MetaRes.
 */
public class FileInfoRes extends MetaRes {

    public FileInfoRes() {
        super();
    }

    public FileInfoRes(int code, String msg) {
        super(code, msg);
    }

    private FileInfoRes(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<FileInfoRes> CREATOR = new Parcelable.Creator<FileInfoRes>() {
        public FileInfoRes createFromParcel(Parcel in) {
            return new FileInfoRes(in);
        }

        public FileInfoRes[] newArray(int size) {
            return new FileInfoRes[size];
        }
    };
}
