package zte.com.cn.filer.cloud.moudles.bean;

import android.os.Message;

import cn.dradaria.cloud.storage.common.bean.FileInfo;

import java.util.List;
import zte.com.cn.filer.cloud.eventbus.EventCodeContract;

public class MoveCloudFilesMsgBean {
    public String mTargetPath;
    public List<FileInfo> mSourceFiles;

    public MoveCloudFilesMsgBean(String targetPath, List<FileInfo> sourceFiles) {
        mTargetPath = targetPath;
        mSourceFiles = sourceFiles;
    }

    public Message getMoveFilesMessage() {
        Message message = Message.obtain();
        message.what = EventCodeContract.MOUDLE_CLOUD_MOVE_FILE;
        message.obj = this;
        return message;
    }
}
