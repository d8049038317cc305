/*
 * Shows a conflict prompt when a copy or move meets an item that already exists at the
 * destination, and reports the user's choice through static flags instead of a callback. The
 * static show method packs the title, item count, message, file-or-folder flag and both paths into
 * the argument bundle, and onCreateDialog reads them back to build the dialog. That dialog fills
 * two rows with each path's modified time, its size or folder info, and an icon. Each button or
 * cancel sets mdlgComfResult plus at most one of mdlgRename or mdlgCancel, and records the
 * checkbox state in mIsOverwriteChecked. Because the flags are static, only the latest answer is
 * held, and the caller reads it through the static getters.
 */
package zte.com.cn.filer.AlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;

import zte.com.cn.filer.AsyncImageLoader;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;
import zte.com.cn.filer.ui.MyAlertDialog;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.LogUtils;
import zte.com.cn.filer.utils.gallary.LoadBitmapJobDrawable;

public class CopMovOverwriteDialogFragment extends DialogFragment {
    private MyAlertDialog mMyAlertDialog;
    //true: dismiss dialog, false: nothing to do.
    private static boolean mdlgComfResult = false;
    /**
     * Set only by the rename button, and stays true until setInitStatus or clearData resets it.
     */
    private static boolean mdlgRename = false;
    /**
     * Set by the skip button and by both cancel paths: the fragment's onCancel and the builder's
     * cancel listener.
     */
    private static boolean mdlgCancel = false;
    /**
     * Checkbox state from the last button press; the cancel paths leave it untouched. While it is
     * true, setInitStatus keeps every flag, so the getters go on returning the earlier answer.
     */
    private static boolean mIsOverwriteChecked = false;
    private static final String TAG = "CopMovOverwriteDialogFragment";

    public static boolean isMdlgCancel() {
        return mdlgCancel;
    }

    public static boolean ismIsOverwriteChecked() {
        return mIsOverwriteChecked;
    }

    public static boolean isMdlgComfResult() {
        return mdlgComfResult;
    }

    public static boolean isMdlgRename() {
        return mdlgRename;
    }

    /**
     * Clears the answer flags before a new prompt, but only when the last answer was not checked.
     * For example, after skip with the box ticked, mdlgComfResult and mdlgCancel stay true. Called
     * from onCreateDialog.
     */
    public static void setInitStatus(){
      if(!mIsOverwriteChecked) {
          mdlgComfResult = false;
          mdlgRename = false;
          mdlgCancel = false;
          mIsOverwriteChecked = false;
      }
    }

    /**
     * Unconditional reset that also clears mIsOverwriteChecked, which setInitStatus can never
     * clear once it is true.
     */
    public static void clearData() {
        mdlgComfResult = false;
        mdlgRename = false;
        mdlgCancel = false;
        mIsOverwriteChecked = false;
    }

    /**
     * Bundle keys shared by show and onCreateDialog, so the values are written and read under the
     * same names.
     */
    private static final String DIALOG_TITLE = "dialog_title";
    private static final String FILE_SIZE = "file_size";
    private static final String DIALOG_MSG = "dialog_msg";
    private static final String IS_FILE = "is_file";
    private static final String SRC_FILE_PATH = "src_file_path";
    private static final String DEST_FILE_PATH = "dest_file_path";

