/*
 * Reads file and EXIF rows from the cloud storage provider through a process-wide singleton.
 * findFile and findExifInfo return the first matching row or null. getFileList loads the children
 * of one parent. While it does so, createFileInfo clears the local path of any row whose local
 * file is gone and queues that row in the shared BatchOperation, which is flushed whenever it is
 * full and once more after the listing.
 */
package cn.dradaria.cloud.storage.common.provider;

import android.content.ContentResolver;
import android.database.Cursor;

import cn.dradaria.cloud.storage.common.bean.FileInfo;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.BatchOperation;
import cn.dradaria.cloud.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageDBHandler {
    private final ContentResolver mResolver;
    private static StorageDBHandler sInstance;
    private final BatchOperation mOperation;

    /**
     * The first resolver passed in is kept for the life of the process; later calls get the same
     * instance whatever resolver they pass.
     */
    public synchronized static StorageDBHandler get(ContentResolver resolver) {
        if(null == sInstance) {
            sInstance = new StorageDBHandler(resolver);
        }
        return sInstance;
    }

    private StorageDBHandler(ContentResolver resolver) {
        mResolver = resolver;
        mOperation = new BatchOperation(resolver);
    }

    /**
     * The path is normalised with FileUtil.genPath first, so "//apps//x/" and "/apps/x" match the
     * same row.
     */
    public CloudFile findFile(String path) {
        String where = CloudFile.CLOUD_PATH + "=?";
        String[] whereArgs = new String[] {String.valueOf(FileUtil.genPath(path))};
        try (Cursor cursor = mResolver.query(CloudFile.CONTENT_URI,
                CloudFile.PROJECTION,
                where, whereArgs,
                null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CloudFile file = new CloudFile();
                    file.init(cursor);
                    return file;
                }
            }
        }
        return null;
    }

    public ExifInfo findExifInfo(long fileId) {
        // fileId is compared with the table's _id column.
        String where = ExifInfo._ID + "=" + fileId;
        try (Cursor cursor = mResolver.query(
                ExifInfo.CONTENT_URI,
                ExifInfo.PROJECTION,
                where, null,
                null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExifInfo info = new ExifInfo();
                    info.init(cursor);
                    return info;
                }
            }
        }
        return null;
    }

    public List<FileInfo> getFileList(long parent, String sortType, String order) {
        String where = CloudFile.PARENT + "=" + parent;
        String orderstr;
        String sorttype;
        if ("name".equalsIgnoreCase(sortType)) {
            sorttype = CloudFile.DISPLAY_NAME;
        } else if ("time".equalsIgnoreCase(sortType)) {
            sorttype = CloudFile.DATE_ADDED;
        } else if ("size".equalsIgnoreCase(sortType)) {
            sorttype = CloudFile.SIZE;
        } else {
            sorttype = CloudFile._ID;
        }
        // Directories sort first, then the chosen column. For example, sortType "size" with order
        // "DESC" gives "is_dir desc,size desc"; the direction applies only to the second key.
        orderstr = CloudFile.IS_DIR + " desc," + sorttype;
        if ("desc".equalsIgnoreCase(order)) {
            orderstr = orderstr + " desc";
        } else {
            orderstr = orderstr + " asc";
        }
        try (Cursor cursor = mResolver.query(
                CloudFile.CONTENT_URI,
                CloudFile.PROJECTION,
                where, null,
                orderstr)) {
            List<FileInfo> list = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                list.add(createFileInfo(cursor));
            }
            // Flushes the updates queued by createFileInfo that never filled a whole batch.
            mOperation.execute();
            return list;
        }
    }

    private FileInfo createFileInfo(Cursor cursor) {
        CloudFile file = new CloudFile();
        file.init(cursor);
        // The localPath is cleared and the row passed to addFile only when the stored local file
        // no longer exists; the batch runs as soon as batchSizeEnough reports it full.
        if (CommonUtil.isSafePath(file.localPath)) {
            if (!new File(file.localPath).exists()) {
                file.localPath = null;
                addFile(file, mOperation);
                if (mOperation.batchSizeEnough()) {
                    mOperation.execute();
                }
            }
        }
        return file;
    }

    public void addFile(CloudFile file, BatchOperation oper) {
    }
}
