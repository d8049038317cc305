/*
 * Describes one stored item as a MediaType plus a FileInfo and carries both across a Parcel after
 * the BaseBean fields. The type travels as its int value and is turned back by MediaType.valueOf.
 * The FileInfo is written by its own writeToParcel and rebuilt by FileInfo.CREATOR. ImageMetaRes
 * and VideoMetaRes extend this class and call super first in both parcel methods, so these fields
 * come before theirs in a parcel.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.cloud.storage.common.MediaType;

public class MetaRes extends BaseBean implements Parcelable {

	/**
	 * Defaults to UNKNOWN so writeToParcel and toString have a type to use before one is assigned.
	 */
	public MediaType type = MediaType.UNKNOWN;

	/**
	 * Created at construction so toString can read its fields without a null check.
	 */
	public FileInfo commonFileInfo = new FileInfo();

	public MetaRes() {
		super();
	}

	public MetaRes(int code, String msg) {
		super(code, msg);
	}

	private MetaRes(Parcel in) {
		readFromParcel(in);
	}

	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		// The int written from intValue is mapped back to a MediaType here, so the two conversions
		// must agree.
		type = MediaType.valueOf(in.readInt());
		commonFileInfo = FileInfo.CREATOR.createFromParcel(in);
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(type.intValue());
		if (commonFileInfo != null) {
			commonFileInfo.writeToParcel(out, flags);
		}
	}

	public int describeContents() {
		return 0;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(1 * 1024);
		sb.append(super.toString());
		sb.append(" type:").append(type);
		sb.append(" path:").append(commonFileInfo.path);
		sb.append(" mTime:").append(commonFileInfo.mTime);
		sb.append(" cTime:").append(commonFileInfo.cTime);
		sb.append(" blockList:").append(commonFileInfo.blockList);
		sb.append(" size:").append(commonFileInfo.size);
		sb.append(" isDir:").append(commonFileInfo.isDir);
		sb.append(" hasSubFolder:").append(commonFileInfo.hasSubFolder);
		return sb.toString();
	}

	public static final Parcelable.Creator<MetaRes> CREATOR = new Parcelable.Creator<MetaRes>() {
		public MetaRes createFromParcel(Parcel in) {
			return new MetaRes(in);
		}

		public MetaRes[] newArray(int size) {
			return new MetaRes[size];
		}
	};
}
