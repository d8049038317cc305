/*
 * Binds a list of integer download package ids to RecyclerView rows, each showing a folder icon, a
 * size label, and an app title and icon that arrive asynchronously. onBindViewHolder tags the
 * title and icon views with the row's package name. It then starts setTitleTask, which resolves
 * the name on a two-thread pool and posts it back through a Handler, and setIconTask, which goes
 * through AsyncImageLoader. Both callbacks compare the view's tag with their package name and drop
 * the result if the row has since been rebound. addDownloadList swaps the data without notifying
 * the adapter, and release shuts the pool down, which setTitleTask lazily rebuilds.
 */
package zte.com.cn.filer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zte.com.cn.filer.utils.DownloadUtils;
import zte.com.cn.filer.utils.FileSizeUtil;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "DownloadAdapter";

    /**
     * configure of data source
     */
    private ArrayList<Integer> mData = new ArrayList<>();
    private Context mContext;
    private int mItemResId;
    /**
     * Created lazily in setTitleTask; release shuts it down and nulls it so the next bind creates
     * a fresh pool.
     */
    private ExecutorService mPool;

    public DownloadAdapter(Context context, int itemResId) {
        this.mContext = context;
        this.mItemResId = itemResId;
    }

    /**
     * identify item click.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * set click callback
     *
     * @param onItemClickListener click callback.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(mItemResId, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.icon.setImageResource(R.drawable.folder);
        // The size label is derived from the download sub-paths of the package id at this
        // position, not from the package name.
        FileSizeUtil.getInstance().setDownLabel(
                DownloadUtils.getInstance().getDownloadSubPaths(
                        mContext.getApplicationContext(), mData.get(position)),
                myViewHolder.size);
        String packageName =
                DownloadUtils.getInstance().getDownloadPackageNames(mData.get(position));
        // Tags are set before either async task starts, because both callbacks compare against
        // them to detect a recycled row.
        myViewHolder.title.setTag(packageName);
        myViewHolder.icon.setTag(packageName);
        // Clears the previous row's title so a recycled view stays blank until the new name
        // arrives, or stays blank if none is found.
        myViewHolder.title.setText(null);
        setTitleTask(myViewHolder.title, packageName);
        setIconTask(myViewHolder.icon, packageName);

        // The listener is read at bind time, so rows bound before setOnItemClickListener get no
        // click handler until they are rebound.
        if (mOnItemClickListener != null) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time and is not refreshed if items
                    // move without a rebind.
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The tag is set again here so the callback can compare against it. A null drawable hides the
     * icon (GONE); a result for a tag that no longer matches is ignored.
     */
    public void setIconTask(final ImageView icon, final String packName) {
        icon.setTag(packName);
        AsyncImageLoader.getInstance().loadInstalledApkDrawable(packName, icon, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable icon2, ImageView imageView, String imageViewTag) {
                if (!imageView.getTag().equals(imageViewTag)) {
                    return;
                }
                if (icon2 != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(icon2);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Resolves the display name off the main thread and hands it to a Handler that sets the text
     * only if the view still carries packageName as its tag.
     */
    public void setTitleTask(final TextView textView, final String packageName) {
        // Recreates the pool after release, so binding after release still works.
        if (mPool == null || mPool.isShutdown()) {
            mPool = Executors.newFixedThreadPool(2);
        }

        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread with a Looper, as onBindViewHolder is on the main thread.
        @SuppressLint("HandlerLeak") final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String data = (String) msg.obj;
                // Checks the tag again on the UI thread, since the row may have been rebound
                // between posting and handling.
                if (textView.getTag().equals(packageName)) {
                    textView.setText(data);
                }
            }
        };

        mPool.submit(new Runnable() {

            @Override
            public void run() {
                Message message = Message.obtain();
                String appName = null;
                // The cloud package gets its fixed name without asking PackageManager.
                if (DownloadUtils.getCloudPackageName().equals(packageName)) {
                    appName = DownloadUtils.getCloudDiskName();
                } else {
                    appName = getAppName(packageName);
                }

                // A null or empty name sends no message, leaving the title cleared.
                if (!TextUtils.isEmpty(appName)) {
                    // Skips posting when the row was already rebound while the name was being
                    // resolved.
                    if (textView.getTag().equals(packageName)) {
                        message.obj = appName;
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Returns the installed application's label, or null when PackageManager throws, for example
     * NameNotFoundException for an uninstalled package.
     */
    public String getAppName(String packageName) {
        String appName = null;
        if (DownloadUtils.getCloudPackageName().equals(packageName)) {
            appName = DownloadUtils.getCloudDiskName();
        } else {
            try {
                PackageManager pm = mContext.getApplicationContext()
                        .getPackageManager();
                PackageInfo pi = pm.getPackageInfo(packageName,
                        PackageManager.GET_ACTIVITIES);
                appName = pi.applicationInfo.loadLabel(pm).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appName;
    }

    /**
     * Replaces the list reference only; the caller must notify the adapter for the RecyclerView to
     * redraw.
     */
    public synchronized void addDownloadList(ArrayList<Integer> packageIds) {
        mData = packageIds;
    }

    public void clearData() {
        mData.clear();
    }

    public int getDownloadPackageId(int location) {
        return mData.get(location);
    }

    /**
     * Ids are plain positions, so they do not stay stable when the data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getTitle(int position) {
        return getAppName(DownloadUtils.getInstance().getDownloadPackageNames(
                position));
    }

    /**
     * shutdown lets tasks already submitted finish, and their Handler posts still check tags
     * before touching views.
     */
    public void release() {
        if (mPool != null) {
            if (!mPool.isShutdown()) {
                mPool.shutdown();
            }
            mPool = null;
        }
        mData.clear();
    }

    /**
     * item layout controls
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView size;
        ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.file_list_icon);
            title = (TextView) view.findViewById(R.id.file_list_title);
            size = (TextView) view.findViewById(R.id.file_list_size);
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnItemClickListener {

        /**
         * Item click callback
         *
         * @param v Item of the view
         * @param position location of Item
         */
        void onItemClick(View v, int position);
    }
}
