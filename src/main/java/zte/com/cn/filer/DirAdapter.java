/*
 * Binds directory rows and, when nickname support is on, shows each file's nickname and the icon
 * of its matching app. The constructor fetches the NickName singleton only when
 * FileUtils.isSupportNikeName() is true; otherwise setNickName does nothing. setShowNickName
 * switches the display on or off for rows bound afterwards.
 */
package zte.com.cn.filer;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

import zte.com.cn.filer.utils.FileUtils;

public class DirAdapter extends FileListAdapter {
    public static final String TAG = "DirAdapter";
    private boolean mIsShowNickName;
    private NickName mNickName;

    public DirAdapter(int direction) {
        super(direction);
        if (FileUtils.isSupportNikeName()) {
            mNickName = NickName.getInstance();
        }
    }

    public void setShowNickName(boolean isShowNickName) {
        mIsShowNickName = isShowNickName;
    }

    @Override
    public void setNickName(final MyViewHolder holder, String path) {
        if (mNickName != null) {
            if (mIsShowNickName) {
                String fileName = FileUtils.getFileNameFromPath(path);
                holder.nickname.setVisibility(View.VISIBLE);
                // Both lookups use the file name lower-cased with Locale.US, so matching ignores
                // case the same way whatever the device locale is.
                String title = mNickName.getNickName(fileName.toLowerCase(Locale.US));
                holder.nickname.setText(title);

                String position = mNickName.getPackageName(fileName.toLowerCase(Locale.US));
                // The marker is hidden and its tag set to the package name before the async load.
                // The callback changes the view only if the tag still equals that package, so a
                // recycled row now bound to another file ignores a late result.
                holder.appCornerMarker.setVisibility(View.GONE);
                holder.appCornerMarker.setTag(null);
                if (!TextUtils.isEmpty(position)) {
                    holder.appCornerMarker.setTag(position);
                    AsyncImageLoader.getInstance().loadInstalledApkDrawable(position,
                            holder.appCornerMarker, new AsyncImageLoader.ImageCallback() {
                                @Override
                                public void imageLoaded(Drawable imageDrawable,
                                        ImageView apkImage, String apkPath) {
                                    if (imageDrawable != null
                                            && apkPath.equals(apkImage.getTag())) {
                                        apkImage.setVisibility(View.VISIBLE);
                                        apkImage.setImageDrawable(imageDrawable);
                                    } else if (apkPath.equals(apkImage.getTag())) {
                                        apkImage.setVisibility(View.GONE);
                                    }
                                }
                            });
                }
            } else {
                holder.appCornerMarker.setVisibility(View.GONE);
            }
        }
    }
}
