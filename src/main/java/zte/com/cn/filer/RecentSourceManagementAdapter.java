/*
 * Binds hidden source folder paths to rows that show an icon, a name and a restore button. Each
 * bind queues a setFolderAndType task on DataLoader. The task shows an app's icon and label for a
 * folder that DownloadUtils maps to a package, and a folder icon with a phone, SD or nickname
 * label otherwise. It posts the result through a Handler that updates the row's views. The restore
 * button passes the path, and the name the row currently shows, to the listener set by the
 * activity.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.mifavor.widget.ButtonZTE;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import zte.com.cn.filer.utils.DownloadUtils;
import zte.com.cn.filer.utils.FileUtils;

public class RecentSourceManagementAdapter extends RecyclerView.Adapter<RecentSourceManagementAdapter.MyViewHolder> {

    private ArrayList<String> mFolderList = new ArrayList<>();
    private OnButtonClickListener mOnButtonClickListener;
    private Context mContext;
    /**
     * Set only when FileUtils reports nickname support. While it is null, plain folders keep their
     * file names.
     */
    private NickName mNickName = null;

    public RecentSourceManagementAdapter(Context context) {
        this.mContext = context;
        if (FileUtils.isSupportNikeName()) {
            mNickName = NickName.getInstance();
        }
    }

    interface OnButtonClickListener {
        void onButtonClick(String folderPath, String appName);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.mOnButtonClickListener = onButtonClickListener;
    }

    public void updateData(ArrayList<String> folderList) {
        // Copies the caller's list, so later changes to that list do not affect the adapter.
        mFolderList.clear();
        mFolderList.addAll(folderList);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with no parent means the root layout params from the layout file are not
        // applied.
        View childView = LayoutInflater.from(mContext).inflate(R.layout.recent_source_item, null);
        MyViewHolder viewHolder = new MyViewHolder(childView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        final String path = mFolderList.get(position);
        // The name and icon are filled in asynchronously. A recycled holder keeps its previous
        // content until the new task's message arrives.
        DataLoader.getInstance().addExecuteTask(new setFolderAndType(path, viewHolder));

        viewHolder.mRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonClickListener != null) {
                    // Sends whatever name the row displays at the moment of the tap, which depends
                    // on whether the loading task has posted its result.
                    mOnButtonClickListener.onButtonClick(path, viewHolder.mName.getText().toString());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFolderList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Resolves the icon and label for one row. It is constructed during the bind, so the Handler
     * field below is tied to that thread's Looper and delivers results there.
     */
    public class setFolderAndType implements Runnable {
        private String mPath;
        private MyViewHolder mViewHolder;

        public setFolderAndType(String path, MyViewHolder viewHolder) {
            this.mPath = path;
            this.mViewHolder = viewHolder;
        }

        @Override
        public void run() {
            try {
                Drawable icon = null;
                // A pooled Message: obj carries the Drawable and the data Bundle carries the name.
                Message msg = Message.obtain();
                String name = new File(mPath).getName();

                // A folder that maps to a package shows that app's icon and label. If the package
                // is not installed, the folder icon and folder name are shown instead.
                String packageName = DownloadUtils.getInstance().getPackageName(mPath);

                if (packageName != null) {
                    final PackageManager pm = mContext.getApplicationContext().getPackageManager();
                    try {
                        // A package that is not installed throws NameNotFoundException, which
                        // leaves the folder icon and the plain folder name.
                        ApplicationInfo applicationInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).applicationInfo;
                        icon = applicationInfo.loadIcon(pm);
                        name = applicationInfo.loadLabel(pm).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        icon = mContext.getDrawable(R.drawable.listicon_folder);
                    }
                } else {
                    icon = mContext.getDrawable(R.drawable.listicon_folder);
                    // Storage roots get fixed labels. getSDPath is checked for null because it can
                    // return null.
                    if (mPath.equals(StorageDevice.getPhonePath())) {
                        name = mContext.getString(R.string.name_phone);
                    } else if (StorageDevice.getSDPath() != null && mPath.equals(StorageDevice.getSDPath())) {
                        name = mContext.getString(R.string.name_sd);
                    } else if (mNickName != null) {
                        // Nicknames are looked up by the lower-cased folder name, and an empty or
                        // null result keeps the original name.
                        String nickName = mNickName.getNickName(name.toLowerCase(Locale.US));
                        name = TextUtils.isEmpty(nickName) ? name : nickName;
                    }
                }

                if (icon != null) {
                    msg.obj = icon;
                }

                Bundle data = new Bundle();
                if (name != null) {
                    data.putString("app_name", name);
                }
                msg.setData(data);

                // The result is handed to the Handler, so the views are changed only on the thread
                // that created this task.
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                // If anything fails, the error is printed and no message is sent, so the row keeps
                // its current content.
                e.printStackTrace();
            }
        }

        /**
         * Created along with the task on the binding thread. It applies the icon and name to the
         * holder captured at bind time.
         */
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    if (msg.obj != null) {
                        Drawable icon = (Drawable) msg.obj;
                        mViewHolder.mIcon.setImageDrawable(icon);
                    }
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // The task always sets a data Bundle, so the name arrives under app_name.
                        String appName = (String) bundle.get("app_name");
                        mViewHolder.mName.setText(appName);
                    }

                }
            }
        };
    }

    /**
     * Looks up the row's icon, name and restore button once for each inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mIcon;
        TextView mName;
        ButtonZTE mRestoreButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.source_app_icon);
            mName = (TextView) itemView.findViewById(R.id.source_app_name);
            mRestoreButton = (ButtonZTE) itemView.findViewById(R.id.source_restore_button);
        }
    }
}
