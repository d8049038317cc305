/*
 * Answers a status query with a request id and one CloudDownloadInfo per task, and moves them
 * through a Parcel. Writing goes BaseBean fields, requestId, item count, then every item inline
 * through its own writeToParcel. Reading mirrors this by calling CloudDownloadInfo.CREATOR count
 * times against the same Parcel. After requestId, its layout matches CloudDownloadListRes, which
 * also writes a task total before requestId.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CloudDownloadQueryStatusRes extends BaseBean implements Parcelable
{
    public String requestId;
    public List<CloudDownloadInfo> list;

    /**
     * Default construction yields an empty list, while the result-code constructor sets list to
     * null; both serialise as a count of zero.
     */
    public CloudDownloadQueryStatusRes()
    { 
        requestId = null;
        list = new ArrayList<CloudDownloadInfo>();
    }
    
    public CloudDownloadQueryStatusRes(int resultCode, String resultMsg)
    {
        super(resultCode, resultMsg);

        requestId = null;
        list = null;
    }

    /**
     * Leaves list unassigned, so a decoded reply with zero items has a null list.
     */
    private CloudDownloadQueryStatusRes(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);

        requestId = in.readString();

        int size = in.readInt();
        // Only a positive count allocates; for a count of 4, four CloudDownloadInfo records are
        // read in sequence from the current position.
        if ( size > 0 )
        {
            list = new ArrayList<CloudDownloadInfo>(size);
            for ( int i=0; i<size; ++i )
            {
            	CloudDownloadInfo item = CloudDownloadInfo.CREATOR.createFromParcel(in);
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
        if( null != list )
        {
            int size = list.size();
            out.writeInt(size);
            for ( int i=0; i<size; ++i )
            {
                CloudDownloadInfo item = list.get(i);
                item.writeToParcel(out, flag);
            }
        }
        else
        {
            out.writeInt(0);
        }
    }
    
    @Override
    public String toString()
    {
        // Dumps requestId, then every task with its index and inherited taskId; each list entry is
        // dereferenced, so a null entry would throw here.
        StringBuilder dumpStr = new StringBuilder(1024);
        dumpStr.append(super.toString());
        dumpStr.append(" requestId:").append(requestId);
        
        if( null != list )
        {
            dumpStr.append(" list size:").append(list.size());
            
            int size = list.size();
            for( int i=0; i<size; ++i )
            {
                CloudDownloadInfo item = list.get(i);
                dumpStr.append(" index:").append(i); 
                dumpStr.append(" taskId:").append(item.taskId);
                dumpStr.append(" queryResult:").append(item.queryResult);
                dumpStr.append(" sourceUrl:").append(item.sourceUrl);
                dumpStr.append(" savePath:").append(item.savePath);
                dumpStr.append(" rateLimit:").append(item.rateLimit);
                dumpStr.append(" timeout:").append(item.timeout);
                dumpStr.append(" callback:").append(item.callback);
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

    public static final Parcelable.Creator<CloudDownloadQueryStatusRes> CREATOR = new Parcelable.Creator<CloudDownloadQueryStatusRes>()
    {
        @Override
        public CloudDownloadQueryStatusRes createFromParcel(Parcel in)
        {
            return new CloudDownloadQueryStatusRes(in);
        }

        @Override
        public CloudDownloadQueryStatusRes[] newArray(int size)
        {
            return new CloudDownloadQueryStatusRes[size];
        }
    };
}
