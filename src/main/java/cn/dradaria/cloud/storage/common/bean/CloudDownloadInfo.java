/*
 * Describes one download task (source, destination, rate limit, timeout, callback, status and
 * creation time) and serialises it into a Parcel after the BaseBean fields. readFromParcel must
 * read the same types in the same order that writeToParcel writes them: an int, two strings, two
 * longs, a string, an int and a long.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudDownloadInfo extends BaseBean implements Parcelable
{
	public int queryResult;
    public String sourceUrl; 
    public String savePath; 
    public long rateLimit;
    public long timeout;
    public String callback;
    public int status;
    public long createTime;
    
	/**
	 * Every numeric field starts at -1 and every string at null, so -1 separates a value never
	 * filled in from a real zero.
	 */
	public CloudDownloadInfo()
	{
	    queryResult = -1;
        sourceUrl = null; 
        savePath = null; 
        rateLimit = -1;
        timeout = -1;
        callback = null;
        status = -1;
        createTime = -1;
        
	}
	
	/**
	 * Reached through CREATOR, which the list replies call once per item to decode each task
	 * straight from a shared Parcel.
	 */
	private CloudDownloadInfo(Parcel in)
    {
        readFromParcel(in);
    }
    
	@Override
	public void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);
		queryResult = in.readInt();
	     
		sourceUrl = in.readString(); 
		
	    savePath = in.readString(); 
	    
	    rateLimit = in.readLong();
	    timeout = in.readLong();
	    callback = in.readString();
	    status = in.readInt();
	    createTime = in.readLong();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flag)
	{
		super.writeToParcel(out, flag);
		
		out.writeInt(queryResult);
		
		out.writeString(sourceUrl);
		
		out.writeString(savePath);
		
		out.writeLong(rateLimit);
		out.writeLong(timeout);
		out.writeString(callback);
		out.writeInt(status);
		out.writeLong(createTime);
		
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public static final Parcelable.Creator<CloudDownloadInfo> CREATOR = new Parcelable.Creator<CloudDownloadInfo>()
	{
		public CloudDownloadInfo createFromParcel(Parcel in)
		{
			return new CloudDownloadInfo(in);
		}

		public CloudDownloadInfo[] newArray(int size)
		{
			return new CloudDownloadInfo[size];
		}
	};

}