    /**
     * Arguments go in a Bundle so the fragment can rebuild the dialog from them.
     * commitAllowingStateLoss lets the add go through even after the host's state was saved.
     * isFile 1 means a file, and any other value takes the folder branch. A fileSize above 1 shows
     * the checkbox row.
     */
    public static CopMovOverwriteDialogFragment show(FragmentManager fragmentManager,
            int titleId, int fileSize, String msg, int isFile, String srcPath, String destPath) {
        CopMovOverwriteDialogFragment dialog = new CopMovOverwriteDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_TITLE, titleId);
        bundle.putInt(FILE_SIZE, fileSize);
        bundle.putString(DIALOG_MSG, msg);
        bundle.putInt(IS_FILE, isFile);
        bundle.putString(SRC_FILE_PATH, srcPath);
        bundle.putString(DEST_FILE_PATH, destPath);
        dialog.setArguments(bundle);
        fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs first so the flags describe only this prompt, unless the previous answer was
        // checked.
        setInitStatus();
        Bundle bundle = getArguments();
        int titleId = bundle.getInt(DIALOG_TITLE);
        int fileSize = bundle.getInt(FILE_SIZE);
        String msg = bundle.getString(DIALOG_MSG);
        int isFile = bundle.getInt(IS_FILE);
        String srcPath = bundle.getString(SRC_FILE_PATH);
        String destPath = bundle.getString(DEST_FILE_PATH);
        showOverwriteDialog(titleId, fileSize, msg, isFile, srcPath, destPath);
        // Outside taps are ignored, but back can still cancel, which ends in onCancel below.
        mMyAlertDialog.mDialog.setCanceledOnTouchOutside(false);
        return mMyAlertDialog.mDialog;
    }

    /**
     * Back-press cancel. It sets the same flags as the builder's cancel listener, so the caller
     * sees mdlgComfResult and mdlgCancel both true, the same as skip but without reading the
     * checkbox.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.i(LogUtils.getLineInfo(), "dialog confirm cancel");
        mdlgComfResult = true;
        mdlgCancel = true;
    }

    /**
     * Inflates the detail layout, fills the message and both item rows, then builds a three-button
     * dialog. The buttons are skip (negative), overwrite or merge (neutral) and rename (positive).
     * The result is left in mMyAlertDialog.mDialog, which onCreateDialog reads right after this
     * call, so the order there matters.
     */
    private void showOverwriteDialog(int titleId, int fileSize, String msg,int isFile,String srcPath,String destPath) {
        final Context hostile = getActivity();
        LayoutInflater inflater = (LayoutInflater) hostile
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ScrollView scrollView = (ScrollView) inflater.inflate(
                R.layout.message_overwrite_detail, null);

        TextView tv = (TextView) scrollView.findViewById(R.id.overwrite_message);
        final CheckBox cb = (CheckBox) scrollView.findViewById(R.id.overwrite_checkbox);
        final LinearLayout cblayout = (LinearLayout) scrollView.findViewById(R.id.overwrite_check);
        // Example: isFile 1 labels the neutral button with the overwrite string, while 0 or any
        // other value keeps the merge string.
        int resId = R.string.log_btn_merger;
        if(isFile == 1){
            resId = R.string.log_btn_overwrite;
        }
        tv.setText(msg);
        // Example: fileSize 3 shows the checkbox row, and 1 or 0 hides it.
        if (fileSize > 1) {
            cblayout.setVisibility(View.VISIBLE);
        } else {
            cblayout.setVisibility(View.GONE);
        }
        initOverwriteItem(scrollView, isFile, srcPath, destPath);
        AlertDialog.Builder builder = new AlertDialog.Builder(hostile).setTitle(titleId).setView(scrollView);

        // Skip sets mdlgComfResult and mdlgCancel but leaves mdlgRename false, and saves the
        // checkbox before dismissing.
        builder.setNegativeButton(R.string.log_btn_skip, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i(LogUtils.getLineInfo(), "dialog confirm negative");
                mdlgComfResult = true;
                mIsOverwriteChecked = cb.isChecked();
                mdlgCancel = true;
                dialog.dismiss();
            }
        }).setNeutralButton(resId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i(LogUtils.getLineInfo(), "dialog confirm positive");
                mIsOverwriteChecked = cb.isChecked();
                mdlgComfResult = true;
                dialog.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            // Same effect as the fragment's onCancel; it does not read the checkbox.
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i(LogUtils.getLineInfo(), "dialog confirm cancel");
                mdlgComfResult = true;
                mdlgCancel = true;
            }
        });

        // Rename sets mdlgRename along with mdlgComfResult, leaving mdlgCancel false, and saves
        // the checkbox.
        builder.setPositiveButton(R.string.log_btn_rename, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i(LogUtils.getLineInfo(), "dialog confirm rename");
                mIsOverwriteChecked = cb.isChecked();
                mdlgRename = true;
                mdlgComfResult = true;
                dialog.dismiss();
            }
        });

        // The built dialog is stored in the wrapper's mDialog field, which onCreateDialog returns.
        mMyAlertDialog = new MyAlertDialog(getActivity());
        mMyAlertDialog.mDialog = builder.create();
    }

    /**
     * Fills two included rows, overwrite_src_item from srcPath and overwrite_dest_item from
     * destPath, by looking up the same child ids inside each row. Files get a formatted size and a
     * thumbnail. Folders get DetailHelper's info text and a fixed folder icon, with the mask and
     * play marker hidden.
     */
    private void initOverwriteItem(ScrollView scrollView, int isFile, String srcPath, String destPath) {
        File targetFile = new File(srcPath);
        File conflictFile = new File(destPath);

        TextView tipName = (TextView) (scrollView.findViewById(R.id.overwrite_src_item)
                .findViewById(R.id.file_tip));
        TextView tipNameB = (TextView) (scrollView.findViewById(R.id.overwrite_dest_item)
                .findViewById(R.id.file_tip));
        TextView mTime = (TextView) (scrollView.findViewById(R.id.overwrite_src_item)
                .findViewById(R.id.file_list_info));
        TextView mTimeB = (TextView) (scrollView.findViewById(R.id.overwrite_dest_item)
                .findViewById(R.id.file_list_info));
        TextView mSize = (TextView) (scrollView.findViewById(R.id.overwrite_src_item)
                .findViewById(R.id.file_list_title));
        TextView mSizeB = (TextView) (scrollView.findViewById(R.id.overwrite_dest_item)
                .findViewById(R.id.file_list_title));
        ImageView mIcon = (ImageView) (scrollView.findViewById(R.id.overwrite_src_item)
                .findViewById(R.id.file_list_icon));
        ImageView mIconB = (ImageView) (scrollView.findViewById(R.id.overwrite_dest_item)
                .findViewById(R.id.file_list_icon));
        ImageView mIconMask = (ImageView) (scrollView.findViewById(R.id.overwrite_src_item)
                .findViewById(R.id.file_list_icon_mask));
        ImageView mIconMaskB = (ImageView) (scrollView.findViewById(R.id.overwrite_dest_item)
                .findViewById(R.id.file_list_icon_mask));
        ImageView mPlayCircle = (ImageView) (scrollView.findViewById(R.id.overwrite_src_item)
                .findViewById(R.id.video_play_circle));
        ImageView mPlayCircleB = (ImageView) (scrollView.findViewById(R.id.overwrite_dest_item)
                .findViewById(R.id.video_play_circle));
        tipName.setText(R.string.original);
        tipNameB.setText(R.string.to_be_copied);
        setTime(FileMgrAppImpl.getAppContext(), targetFile, mTime);
        setTime(FileMgrAppImpl.getAppContext(), conflictFile, mTimeB);
        if (isFile == 1) {
            setSize(FileMgrAppImpl.getAppContext(), targetFile, mSize);
            setSize(FileMgrAppImpl.getAppContext(), conflictFile, mSizeB);
            LoadBitmapJobDrawable drawable = null;
            // Images get a LoadBitmapJobDrawable keyed by path and last-modified time, and their
            // play marker is hidden. Other files go to AsyncImageLoader, which receives the icon,
            // mask and play views to update.
            if (FileUtils.isImage(srcPath)) {
                drawable = new LoadBitmapJobDrawable();
                drawable.setMediaItem(srcPath, new File(srcPath).lastModified(),
                        false);
                mIcon.setImageDrawable(drawable);
                mPlayCircle.setVisibility(View.GONE);
            }else{
                AsyncImageLoader.getInstance().loadDrawable(srcPath, mIcon, mIconMask, mPlayCircle);
            }
            if (FileUtils.isImage(destPath)) {
                drawable = new LoadBitmapJobDrawable();
                drawable.setMediaItem(destPath, new File(destPath).lastModified(),
                        false);
                mIconB.setImageDrawable(drawable);
                mPlayCircleB.setVisibility(View.GONE);
            }else{
                AsyncImageLoader.getInstance().loadDrawable(destPath, mIconB, mIconMaskB, mPlayCircleB);
            }
        } else {
            // DetailHelper receives the size TextView to fill, since folders have no single length
            // to show.
            DetailHelper.getFolderInfo(FileMgrAppImpl.getAppContext(), targetFile, mSize);
            DetailHelper.getFolderInfo(FileMgrAppImpl.getAppContext(), conflictFile, mSizeB);
            mIcon.setImageResource(R.drawable.listicon_folder);
            mIconMask.setVisibility(View.GONE);
            mPlayCircle.setVisibility(View.GONE);
            mIconB.setImageResource(R.drawable.listicon_folder);
            mIconMaskB.setVisibility(View.GONE);
            mPlayCircleB.setVisibility(View.GONE);
        }
    }

    /**
     * Prefixes the size label to FileUtils.getFormatSize of File.length(). length() returns 0 for
     * a missing path, so such a row shows a zero size.
     */
    private void setSize(Context context, File file, TextView v) {
        String size = context.getString(R.string.file_info_size)
                + FileUtils.getFormatSize(file.length());
        v.setText(size);
    }

    /**
     * Formats lastModified twice, once as the date with year and abbreviated month and once as the
     * time, joined by a space. lastModified() returns 0 for a missing path, which formats as the
     * epoch.
     */
    private void setTime(Context context, File file, TextView v) {
        String time = context.getString(R.string.file_info_mtime)
                + DateUtils.formatDateTime(context, file.lastModified(),
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH)
                + " "
                + DateUtils.formatDateTime(context, file.lastModified(),
                DateUtils.FORMAT_SHOW_TIME);
        v.setText(time);
    }
}
