/*
 * Answers a progress query with a request id and one CloudDownloadProgressInfo per task, and
 * carries them through a Parcel. After the BaseBean part it writes requestId, an item count and
 * each item inline. readFromParcel reads the count and calls CloudDownloadProgressInfo.CREATOR
 * that many times on the same Parcel, so the item layout decides where the next item starts.
 * toString produces a one-line dump for logging.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CloudDownloadQueryProgressRes extends BaseBean implements Parcelable
{
    public String requestId;
    public List<CloudDownloadProgressInfo> list;

    /**
     * The plain constructor gives an empty list and the result-code constructor gives a null list;
     * writeToParcel treats both as zero items.
     */
    public CloudDownloadQueryProgressRes()
    { 
        requestId = null;
        list = new ArrayList<CloudDownloadProgressInfo>();
    }
    
    public CloudDownloadQueryProgressRes(int resultCode, String resultMsg)
    {
        super(resultCode, resultMsg);

        requestId = null;
        list = null;
    }

    /**
     * No list is assigned here, so after readFromParcel a zero count leaves list null; callers
     * must check for null as well as for empty.
     */
    private CloudDownloadQueryProgressRes(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);

        requestId = in.readString();

        int size = in.readInt();
        // A count of 0 or below allocates nothing; a count of 2 decodes two progress records back
        // to back into an ArrayList presized to 2.
        if ( size > 0 )
        {
            list = new ArrayList<CloudDownloadProgressInfo>(size);
            for ( int i=0; i<size; ++i )
            {
            	CloudDownloadProgressInfo item = CloudDownloadProgressInfo.CREATOR.createFromParcel(in);
                list.add(item);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flag)
    {
        super.writeToParcel(out, flag);
        out.writeString(requestId);

        // When list is null, a count of zero is written after requestId.
        if( null == list )
        {
            out.writeInt(0);
        }
        else
        {
            // The size goes before the items so the reader knows how many CREATOR calls to make.
            int size = list.size();
            out.writeInt(size);
            for ( int i=0; i<size; ++i )
            {
            	CloudDownloadProgressInfo item = list.get(i);
                item.writeToParcel(out, flag);
            }
        }
    }
    
    @Override
    public String toString()
    {
        // Starts with the BaseBean text, then appends each item's index and fields; a null list
        // appends nothing more.
        StringBuilder dumpStr = new StringBuilder(1024);
        dumpStr.append(super.toString());
        dumpStr.append(" requestId:").append(requestId);
        
        if( null != list )
        {
            dumpStr.append(" list size:").append(list.size());
            
            int size = list.size();
            for( int i=0; i<size; ++i )
            {
            	CloudDownloadProgressInfo item = list.get(i);
                dumpStr.append(" index:").append(i); 
                dumpStr.append(" taskId:").append(item.taskId);
                dumpStr.append(" queryResult:").append(item.queryResult);
                dumpStr.append(" sourceUrl:").append(item.startTime);
                dumpStr.append(" savePath:").append(item.finishedSize);
                dumpStr.append(" rateLimit:").append(item.fileSize);
                dumpStr.append(" timeout:").append(item.finishedTime);
                dumpStr.append(" status:").append(item.status);
                dumpStr.append(" createTime:").append(item.createTime);
            }
        }
        return dumpStr.toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<CloudDownloadQueryProgressRes> CREATOR = new Parcelable.Creator<CloudDownloadQueryProgressRes>()
    {
        @Override
        public CloudDownloadQueryProgressRes createFromParcel(Parcel in)
        {
            return new CloudDownloadQueryProgressRes(in);
        }

        @Override
        public CloudDownloadQueryProgressRes[] newArray(int size)
        {
            return new CloudDownloadQueryProgressRes[size];
        }
    };
}
