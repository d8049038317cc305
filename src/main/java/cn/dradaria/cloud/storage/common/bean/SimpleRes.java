/*
 * Wraps only the BaseBean fields and holds no state of its own. Parceling, reading and toString
 * all go straight to the parent, and CREATOR rebuilds an instance through the private Parcel
 * constructor.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleRes extends BaseBean implements Parcelable {

	public SimpleRes() {
		super();
	}

	public SimpleRes(int code, String msg) {
		super(code, msg);
	}

	/**
	 * Fills an instance built by the parent's no-argument constructor with the fields read from
	 * the parcel.
	 */
	private SimpleRes(Parcel in) {
		readFromParcel(in);
	}

	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
	}

	public int describeContents() {
		return 0;
	}

	public String toString() {
		return super.toString();
	}

	public static final Parcelable.Creator<SimpleRes> CREATOR = new Parcelable.Creator<SimpleRes>() {
		public SimpleRes createFromParcel(Parcel in) {
			return new SimpleRes(in);
		}

		public SimpleRes[] newArray(int size) {
			return new SimpleRes[size];
		}
	};
}
