/*
 * Carries only the BaseBean result through a Parcel and adds no fields of its own, so its read,
 * write and toString all defer to BaseBean.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudDownloadRes extends BaseBean implements Parcelable
{
	public CloudDownloadRes()
	{
	}
	
	private CloudDownloadRes(Parcel in)
    {
        readFromParcel(in);
    }
    
    /**
     * Builds a reply whose result code and message are stored by BaseBean.
     */
    public CloudDownloadRes(int resultCode, String resultMsg)
    {
        super(resultCode, resultMsg);
    }
    
	@Override
	public void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);

	}
	
	@Override
	public void writeToParcel(Parcel out, int flag)
	{
		super.writeToParcel(out, flag);

	}

	/**
	 * 0 declares that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public static final Parcelable.Creator<CloudDownloadRes> CREATOR = new Parcelable.Creator<CloudDownloadRes>()
	{
		public CloudDownloadRes createFromParcel(Parcel in)
		{
			return new CloudDownloadRes(in);
		}

		public CloudDownloadRes[] newArray(int size)
		{
			return new CloudDownloadRes[size];
		}
	};

	@Override
	public String toString()
	{
		return super.toString();
	}
}
