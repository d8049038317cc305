/*
 * Pairs a source path with a target path, together with the error code and message of BaseBean.
 * The constructors normalise both paths through FileUtil.genPath, while the setters and Parcel
 * methods store values as given.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.CommonUtil;

public class FromToInfo extends BaseBean implements Parcelable {
	private String source;
	private String target;
	
	public FromToInfo(String source, String target) {
		// With no error details given, the code defaults to -1 and the message to null.
		this(source, target, -1, null);
	}

	public FromToInfo(String source, String target, int errCode, String errMsg) {
		super(errCode, errMsg);
		this.source=FileUtil.genPath(source);
		this.target=FileUtil.genPath(target);
	}

	/**
	 * source is always copied, but target is taken from st only when CommonUtil.isSafePath accepts
	 * it; otherwise this object's current target stays.
	 */
	public void init(FromToInfo st) {
    	super.init(st);
    	this.source = st.source;
    	if (CommonUtil.isSafePath(st.target)) {
    	    this.target = st.target;
        }
    }
	
	private FromToInfo(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Leaves source and target null; FileTransferTask's copy constructor relies on it before
	 * calling init.
	 */
	FromToInfo() {
		super();
	}

	@Override
	public void readFromParcel(Parcel in) {
		// Reads source and then target, the same order writeToParcel writes them.
		super.readFromParcel(in);
		source = in.readString();
		target = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(source);
		dest.writeString(target);
	}

	public String getSource() {
		return source;
	}

	public void setNewSource(String newSource) {
		// The new value is stored as given, without genPath normalisation.
		this.source = newSource;
	}

	public String getTarget() {
		return target;
	}

    public void renameTarget(String newTarget) {
        this.target = newTarget;
    }

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(512);
		sb.append("source:").append(source);
		sb.append(" target:").append(target);
		sb.append(" ").append(super.toString());
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<FromToInfo> CREATOR = new Parcelable.Creator<FromToInfo>() {

		@Override
		public FromToInfo createFromParcel(Parcel in) {
			return new FromToInfo(in);
		}

		@Override
		public FromToInfo[] newArray(int size) {
			return new FromToInfo[size];
		}

	};
}
