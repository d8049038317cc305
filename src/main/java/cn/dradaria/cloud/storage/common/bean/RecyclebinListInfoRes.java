/*
 * Holds a page of trashed-file records, each a RecyclebinFileInfo, plus a nextMarker string, and
 * passes them across a Parcel. After the BaseBean fields, the parcel holds an int count, then each
 * record as its FileInfo fields followed by its trashTime, then nextMarker. readFromParcel
 * rebuilds the records with RecyclebinFileInfo.CREATOR in that order. toString prints the FileInfo
 * fields of each record but not its trashTime.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RecyclebinListInfoRes extends BaseBean implements Parcelable {
    /**
     * Starts empty rather than null, so callers can add to it or loop over it right after
     * construction.
     */
    public List<RecyclebinFileInfo> list = new ArrayList<RecyclebinFileInfo>();
    /**
     * Null until set or read; writeString accepts null and readString gives it back as null.
     */
    public String nextMarker = null;

    public RecyclebinListInfoRes(int code, String msg) {
        super(code, msg);
    }

    private RecyclebinListInfoRes(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // A count of zero or less reads no records, and a negative count reads no nextMarker. The
        // existing list is kept, and a null list becomes empty.
        final int listSize = in.readInt();
        if (listSize > 0) {
            // Replaces any earlier list, so a second read drops the old records; a count of 2
            // gives capacity 2 and two CREATOR calls.
            list = new ArrayList<RecyclebinFileInfo>(listSize);
            for (int i = 0; i < listSize; i++) {
                // This uses RecyclebinFileInfo.CREATOR because every written record ends with a
                // trashTime long; a plain FileInfo read would leave that long unread and shift
                // every later field.
                RecyclebinFileInfo info = RecyclebinFileInfo.CREATOR.createFromParcel(in);
                list.add(info);
            }
        } else if (list == null) {
            list = new ArrayList<RecyclebinFileInfo>();
        }
        if (listSize >= 0) {
            nextMarker = in.readString();
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // With a null list, a count of zero and nextMarker are written after the BaseBean fields.
        if (list != null) {
            // Example: three records give the int 3, then three records each ending in trashTime,
            // then nextMarker.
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
        // The builder starts with room for 1024 characters and grows when the records need more.
        StringBuilder sb = new StringBuilder(1 * 1024);
        sb.append(super.toString());
        if (list != null) {
            sb.append(" list size:").append(list.size());
            for (int i = 0; i < list.size(); i++) {
                // Each record is handled as a FileInfo here, so only FileInfo fields are appended.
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

    public static final Parcelable.Creator<RecyclebinListInfoRes> CREATOR = new Parcelable.Creator<RecyclebinListInfoRes>() {
        public RecyclebinListInfoRes createFromParcel(Parcel in) {
            return new RecyclebinListInfoRes(in);
        }

        public RecyclebinListInfoRes[] newArray(int size) {
            return new RecyclebinListInfoRes[size];
        }
    };
}
