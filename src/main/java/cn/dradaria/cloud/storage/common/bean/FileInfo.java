/*
 * Holds the metadata of one cloud file and the path of its local copy. It can be filled from a
 * database cursor row, sent through a Parcel, or built from a cloud and a local path.
 * loadThumbnail first decodes the local copy on a background pool and falls back to the storage's
 * thumbnail call. readFromParcel and writeToParcel must keep the same field order, with the
 * superclass fields first.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.dradaria.cloud.storage.common.CloudStorage;
import cn.dradaria.cloud.storage.common.MediaType;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.storage.common.utils.ImageLoaderUtil;
import cn.dradaria.cloud.utils.CursorUtil;
import cn.dradaria.cloud.utils.SimpleListener;
import cn.dradaria.cloud.utils.task.NBExecutor;

public class FileInfo extends BundleObj implements Parcelable{

    public String path;
    public String localPath;
    public String displayName;
    public MediaType mediaType = MediaType.UNKNOWN;
    public long mTime = 0;// last modify time
    public long cTime = 0;// first create time
    public String blockList;
    /**
     * Starts at -1 until init(Cursor) or readFromParcel sets it.
     */
    public long size = -1;
    public boolean isDir = false;
    public boolean hasSubFolder = false;
    public String fsId;


    public FileInfo() {
    }

    /**
     * Used only by CREATOR; every field comes from readFromParcel.
     */
    private FileInfo(Parcel in) {
        readFromParcel(in);
    }
    /**
     * displayName is taken from the cloud path, not the local one; the other fields keep their
     * defaults.
     */
    public FileInfo(String path, String local) {
        this.path = path;
        this.localPath = local;
        this.displayName = FileUtil.getName(path);
    }
    
    public Bitmap loadLocalThumbnail(int width, int height) {
        return ImageLoaderUtil.loadFromFd(localPath, width, height);
    }

    /**
     * Returns at once, and the listener is invoked later from the pool thread or through the
     * storage. If localPath is empty, or decoding it at width x height gives null, the same type,
     * size and listener are passed to stroage.thumbnail for the cloud path.
     */
    public void loadThumbnail(final CloudStorage stroage,
            final int type, final int width, final int height,
            final SimpleListener<ThumbnailRes> listener) {
        NBExecutor.getLongPool().execute(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = null;
                if(!TextUtils.isEmpty(localPath)) {
                    bitmap = ImageLoaderUtil.loadFromFd(localPath, width, height);
                }
                if (bitmap != null) {
                    // A local hit reports code 0 with no message, and the decoded bitmap is set on
                    // the result before the callback.
                    ThumbnailRes res = new ThumbnailRes(0, null);
                    res.bitmap = bitmap;
                    listener.onComplete(res);
                } else {
                    stroage.thumbnail(path, type, width, height, listener);
                }
            }
            
        });
    }


    @Override
    public void readFromParcel(Parcel in) {
        // The superclass fields are read first, then this class's fields in exactly the order
        // writeToParcel wrote them; any change must be made on both sides.
        super.readFromParcel(in);
        path = in.readString();
        localPath = in.readString();
        displayName = in.readString();
        // The int written by mediaType.intValue() is mapped back to its enum constant.
        mediaType = MediaType.valueOf(in.readInt());
        mTime = in.readLong();
        cTime = in.readLong();
        blockList = in.readString();
        size = in.readLong();
        // Booleans travel as ints, and only 1 reads back as true.
        isDir = in.readInt()==1;
        hasSubFolder = in.readInt()==1;
        fsId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the wire layout that readFromParcel reads back.
        super.writeToParcel(dest, flags);
        dest.writeString(path);
        dest.writeString(localPath);
        dest.writeString(displayName);
        dest.writeInt(mediaType.intValue());
        dest.writeLong(mTime);
        dest.writeLong(cTime);
        dest.writeString(blockList);
        dest.writeLong(size);
        dest.writeInt(isDir?1:0);
        dest.writeInt(hasSubFolder?1:0);
        dest.writeString(fsId);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(512);
        sb.append(super.toString());
        sb.append("path:").append(path);
        sb.append(" localPath:").append(localPath);
        sb.append(" displayName:").append(displayName);
        sb.append(" mTime:").append(mTime);
        sb.append(" cTime:").append(cTime);
        sb.append(" blockList:").append(blockList);
        sb.append(" size:").append(size);
        sb.append(" isDir:").append(isDir);
        sb.append(" fsId:").append(fsId);
        sb.append(" hasSubFolder:").append(hasSubFolder);
        return sb.toString();
    }

    /**
     * Reads one row by column name. cTime comes from date_added, mTime from date_modified, and
     * blockList from the md5 column. hasSubFolder and fsId are not read, so they keep their
     * current values, and isDir is true only when is_dir equals 1.
     */
    protected void init(Cursor cursor) {
        path = CursorUtil.getString(cursor, "cloud_path");
        localPath = CursorUtil.getString(cursor, "local_path");
        displayName = CursorUtil.getString(cursor, "display_name");
        mediaType = MediaType.valueOf(CursorUtil.getInt(cursor, "media_type"));
        cTime = CursorUtil.getLong(cursor, "date_added");
        mTime = CursorUtil.getLong(cursor, "date_modified");
        blockList = CursorUtil.getString(cursor, "md5");
        size = CursorUtil.getLong(cursor, "size");
        isDir = CursorUtil.getInt(cursor, "is_dir")==1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {

        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }

    };
}
