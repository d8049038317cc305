/*
 * Holds a single url string after the BaseBean fields and moves it through a Parcel. The string is
 * written last and read last, and CREATOR rebuilds an instance from a parcel.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamingURLRes extends BaseBean implements Parcelable {
	/**
	 * Null until set; a null survives a parcel round trip because writeString and readString both
	 * accept it.
	 */
	public String url = null;

	public StreamingURLRes() {
		super();
	}

	private StreamingURLRes(Parcel in) {
		readFromParcel(in);
	}

	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		url = in.readString();
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(url);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<StreamingURLRes> CREATOR = new Parcelable.Creator<StreamingURLRes>() {
		public StreamingURLRes createFromParcel(Parcel in) {
			return new StreamingURLRes(in);
		}

		public StreamingURLRes[] newArray(int size) {
			return new StreamingURLRes[size];
		}
	};
}
