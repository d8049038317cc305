/*
 * Reports a download task's progress (start, finished bytes, total size, finish time, creation
 * time and status) and parcels it after the BaseBean fields as an int, five longs and an int. The
 * read and write order must stay identical, since Parcel fields carry no names.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudDownloadProgressInfo extends BaseBean implements Parcelable
{
    public int queryResult;
    public long startTime; 
    public long finishedSize;
    public long fileSize;
    public long finishedTime;
    public long createTime;
    public int status;
    
    /**
     * -1 in every field marks a value never reported, distinguishing it from a real zero such as
     * no bytes finished yet.
     */
    public CloudDownloadProgressInfo()
    {
        this.queryResult = -1;
        this.startTime = -1;
        this.finishedSize = -1;
        this.fileSize = -1;
        this.finishedTime = -1;
        this.createTime = -1;
        this.status = -1;
        
    }
	
	/**
	 * Reached through CREATOR, which the progress query reply calls once per item on a shared
	 * Parcel.
	 */
	private CloudDownloadProgressInfo(Parcel in)
    {
        readFromParcel(in);
    }
    
	@Override
	public void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);
		this.queryResult = in.readInt();
	     
		this.startTime = in.readLong(); 
		
	    this.finishedSize = in.readLong(); 
	    
	    this.fileSize = in.readLong();
	    this.finishedTime = in.readLong();
	    this.createTime = in.readLong();
	    this.status = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flag)
	{
		super.writeToParcel(out, flag);
		
		out.writeInt(this.queryResult);
		
		out.writeLong(this.startTime);
		
		out.writeLong(this.finishedSize);
		
		out.writeLong(this.fileSize);
		out.writeLong(this.finishedTime);
		out.writeLong(this.createTime);
		out.writeInt(this.status);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public static final Parcelable.Creator<CloudDownloadProgressInfo> CREATOR = new Parcelable.Creator<CloudDownloadProgressInfo>()
	{
		public CloudDownloadProgressInfo createFromParcel(Parcel in)
		{
			return new CloudDownloadProgressInfo(in);
		}

		public CloudDownloadProgressInfo[] newArray(int size)
		{
			return new CloudDownloadProgressInfo[size];
		}
	};

}
