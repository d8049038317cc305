/*
 * Holds one page of file records plus a nextMarker string and passes them across a Parcel. After
 * the BaseBean fields, the parcel holds an int count, then that many FileInfo records each written
 * by its own writeToParcel, then nextMarker. readFromParcel follows the same order and rebuilds
 * each record through FileInfo.CREATOR. toString flattens the fields of every record into one line
 * after the parent's text.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ListInfoRes extends BaseBean implements Parcelable {
    /**
     * Starts empty rather than null, so callers can add to it or loop over it right after
     * construction.
     */
    public List<FileInfo> list = new ArrayList<FileInfo>();
    /**
     * Null until set or read; writeString accepts null and readString returns it as null, so a
     * null survives a round trip.
     */
    public String nextMarker = null;

    public ListInfoRes(int code, String msg) {
        super(code, msg);
    }

    private ListInfoRes(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // A count of zero or less reads no records, and a negative count reads no nextMarker. The
        // existing list is kept, and a null list is replaced with an empty one.
        final int listSize = in.readInt();
        if (listSize > 0) {
            // Replaces any earlier list, so records from a previous read are dropped; a count of 3
            // gives capacity 3 and three CREATOR calls.
            list = new ArrayList<FileInfo>(listSize);
            for (int i = 0; i < listSize; i++) {
                // Each call consumes exactly the bytes that record's writeToParcel produced, so
                // the next record starts right after it.
                FileInfo info = FileInfo.CREATOR.createFromParcel(in);
                list.add(info);
            }
        } else if (list == null) {
            list = new ArrayList<FileInfo>();
        }
        if (listSize >= 0) {
            nextMarker = in.readString();
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // With a null list, a count of zero and nextMarker are written after the BaseBean fields.
        if (list != null) {
            // Example: two records give the int 2, record 0, record 1, then nextMarker, which is
            // the order readFromParcel expects.
            int listSize = list.size();
            out.writeInt(listSize);
            for (int i = 0; i < listSize; i++) {
                list.get(i).writeToParcel(out, flags);
            }
            out.writeString(nextMarker);
        } else {
            out.writeInt(0);
            out.writeString(nextMarker);
        }
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        // The builder starts with room for 1024 characters and grows when many records need more.
        StringBuilder sb = new StringBuilder(1 * 1024);
        sb.append(super.toString());
        if (list != null) {
            sb.append(" list size:").append(list.size());
            for (int i = 0; i < list.size(); i++) {
                FileInfo info = list.get(i);
                sb.append(" index:").append(i);
                sb.append(" path:").append(info.path);
                sb.append(" mTime:").append(info.mTime);
                sb.append(" cTime:").append(info.cTime);
                sb.append(" blockList:").append(info.blockList);
                sb.append(" size:").append(info.size);
                sb.append(" isDir:").append(info.isDir);
                sb.append(" hasSubFolder:").append(info.hasSubFolder);
            }
        }
        return sb.toString();
    }

    public static final Parcelable.Creator<ListInfoRes> CREATOR = new Parcelable.Creator<ListInfoRes>() {
        public ListInfoRes createFromParcel(Parcel in) {
            return new ListInfoRes(in);
        }

        public ListInfoRes[] newArray(int size) {
            return new ListInfoRes[size];
        }
    };
}
