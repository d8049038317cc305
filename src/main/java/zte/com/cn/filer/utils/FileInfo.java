package zte.com.cn.filer.utils;

/**
 * One row of a MediaStore file cursor as FileListCursorAdapter shows it: name, path, size and
 * last modification time in milliseconds.
 */
public class FileInfo {
    private String mName;
    private String mPath;
    private Long mSize = 0L;
    private long mLastUpdateTime;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public Long getSize() {
        return mSize;
    }

    public void setSize(Long size) {
        mSize = size;
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }
}
