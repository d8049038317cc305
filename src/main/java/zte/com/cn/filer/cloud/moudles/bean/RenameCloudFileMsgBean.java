package zte.com.cn.filer.cloud.moudles.bean;

import android.os.Message;

import cn.dradaria.cloud.storage.common.bean.FileInfo;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class RenameCloudFileMsgBean {
    public FileInfo mSourceFiles;
    public String mNewName;

    public RenameCloudFileMsgBean(FileInfo sourceFile, String newName) {
        mSourceFiles = sourceFile;
        mNewName = newName;
    }

    public Message getRenameCloudFileMessage() {
        Message message = Message.obtain();
        message.what = EventCodeContract.MOUDLE_CLOUD_RENAME_FILE;
        message.obj = this;
        return message;
    }
}
