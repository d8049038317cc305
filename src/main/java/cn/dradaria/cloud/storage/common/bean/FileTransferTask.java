/*
 * Models one upload or download between a local path and a cloud path, using the source and target
 * inherited from FromToInfo. The type field decides which of the two is local and which is cloud,
 * so type must be set before those getters are used. The task also carries progress figures, a
 * status code, a same-name policy and a FileInfo built from the two paths. init copies another
 * task into this one, and the Parcel methods send every field in a fixed order.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.cloud.storage.common.utils.FileUtil;

public class FileTransferTask extends FromToInfo implements Parcelable{

    /**
     * The direction checks below treat 3 the same as 1 and 4 the same as 2.
     */
    public static final int TYPE_TASK_UPLOAD = 1;
    public static final int TYPE_TASK_DOWNLOAD = 2;
    public static final int TYPE_TASK_UPLOAD_NO_SHOW_Notification = 3;
    public static final int TYPE_TASK_DOWNLOAD_NO_SHOW_Notification = 4;

    /**
     * statusTaskCode starts at -1, which is none of these values, until setStatusTaskCode is
     * called.
     */
    public static final int STATE_TASK_PENDING = 100;
    public static final int STATE_TASK_RUNNING = 101;
    public static final int STATE_TASK_PAUSE = 102;
    public static final int STATE_TASK_FAILED = 103;
    public static final int STATE_TASK_CREATE = 104;
    public static final int STATE_TASK_CREATE_FAILED = 105;
    public static final int STATE_TASK_DONE = 106;
    public static final int STATE_TASK_CANCELLED = 110;
    public static final int STATE_TASK_REMOVE = 112;
    public static final int STATE_TASK_DOWN_REMOVE = 113;
    public static final int STATE_TASK_FAILED_FILE_EXIST = 114;

    public FileInfo fileInfo;

    public boolean isDir;
    /**
     * Filled lazily by getFileName and copied or parcelled like the other fields.
     */
    private String fileName;
    private long totalSize = 0;
    private long currentSize = 0;
    private long bytesPerSecond = 0;

    private int type;
    private int statusTaskCode = -1;
    /**
     * Stays OTHER in the error-code constructor, which takes no policy.
     */
    public UpDownloadPolicy uPolicy = UpDownloadPolicy.OTHER;
    private long taskTimeSecond;

    /**
     * Used only by CREATOR; readFromParcel fills every field, including a new FileInfo.
     */
    private FileTransferTask(Parcel in) {
        readFromParcel(in);
    }

    /**
     * FromToInfo's no-argument constructor runs first, then init copies every field from task.
     */
    public FileTransferTask(FileTransferTask task) {
        init(task);
    }

    public FileTransferTask(String from, String to, boolean isDir,
                            int type, int errCode, String errMsg) {
        super(from, to, errCode, errMsg);
        this.type = type;
        this.isDir = isDir;
        // type was assigned above because getCloudPath and getLocalPath branch on it; the same
        // order is kept in the next constructor.
        this.fileInfo = new FileInfo(getCloudPath(), getLocalPath());
    }
    public FileTransferTask(String from, String to, boolean isDir,
                            UpDownloadPolicy policy, int type) {
        super(from, to);
        this.isDir = isDir;
        this.uPolicy = policy;
        this.type = type;
        this.fileInfo = new FileInfo(getCloudPath(), getLocalPath());
    }

    /**
     * Copies the fields, but fileInfo is the same object as in task, so changes through either
     * task are seen by both. Whether target is copied is decided by FromToInfo.init. Returns this
     * so that calls can be chained.
     */
    public FileTransferTask init(FileTransferTask task) {
        super.init(task);
        this.type = task.type;
        this.isDir = task.isDir;
        this.fileName = task.fileName;
        this.statusTaskCode = task.statusTaskCode;
        this.totalSize = task.totalSize;
        this.currentSize = task.currentSize;
        this.bytesPerSecond = task.bytesPerSecond;
        this.uPolicy = task.uPolicy;
        this.taskTimeSecond = task.taskTimeSecond;
        this.fileInfo = task.fileInfo;
        return this;
    }

    
    /**
     * Computed once from the target path and cached, so a later renameTarget does not change the
     * returned name.
     */
    public String getFileName() {
        if (fileName == null) {
            fileName = FileUtil.getName(getTarget());
        }
        return fileName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setTaskTimeSecond(long taskTimeSecond) {
        this.taskTimeSecond = taskTimeSecond;
    }

    public long getTaskTimeSecond() {
        return taskTimeSecond;
    }

    public long getBytesPerSecond() {
        return bytesPerSecond;
    }

    public void setBytesPerSecond(long bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    public int getType() {
        return type;
    }

    public int getStatusTaskCode() {
        return statusTaskCode;
    }

    public void setStatusTaskCode(int statusTaskCode) {
        this.statusTaskCode = statusTaskCode;
    }

    /**
     * For an upload the local file is the source; any other type returns the target. For example,
     * a type 1 task from "/sdcard/a.jpg" to "/pics/a.jpg" returns "/sdcard/a.jpg".
     */
    public String getLocalPath() {
        if (type == TYPE_TASK_UPLOAD || type == TYPE_TASK_UPLOAD_NO_SHOW_Notification) {
            return getSource();
        } else {
            return getTarget();
        }
    }

    /**
     * For a download the cloud file is the source; any other type returns the target. For a type
     * value outside 1 to 4, both this method and getLocalPath return the target.
     */
    public String getCloudPath() {
        if (type == TYPE_TASK_DOWNLOAD || type == TYPE_TASK_DOWNLOAD_NO_SHOW_Notification) {
            return getSource();
        } else {
            return getTarget();
        }
    }

    public boolean isDownload() {
        return type == TYPE_TASK_DOWNLOAD || type == TYPE_TASK_DOWNLOAD_NO_SHOW_Notification;
    }

    public boolean isUpload() {
        return type == TYPE_TASK_UPLOAD || type == TYPE_TASK_UPLOAD_NO_SHOW_Notification;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // The superclass fields come first, then a nested FileInfo, then this class's fields,
        // matching writeToParcel.
        super.readFromParcel(in);
        fileInfo = new FileInfo();
        fileInfo.readFromParcel(in);
        this.fileName = in.readString();
        this.totalSize = in.readLong();
        this.currentSize = in.readLong();
        this.bytesPerSecond = in.readLong();
        this.type = in.readInt();
        this.statusTaskCode = in.readInt();
        this.taskTimeSecond = in.readLong();
        // Throws IllegalArgumentException if the int is not 0, 1 or 2.
        this.uPolicy = UpDownloadPolicy.valueOf(in.readInt());
        this.isDir=in.readInt()==1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Calls fileInfo directly, so it must be non-null when the task is written.
        fileInfo.writeToParcel(dest, flags);
        dest.writeString(fileName);
        dest.writeLong(totalSize);
        dest.writeLong(currentSize);
        dest.writeLong(bytesPerSecond);
        dest.writeInt(type);
        dest.writeInt(statusTaskCode);
        dest.writeLong(taskTimeSecond);
        dest.writeInt(uPolicy.intValue());
        // isDir is written last and read last.
        dest.writeInt(isDir?1:0);

    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(512);
        sb.append("fileName:").append(fileName);
        sb.append(" totalSize:").append(totalSize);
        sb.append(" currentSize:").append(currentSize);
        sb.append(" bytesPerSecond:").append(bytesPerSecond);
        sb.append(" type:").append(type);
        sb.append(" statusTaskCode:").append(statusTaskCode);
        sb.append(" uploadSameFilePolicy:").append(uPolicy);
        sb.append(" taskTimeSecond:").append(taskTimeSecond);
        sb.append(" ").append(super.toString());
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FileTransferTask> CREATOR = new Parcelable.Creator<FileTransferTask>() {

        @Override
        public FileTransferTask createFromParcel(Parcel in) {
            return new FileTransferTask(in);
        }

        @Override
        public FileTransferTask[] newArray(int size) {
            return new FileTransferTask[size];
        }

    };

    /**
     * The int values, not the ordinals, are what travel through a Parcel.
     */
    public enum UpDownloadPolicy {
        OVERWRITE(0), RENAME(1), OTHER(2);

        private final int mValue;

        UpDownloadPolicy(int value) {
            this.mValue = value;
        }

        public int intValue() {
            return mValue;
        }

        /**
         * Overloads the built-in valueOf(String) with a linear search: 1 gives RENAME, while 5
         * throws IllegalArgumentException.
         */
        public static UpDownloadPolicy valueOf(int value) {
            for (UpDownloadPolicy policy : UpDownloadPolicy.values()) {
                if (policy.mValue == value) {
                    return policy;
                }
            }
            throw new IllegalArgumentException("unknown policy:" + value);
        }
    }

}
