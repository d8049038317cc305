/*
 * Builds and shows an information dialog for one file or folder: its name, a storage-relative
 * path, size, last-modified time, DRM license rows for protected files and, for folders, a count
 * of subfolders and files. Each constructor first inflates the content through getView, then
 * creates, fills and shows the dialog. Size and folder counts are computed on background threads
 * and posted back through Handlers created on the calling thread, so those rows show placeholders
 * first and update later. The size pool lives in mPool; getSize creates it on demand and the
 * dismiss listener shuts it down.
 */
package zte.com.cn.filer.AlertDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import zte.com.cn.filer.DirActivity;
import zte.com.cn.filer.FileMgrConfig;
import zte.com.cn.filer.R;
import zte.com.cn.filer.StorageDevice;
import zte.com.cn.filer.ui.MyAlertDialog;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.MyThreadFactory;
import zte.com.cn.filer.utils.OmaDrmUtil;

public class DetailHelper {
    /**
     * Assigned only after getView returns, so code in getView may read it only from click
     * callbacks that run after the constructor has finished.
     */
    private MyAlertDialog mAltDialog ;
    /**
     * Read by getView, so each constructor sets it before building the view.
     */
    private boolean mIsPathJump;
    private LinearLayout mPathLayout;
    /**
     * Executor for size calculations. It is null until getSize creates one, and it is cleared
     * again on dismiss so that a later getSize builds a fresh pool.
     */
    private ExecutorService mPool;
    public DetailHelper(final Context context , String path , boolean isPathJump) {
        mIsPathJump = isPathJump;
        // The view, and with it the background size and folder-count tasks, is built before the
        // dialog exists.
        View view = getView(context, path);
        mAltDialog = new MyAlertDialog(context);
        // The OK button's listener does nothing itself; the dismiss listener below does the
        // cleanup.
        mAltDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mAltDialog.setTitle(R.string.info);
        mAltDialog.setView(view);
        mAltDialog.show();
        mAltDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // shutdown lets an already submitted size task run to the end but refuses new
                // ones, so the pool's threads can exit. Nulling the field lets getSize create a
                // new pool if it is called again.
                if(mPool != null) {
                    mPool.shutdown();
                    mPool = null;
                }
            }
        });
    }

    /**
     * Same construction order as the first constructor; only the title differs, taken from
     * displayname instead of the file's name.
     */
    public DetailHelper(final Context context , String path , String displayname , boolean isPathJump) {
        mIsPathJump = isPathJump;
        View view = getView(context, path ,displayname);
        mAltDialog = new MyAlertDialog(context);
        mAltDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mAltDialog.setTitle(R.string.info);
        mAltDialog.setView(view);
        mAltDialog.show();
        mAltDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mPool != null) {
                    mPool.shutdown();
                    mPool = null;
                }
            }
        });
    }

    /**
     * Inflates detail_info and fills it for path. The size and folder-count rows are filled
     * asynchronously; everything else is filled synchronously from the File's metadata.
     */
    private View getView(final Context context, final String path) {
        View v = LayoutInflater.from(context).inflate(R.layout.detail_info, null);
        LinearLayout folder_info = v.findViewById(R.id.layout_folder_info);
        mPathLayout = v.findViewById(R.id.detail_path_layout);
        String runningDir = null;
        File file = new File(path);
        // The five DRM rows are made visible only when an OmaDrmUtil instance exists and reports
        // the path as protected; otherwise their visibility stays as the layout sets it.
        if(OmaDrmUtil.getInstance() != null
                && OmaDrmUtil.getInstance().isProtectedFile(path)){
            LinearLayout layout_no_licenses = v.findViewById(R.id.layout_no_licenses);
            LinearLayout layout_play_info = v.findViewById(R.id.layout_play_info);
            LinearLayout layout_display_info = v.findViewById(R.id.layout_display_info);
            LinearLayout layout_excute_info = v.findViewById(R.id.layout_excute_info);
            LinearLayout layout_print_info = v.findViewById(R.id.layout_print_info);
            layout_no_licenses.setVisibility(View.VISIBLE);
            layout_play_info.setVisibility(View.VISIBLE);
            layout_display_info.setVisibility(View.VISIBLE);
            layout_excute_info.setVisibility(View.VISIBLE);
            layout_print_info.setVisibility(View.VISIBLE);
        }
        // runningDir is the folder the path link opens: the path itself for a directory, and its
        // parent for anything else, including a path that does not exist.
        if (file.isDirectory()) {
            folder_info.setVisibility(View.VISIBLE);
            TextView folderDetail_show = v.findViewById(R.id.folder_info);
            getFolderInfo(context, file, folderDetail_show);
            runningDir = path;
        } else {
            runningDir = file.getParent();
        }
        TextView title_view = v.findViewById(R.id.detail_title);
        title_view.setText(file.getName());
        TextView path_view = v.findViewById(R.id.detail_path);
        // Shows the path with its storage root replaced by a readable volume name, as computed by
        // getRelativePath.
        String relativePath = getRelativePath(context,path);
        path_view.setText(relativePath);
        // With path jumping on, the path is tinted and made clickable. A click opens DirActivity
        // at runningDir through the dir_path_init extra, then dismisses this dialog, which also
        // shuts down the size pool.
        if (mIsPathJump) {
            path_view.setTextColor(context.getColor(R.color.mfv_filemgr_actb_icon));
            final String jumpPath = runningDir;
            path_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,DirActivity.class);
                    intent.setAction(Intent.ACTION_RUN);
                    intent.putExtra("dir_path_init",jumpPath );
                    intent.putExtra(DirActivity.class.getName(), "");
                    context.startActivity(intent);
                    // mAltDialog is still null while getView runs inside the constructor; by the
                    // time a click arrives it has been assigned.
                    if (mAltDialog != null) {
                        mAltDialog.dismiss();
                    }
                }
            });
        }
        TextView size = v.findViewById(R.id.detail_size);

        // Placeholder until the background size result arrives. getSize receives the application
        // context, so the worker does not hold the dialog's context.
        size.setText(context.getString(R.string.file_size_loading));
        getSize(context.getApplicationContext(),path,size);
        // Date with year and abbreviated month, a space, then the time of day, both from the same
        // lastModified value, which File reports as 0 for a missing file.
        String date = DateUtils.formatDateTime(context,
                file.lastModified(),
                DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_MONTH) + " "+ DateUtils.formatDateTime(context,
                file.lastModified(),
                DateUtils.FORMAT_SHOW_TIME);
        ((TextView) v.findViewById(R.id.detail_modify_time)).setText(date);
        return v;
    }

    /**
     * Same as the other getView, except that the title shows displayname rather than
     * file.getName().
     */
    private View getView(final Context context, final String path , final String displayname) {
        View v = LayoutInflater.from(context).inflate(R.layout.detail_info, null);
        LinearLayout folder_info = v.findViewById(R.id.layout_folder_info);
        mPathLayout = v.findViewById(R.id.detail_path_layout);
        String runningDir = null;
        File file = new File(path);
        if(OmaDrmUtil.getInstance() != null
                && OmaDrmUtil.getInstance().isProtectedFile(path)){
            LinearLayout layout_no_licenses = v.findViewById(R.id.layout_no_licenses);
            LinearLayout layout_play_info = v.findViewById(R.id.layout_play_info);
            LinearLayout layout_display_info = v.findViewById(R.id.layout_display_info);
            LinearLayout layout_excute_info = v.findViewById(R.id.layout_excute_info);
            LinearLayout layout_print_info = v.findViewById(R.id.layout_print_info);
            layout_no_licenses.setVisibility(View.VISIBLE);
            layout_play_info.setVisibility(View.VISIBLE);
            layout_display_info.setVisibility(View.VISIBLE);
            layout_excute_info.setVisibility(View.VISIBLE);
            layout_print_info.setVisibility(View.VISIBLE);
        }
        if (file.isDirectory()) {
            folder_info.setVisibility(View.VISIBLE);
            TextView folderDetail_show = v.findViewById(R.id.folder_info);
            getFolderInfo(context, file, folderDetail_show);
            runningDir = path;
        } else {
            runningDir = file.getParent();
        }
        TextView title_view = v.findViewById(R.id.detail_title);
        title_view.setText(displayname);
        TextView path_view = v.findViewById(R.id.detail_path);
        String relativePath = getRelativePath(context,path);
        path_view.setText(relativePath);
        if (mIsPathJump) {
            path_view.setTextColor(context.getColor(R.color.mfv_filemgr_actb_icon));
            final String jumpPath = runningDir;
            path_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,DirActivity.class);
                    intent.setAction(Intent.ACTION_RUN);
                    intent.putExtra("dir_path_init",jumpPath );
                    intent.putExtra(DirActivity.class.getName(), "");
                    context.startActivity(intent);
                    if (mAltDialog != null) {
                        mAltDialog.dismiss();
                    }
                }
            });
        }
        TextView size = v.findViewById(R.id.detail_size);

        size.setText(context.getString(R.string.file_size_loading));
        getSize(context.getApplicationContext(),path,size);
        String date = DateUtils.formatDateTime(context,
                file.lastModified(),
                DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_MONTH) + " "+ DateUtils.formatDateTime(context,
                file.lastModified(),
                DateUtils.FORMAT_SHOW_TIME);
        ((TextView) v.findViewById(R.id.detail_modify_time)).setText(date);
        return v;
    }

    /**
     * Computes the size text of absolutePath on mPool and posts it to a Handler that updates the
     * size row. The show-hidden setting is read here, before submitting, so the worker uses the
     * value current at the time of the call.
     */
    private void getSize(final Context context,final String absolutePath ,final TextView size) {
        final boolean showhidesign = FileMgrConfig.getInstance().getShowHidden();
        if(mPool == null) {
            // Two core and two maximum threads with an unbounded queue: at most two size tasks run
            // at once and further ones wait in the queue.
            setPool(new ThreadPoolExecutor(2, 2,10L, TimeUnit.SECONDS,new LinkedBlockingDeque<>(), new MyThreadFactory("getDetailInfoThread")));
        }
        mPool.submit(new Runnable(){
        // The Handler is a field of the anonymous Runnable, so it is created when the Runnable is
        // constructed on the calling thread. handleMessage therefore runs on that thread's Looper,
        // where the TextView may be touched.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String newSizeStr = (String) msg.obj;
                // Replaces the text only when it differs, ignoring case, from what the row already
                // shows.
                if (!newSizeStr.equalsIgnoreCase((String) size.getText()))
                    size.setText(newSizeStr);
            }
        };
            @Override
            public void run() {
                // Runs on a pool thread; the result string is handed over in msg.obj.
                String items = FileUtils.getAutoFileOrFilesSize(context,absolutePath,showhidesign);
                Message msg = Message.obtain();
                msg.obj = items;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Rewrites an absolute path so that its storage root reads as a volume name. The roots are
     * tried in the order SD card, phone storage, OTG, dual drive, and the first branch that
     * applies wins; a path no branch rewrites is returned unchanged.
     */
    private String getRelativePath(final Context context , String absolutePath ){
        // StorageDevice receives the path before the OTG checks below read getOTGPath and
        // getOTGDescriptionName.
        StorageDevice.setOtgPath(absolutePath);
        if ((StorageDevice.getSDPath() != null && absolutePath.startsWith(StorageDevice.getSDPath() + File.separator))
                || absolutePath.equals(StorageDevice.getSDPath())) {
            // Matching on the root plus a separator keeps a sibling such as /mnt/sd2 from matching
            // the root /mnt/sd, and the equals test covers the root itself. Example with root
            // /mnt/sd: /mnt/sd/Music/a.mp3 becomes / + sdcard_desc + /Music/a.mp3, and /mnt/sd
            // becomes / + sdcard_desc.
            absolutePath = File.separator + context.getString(R.string.sdcard_desc)
                    + absolutePath.substring(StorageDevice.getSDPath().length());
        }else if ((StorageDevice.getPhonePath() != null && absolutePath.startsWith(StorageDevice.getPhonePath() + File.separator))
                        || absolutePath.equals(StorageDevice.getPhonePath())) {
                // Same prefix rule and rewrite as the SD branch, using the phone storage root and
                // phone_desc.
                absolutePath = File.separator + context.getString(R.string.phone_desc)
                        + absolutePath.substring(StorageDevice.getPhonePath().length());
        }else if(StorageDevice.getOTGPath() != null){
            String mount = StorageDevice.getOTGPath();
            String name = StorageDevice.getOTGDescriptionName(mount);
            // The label comes from StorageDevice for the OTG mount, followed by whatever lies past
            // the mount path's length.
            absolutePath = File.separator + name + absolutePath.substring(StorageDevice.getOTGPath().length());
        } else if ((StorageDevice.getDualPath() != null && absolutePath.startsWith(StorageDevice.getDualPath() + File.separator))
                || absolutePath.equals(StorageDevice.getDualPath())) {
            // Same rewrite for the dual-drive root, using the dual_drive label.
            absolutePath = File.separator + context.getString(R.string.dual_drive)
                    + absolutePath.substring(StorageDevice.getDualPath().length());
        } else if (absolutePath.startsWith("/data/app")) {
        } else if (absolutePath.startsWith("/system/")) {
        }
        return absolutePath;
    }

    /**
     * Counts a folder's visible entries on a short-lived single-thread executor and writes the
     * folder_detail text into detail through a Handler created on the calling thread. It is static
     * and holds no DetailHelper state, so it can fill any TextView.
     */
    public static void getFolderInfo(final Context context , final File file, final TextView detail){
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String detailstr = msg.obj.toString();
                detail.setText(detailstr);
            }
        };
        // A new executor is created per call; the shutdown at the end of this method lets the
        // submitted task finish and then lets the thread exit.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.submit(new Runnable() {
            @Override
            public void run() {
                // listFiles returns null when file is not a directory or cannot be read; the row
                // then keeps its current text.
                File[] files = file.listFiles();
                if (files == null)
                    return;
                boolean showHide = FileMgrConfig.getInstance().getShowHidden();
                int folderCount = 0;
                int fileCount = 0;
                for (File fileDetail : files) {
                    // With hidden files off, names that start with a dot are left out of both
                    // counts. Example: the entries Music/, a.txt, b.jpg and .nomedia give 1 folder
                    // and 2 files, or 1 folder and 3 files when hidden files are shown.
                    if (!showHide && fileDetail.getName().startsWith("."))
                        continue;

                    if (fileDetail.isDirectory()) {
                        folderCount++;
                    } else fileCount++;
                }
                String origin_detail = context.getString(R.string.folder_detail, String.valueOf(folderCount),String.valueOf(fileCount));
                // A message is sent only when the new text differs, ignoring case, from what the
                // row shows.
                if (!origin_detail.equalsIgnoreCase((String) detail.getText())) {
                    Message msg = handler.obtainMessage();
                    msg.obj = origin_detail;
                    handler.sendMessage(msg);
                }
            }
        });
        pool.shutdown();
    }

    /**
     * mPathLayout is set by getView, which each constructor calls, so this takes effect on any
     * constructed helper.
     */
    public void hidePathLayout(){
        if(mPathLayout != null) {
            mPathLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lets a caller supply the size executor. getSize then uses it instead of creating its own,
     * and the dismiss listener shuts it down.
     */
    public void setPool(ExecutorService pool) {
        this.mPool = pool;
    }
}
