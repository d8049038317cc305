/*
 * Base for file operations that holds the context, the listener and either one path or a list of
 * paths. The constructor used decides which is set, and isOperateSingleItem tells subclasses which
 * field to read.
 */
package zte.com.cn.filer.File;

import android.content.Context;

import java.util.List;

public abstract class FileOperationTask {
    protected String mItemPath;
    protected List<String> mListPath;
    protected Context mContext;
    protected FileOperationListener mListener;
    private boolean mIsSingle;

    public FileOperationTask(Context applicationContext, List<String> listPath,
            FileOperationListener listener) {

        mContext = applicationContext;
        mIsSingle = false;
        mListener = listener;
        // Stored by reference, so a subclass that removes entries also changes the caller's list.
        mListPath = listPath;
    }

    public FileOperationTask(Context applicationContext, String filePath,
            FileOperationListener listener) {

        mContext = applicationContext;
        mIsSingle = true;
        mListener = listener;
        mItemPath = filePath;
    }

    public boolean isOperateSingleItem(){
        return mIsSingle;
    }
}
