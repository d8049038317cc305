/*
 * Extends FileInfo with a trashTime long, which is reachable both as a public field and through a
 * getter and a setter. In a parcel it sits after all FileInfo fields, and readFromParcel reads it
 * in that same place. CREATOR builds instances through the private Parcel constructor.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecyclebinFileInfo extends FileInfo {

    /**
     * Zero until it is set or read from a parcel.
     */
    public long trashTime;

    public long getTrashTime() {
        return trashTime;
    }

    public RecyclebinFileInfo() {

    }

    public void setTrashTime(long trashTime) {
        this.trashTime = trashTime;
    }

    private RecyclebinFileInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        trashTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Must stay after the FileInfo fields to match readFromParcel, which reads it last.
        out.writeLong(trashTime);

    }

    @Override
    public String toString() {
        // Starts from FileInfo's text and adds trashTime at the end.
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" trashTime:").append(trashTime);
        return sb.toString();
    }

    public static final Parcelable.Creator<RecyclebinFileInfo> CREATOR = new Parcelable.Creator<RecyclebinFileInfo>() {
        public RecyclebinFileInfo createFromParcel(Parcel in) {
            return new RecyclebinFileInfo(in);
        }

        public RecyclebinFileInfo[] newArray(int size) {
            return new RecyclebinFileInfo[size];
        }
    };
}
