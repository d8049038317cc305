/*
 * Returns a set of download tasks with a total task count and a request id, and carries them
 * through a Parcel. After the BaseBean part it writes totalTaskNum, requestId, an item count and
 * then each CloudDownloadInfo in place. readFromParcel reverses this by handing the same Parcel to
 * CloudDownloadInfo.CREATOR once per item. Items carry no per-item length, so any change to
 * CloudDownloadInfo's layout shifts every field read after it. toString dumps the same data on one
 * line.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CloudDownloadListRes extends BaseBean implements Parcelable
{
    public int totalTaskNum;
    public String requestId;
    public List<CloudDownloadInfo> list;

    /**
     * The default instance starts with an empty list, while the result-code constructor leaves
     * list null; both serialise as a count of zero.
     */
    public CloudDownloadListRes()
    {
        totalTaskNum = -1;
        requestId = null;
        list = new ArrayList<CloudDownloadInfo>();
    }
    
    public CloudDownloadListRes(int resultCode, String resultMsg)
    {
        super(resultCode, resultMsg);

        totalTaskNum = -1;
        requestId = null;
        list = null;
    }

    /**
     * list is not assigned before readFromParcel, so a parcel carrying a count of zero yields a
     * null list rather than an empty one.
     */
    private CloudDownloadListRes(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);

        totalTaskNum = in.readInt();
        requestId = in.readString();

        int size = in.readInt();
        // A zero or negative count skips allocation; for a count of 3, three items are decoded one
        // after another from the current Parcel position.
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
        out.writeInt(totalTaskNum);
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
        // 1024 is only an initial capacity; the builder grows as needed for long lists.
        StringBuilder dumpStr = new StringBuilder(1024);
        dumpStr.append(super.toString());
        dumpStr.append(" totalTaskNum:").append(totalTaskNum);
        dumpStr.append(" requestId:").append(requestId);
        
        if( null != list )
        {
            dumpStr.append(" list size:").append(list.size());
            
            int size = list.size();
            for( int i=0; i<size; ++i )
            {
                CloudDownloadInfo item = list.get(i);
                dumpStr.append(" index:").append(i); 
                // taskId is inherited by CloudDownloadInfo from BaseBean, not declared on it.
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

    public static final Parcelable.Creator<CloudDownloadListRes> CREATOR = new Parcelable.Creator<CloudDownloadListRes>()
    {
        @Override
        public CloudDownloadListRes createFromParcel(Parcel in)
        {
            return new CloudDownloadListRes(in);
        }

        @Override
        public CloudDownloadListRes[] newArray(int size)
        {
            return new CloudDownloadListRes[size];
        }
    };
}
