/*
 * Callbacks a file task uses to report to its caller: a start with the total length, progress as
 * counts or text, the failed delete paths, and requests to show message or confirmation dialogs.
 */
package zte.com.cn.filer.File;

import java.io.File;
import java.util.ArrayList;

public interface FileOperationListener {
    public void onUpdateProgressTip(String s);

    public void onUpdateProgress(long numProcessedLength,long totalLength);

    public void onUpdateProgressWithMsg(String msg);

    public void onOperationStart(long numTotalLength);

    public void setDeleteFiles(ArrayList<String> deletefailedPaths);

    void onShowReasonMessage(int messageID, String msgReason);

    public void onShowAlertMsgDialog(String title, File dir, String msg);

    public void onShowVfatComfirmDialog(String title, String msg);

}
