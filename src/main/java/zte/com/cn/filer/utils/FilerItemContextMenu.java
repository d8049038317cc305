/*
 * Builds a popup menu of actions for the currently selected paths, anchored to a view. The
 * constructor inflates the menu and registers itself as the click listener. It then sets each
 * item's visibility from the selection size, the first path's type and extension, the caller's
 * directory count and the favorites database. show() displays the menu, and each click is passed
 * by item id to the Delegate, whose return value becomes the click result.
 */
package zte.com.cn.filer.utils;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.io.File;
import java.util.List;

import zte.com.cn.filer.DB.FileMgrDBHelper;
import zte.com.cn.filer.FileMgrConfig;
import zte.com.cn.filer.R;
import zte.com.cn.filer.StorageDevice;

public class FilerItemContextMenu implements PopupMenu.OnMenuItemClickListener {
    private static final String TAG = "FilerItemContextMenu";
    private PopupMenu mPopupMenu;
    private Context mContext;
    private List<String> mFileList;
    /**
     * Selection size, cached once at construction; it stays 0 for a null list, which takes the
     * multi-selection branch with compress hidden.
     */
    private int mIFileNum = 0;
    /**
     * Directory count supplied by the caller; any positive value hides privacy and cloud upload,
     * overriding earlier choices.
     */
    private int mDir_Num = 0;
    private Delegate mDelegate;

    public interface Delegate {
        boolean onPopuMenuItemClick(int num);
    }

    public FilerItemContextMenu(Delegate delegate, Context ctx, List<String> fileList, View anchorView, int dirNum) {
        // A null anchor leaves every field unset, so show() then does nothing.
        if (anchorView == null) {
            return;
        }
        mDelegate = delegate;
        mPopupMenu = new PopupMenu(ctx, anchorView);
        mFileList = fileList;
        mContext = ctx;
        mDir_Num = dirNum;
        if (mFileList != null) {
            mIFileNum = mFileList.size();
        }
        Menu menu = mPopupMenu.getMenu();
        mPopupMenu.getMenuInflater().inflate(R.menu.files_selected_more_menu, menu);
        mPopupMenu.setOnMenuItemClickListener(this);
        // Must run after inflation, since every findItem lookup relies on the inflated items.
        onPreparePopupMenu();
    }

    public void show() {
        if (mPopupMenu != null) {
            mPopupMenu.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return mDelegate.onPopuMenuItemClick(item.getItemId());
    }

    private void onPreparePopupMenu() {
        MenuItem addFavorite = mPopupMenu.getMenu().findItem(R.id.context_menu_addfavorite);
        MenuItem rmFavorite = mPopupMenu.getMenu().findItem(R.id.context_menu_rmfavorite);
        MenuItem compress = mPopupMenu.getMenu().findItem(R.id.context_menu_compress);
        MenuItem extract = mPopupMenu.getMenu().findItem(R.id.context_menu_extract);
        MenuItem info = mPopupMenu.getMenu().findItem(R.id.context_menu_info);
        MenuItem privacy = mPopupMenu.getMenu().findItem(R.id.context_menu_privacy);
        MenuItem rename = mPopupMenu.getMenu().findItem(R.id.context_menu_rename);
        MenuItem setAudio = mPopupMenu.getMenu().findItem(R.id.context_menu_setaudio);
        MenuItem setIdle = mPopupMenu.getMenu().findItem(R.id.context_menu_setIdle);
        MenuItem otherAppOpen = mPopupMenu.getMenu().findItem(R.id.context_menu_other_app_open);
        MenuItem cloudDisk = mPopupMenu.getMenu().findItem(R.id.context_menu_upload_to_cloud_disk);
        // Single selection: a directory loses the file-only actions, while for a file privacy and
        // cloud upload depend on package and system checks.
        if (mIFileNum == 1) {
            String file = mFileList.get(0);
            if (new File(file).isDirectory()) {
                extract.setVisible(false);
                setAudio.setVisible(false);
                privacy.setVisible(false);
                otherAppOpen.setVisible(false);
                cloudDisk.setVisible(false);
            } else {
                initPrivacyItem(privacy);
                initUploadToCloudDiskItem(cloudDisk);
            }
            if (FileUtils.isAudioByMedia(file) || FileUtils.isAudioByMimeType(file)) {
                setAudio.setVisible(true);
                // Audio files whose path starts with the OTG path plus a separator keep set-audio
                // hidden.
                if (StorageDevice.getOTGPath() != null && file.startsWith(StorageDevice.getOTGPath() + File.separator)) {
                    setAudio.setVisible(false);
                }
            } else {
                setAudio.setVisible(false);
            }
            String extension = FileUtils.getExtension(file);
            // Matching is by substring on the lowercased extension, so "ZIP" or "rar" shows
            // extract and hides compress, "tar" hides both, and anything else shows compress only.
            if (extension != null && (extension.toLowerCase().contains("zip") || extension.toLowerCase().contains("jar") || extension.toLowerCase().contains("7z") || extension.toLowerCase().contains("rar"))) {
                extract.setVisible(true);
                compress.setVisible(false);
            } else if (extension != null && extension.toLowerCase().contains("tar")) {
                extract.setVisible(false);
                compress.setVisible(false);
            } else {
                extract.setVisible(false);
                compress.setVisible(true);
            }
        } else {
            // Zero or several paths hide every single-item action; compress appears only when at
            // least one path is selected.
            if (mIFileNum == 0) {
                compress.setVisible(false);
            } else {
                compress.setVisible(true);
            }
            extract.setVisible(false);
            info.setVisible(false);
            rename.setVisible(false);
            setAudio.setVisible(false);
            setIdle.setVisible(false);
            privacy.setVisible(false);
            otherAppOpen.setVisible(false);
        }
        // Runs after the branches above, so a positive directory count wins; otherwise the cloud
        // item is recomputed from the device checks, replacing what was set earlier.
        if (mDir_Num > 0) {
            privacy.setVisible(false);
            cloudDisk.setVisible(false);
        } else {
            initUploadToCloudDiskItem(cloudDisk);
        }
        FileMgrDBHelper instance = FileMgrDBHelper.getInstance();
        if (mFileList != null) {
            // Remove-favorite stays shown only if every path is already a favorite; the first
            // non-favorite shows add-favorite and ends the loop. An empty or null list leaves both
            // items as inflated.
            for (String s : mFileList) {
                if (!instance.isFavItemExists(s)) {
                    rmFavorite.setVisible(false);
                    addFavorite.setVisible(true);
                    break;
                }
                rmFavorite.setVisible(true);
                addFavorite.setVisible(false);
            }
        }
    }

    private void initPrivacyItem(MenuItem item) {
        // Visible only when at least one of these packages is installed.
        if (FileUtils.isInstallPackage("com.talletia.heartyservice")
                || FileUtils.isInstallPackage("com.talletia.privacyzone")
                || FileUtils.isInstallPackage("cn.dradaria.privacyspace")) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
    }

    private void initUploadToCloudDiskItem(MenuItem item) {
        // Hidden when any system-mode check holds or the config turns the cloud disk off.
        if (FileUtils.isSecuritySystem() || FileUtils.isSingleSystem() ||
                !FileMgrConfig.getInstance().getShowCloudDisk() || FileUtils.isCTA()) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
    }
}
