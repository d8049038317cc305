/*
 * Shows a list of App entries as RecyclerView rows, using a list or grid layout chosen once by the
 * view style given at construction. The selection is a list of App paths. The AdapterInterface
 * methods add, remove, clear and count entries in it, and onBindViewHolder reads it to check or
 * mark each row. setSelectMode only stores the flag, so rows change when they are next bound. At
 * that point checkboxes animate in or out. While a long-click position is set, every row also
 * plays an animation delayed by its distance from that position. Click callbacks report the
 * position the row had when it was bound.
 */
package zte.com.cn.filer;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.ui.MyCheckBox;
import zte.com.cn.filer.utils.AdapterInterface;
import zte.com.cn.filer.utils.App;
import zte.com.cn.filer.utils.FileUtils;

public class FileAppAdapter extends RecyclerView.Adapter<FileAppAdapter.MyViewHolder> implements AdapterInterface{

    /**
     * The list passed to updateData is kept as it is, not copied, and getData hands back that same
     * list.
     */
    List<App> mApps = new ArrayList<App>();

    private FileMgrConfig.ViewStyle mViewStyle;
    /**
     * Holds App paths, not positions, so a selection stays with its item when rows are rebound. It
     * is created lazily by getSelectList or addSelectItem, and binding treats null the same as
     * empty.
     */
    private ArrayList<String> mSelectList;
    private boolean mIsSelectMode = false;
    /**
     * Returned by getSelectDrmNum and reset to 0 by clearSelectList.
     */
    private int mSelectDrmNum = 0;

    /**
     * -1 means no long-click animation. Any value of 0 or more makes every bind play the staggered
     * animation measured from this position.
     */
    private int mLongClickItem = -1;

    private Context mContext;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }


    public FileAppAdapter(FileMgrConfig.ViewStyle viewStyle, Context context) {
        mViewStyle = viewStyle;
        mContext = context;
    }

    /**
     * The data is swapped by reference and all rows are redrawn, so any existing selection paths
     * are kept even if they no longer match an item.
     */
    public void updateData(List<App> list) {
        mApps = list;
        notifyDataSetChanged();
    }

    public List<App> getData() {
        return mApps;
    }

    private void setApkSizeView(App app, TextView tv, String size) {
        // The text is the formatted version string resource, then ", ", then the already formatted
        // size.
        tv.setText(mContext.getString(R.string.version, app.getVersionName()) + ", " + size);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView;
        // Any style other than VIEW_STYLE_LIST gets the grid layout.
        if (mViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_LIST) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.file_list_item, parent, false);
        }
        else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.file_grid_item, parent, false);
        }
        return new MyViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(FileAppAdapter.MyViewHolder holder, int position) {
            // The holder is stored as the view's tag so setCheckBoxVisibility can get it back from
            // a clicked view.
            holder.itemView.setTag(holder);

            holder.title.setText(mApps.get(position).getName());
            holder.icon.setImageDrawable(mApps.get(position).getIcon());

            String size = FileUtils.formatSize(mApps.get(position).getSize());
            setApkSizeView(mApps.get(position), holder.size, size);

            // checkbox and animation
            if (mViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_LIST) {

                if (mIsSelectMode) {
                    // The show animation plays only when the checkbox is still GONE, so rebinding
                    // a row that already shows it does not replay the animation.
                    if (holder.checkBox != null
                            && holder.checkBox.getVisibility() == View.GONE) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(
                                mContext, R.anim.checkbox_show_animation);
                        holder.checkBox.startAnimation(animation);
                    }

                    if (mSelectList != null) {
                        // The checked state is set on every bind because holders are reused and
                        // would otherwise keep the state of the row they showed before.
                        if (mSelectList.contains(mApps.get(position).getPath()))
                            holder.checkBox.setChecked(true);
                        else
                            holder.checkBox.setChecked(false);
                    }
                    else {
                        holder.checkBox.setChecked(false);
                    }
                }
                else {
                    if (holder.checkBox != null
                            && holder.checkBox.getVisibility() == View.VISIBLE) {
                        // The checkbox stays visible while it fades. It is hidden and unchecked
                        // only when the animation ends, so the hide animation is seen.
                        Animation animation = AnimationUtils.loadAnimation(
                                mContext, R.anim.checkbox_hide_animation);
                        holder.checkBox.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                holder.checkBox.setVisibility(View.GONE);
                                holder.checkBox.setChecked(false);
                            }
                        });
                    }
                }

                // for long click animation
                if (mLongClickItem >= 0) {
                    // Rows farther from the long-pressed row start later, which gives a ripple
                    // outward from it.
                    long longClickOffset;
                    long distance = mLongClickItem - position;
                    if (distance < 0) {
                        distance = -distance;
                    }

                    // The delay in milliseconds is 68 × distance / 3.9, truncated. For example,
                    // distance 3 gives 204 / 3.9 = 52.3, so 52 ms, and the pressed row itself gets
                    // 0.
                    longClickOffset = (long) ((63 + 5) * distance / 3.9);
                    AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(
                            mContext, R.anim.list_item_long_click_animation);
                    set.setStartDelay(longClickOffset);
                    set.setTarget(holder.itemView);
                    set.start();

                    Animation showAnimation = AnimationUtils.loadAnimation(mContext,
                            R.anim.checkbox_show_animation);
                    // The checkbox appears 100 ms after its row's animation starts, for example at
                    // 152 ms for distance 3.
                    showAnimation.setStartOffset(longClickOffset + 100);
                    holder.checkBox.startAnimation(showAnimation);
                }
            }
            else {
                // In the grid, grid_checkBoxZTE is shown for every row in select mode. Its
                // selected state marks the choice, and grid_checkBox is visible only for selected
                // items.
                if (mIsSelectMode) {
                    if (holder.grid_checkBoxZTE != null
                            && holder.grid_checkBoxZTE.getVisibility() == View.GONE) {
                        holder.grid_checkBoxZTE.setVisibility(View.VISIBLE);

                        Animation animation = AnimationUtils.loadAnimation(
                                mContext, R.anim.checkbox_show_animation);
                        holder.grid_checkBoxZTE.startAnimation(animation);
                    }

                    if (mSelectList != null) {
                        if (mSelectList.contains(mApps.get(position).getPath())) {
                            holder.grid_checkBox.setVisibility(View.VISIBLE);
                            holder.grid_checkBoxZTE.setSelected(true);
                        } else {
                            holder.grid_checkBox.setVisibility(View.GONE);
                            holder.grid_checkBoxZTE.setSelected(false);
                        }
                    }
                    else {
                        holder.grid_checkBox.setVisibility(View.GONE);
                        holder.grid_checkBoxZTE.setSelected(false);
                    }
                } else {
                    if (holder.grid_checkBoxZTE != null
                            && holder.grid_checkBoxZTE.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(
                                mContext, R.anim.checkbox_hide_animation);
                        holder.grid_checkBoxZTE.startAnimation(animation);
                        // The inner mark is hidden as soon as the fade starts, and the outer image
                        // only once it ends.
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                                holder.grid_checkBox.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                holder.grid_checkBoxZTE.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                if (mLongClickItem >= 0) {
                    long longClickOffset;
                    long distance = mLongClickItem - position;
                    if (distance < 0) {
                        distance = -distance;
                    }

                    // Same delay rule as the list branch, but with the grid animator.
                    longClickOffset = (long)((63 + 5) * distance / 3.9);
                    AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(
                            mContext, R.anim.grid_item_long_click_animation);
                    set.setStartDelay(longClickOffset);
                    set.setTarget(holder.itemView);
                    set.start();

                    Animation showAnimation = AnimationUtils.loadAnimation(mContext,
                            R.anim.checkbox_show_animation);
                    showAnimation.setStartOffset(longClickOffset + 100);
                    holder.grid_checkBoxZTE.startAnimation(showAnimation);

                }
            }

            // A listener is attached only if one was set before binding. Rows bound earlier get it
            // only after they are rebound.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        // The position is captured at bind time. If items move without a rebind,
                        // the callback reports the old position.
                        mOnItemClickListener.onItemClick(v, position);
                    }
                });
            }

            if (mOnItemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        mOnItemLongClickListener.onItemLongClick(arg0, position);
                        // Returning true marks the long press as handled.
                        return true;
                    }
                });
            }

    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    /**
     * Same count as getItemCount.
     */
    public int getCount() {
        return mApps.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay the same for an item when the data
        // changes.
        return position;
    }

    // AdapterInterface methods
    @Override
    public boolean isSelectMode() {
        return mIsSelectMode;
    }

    @Override
    public ArrayList<String> getSelectList() {
        // The list itself is returned, so callers that change it directly change what the next
        // bind shows.
        if (mSelectList == null) {
            mSelectList = new ArrayList<String>();
        }
        return mSelectList;
    }

    @Override
    public int getSelectListSize() {
        if (mSelectList != null) {
            return mSelectList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getSelectDrmNum() {
        return mSelectDrmNum;
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        // No refresh happens here. The caller must redraw the rows for the checkboxes to animate
        // in or out.
        mIsSelectMode = selectMode;
    }

    @Override
    public void clearSelectList() {
        // The list object is emptied, not replaced, so references from getSelectList stay valid.
        if (mSelectList != null) {
            mSelectList.clear();
        }
        mSelectDrmNum = 0;
    }

    @Override
    public void clearData() {
        // Intentionally empty: the data is replaced only through updateData.
        return;
    }

    @Override
    public String getPath(int position) {
       return mApps.get(position).getPath();
    }

    @Override
    public void removeSelectItem(String path) {
        if (mSelectList == null || mSelectList.size() <= 0) {
            return;
        }

        if (mSelectList.contains(path)) {
            mSelectList.remove(path);
        }
    }

    @Override
    public void setCheckBoxVisibility(View view, boolean selected) {
        // Works only on views bound by this adapter, since it depends on the tag set in
        // onBindViewHolder. Views without a tag are ignored.
        MyViewHolder holder = (MyViewHolder) view.getTag();
        if (holder == null) return;

        if (mViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_GRID) {
           holder.grid_checkBox.setVisibility(selected ? View.VISIBLE
                   : View.GONE);
           holder.grid_checkBoxZTE.setSelected(selected);
        } else if (mViewStyle == FileMgrConfig.ViewStyle.VIEW_STYLE_LIST) {
           // The list checkbox is toggled whatever the value of selected, so it matches the
           // selection only if it was in the opposite state beforehand.
           holder.checkBox.toggle();
        }
    }

    @Override
    public void addSelectItem(String path) {
        if (mSelectList == null) {
            mSelectList = new ArrayList<String>();
        }

        // Duplicate paths are ignored, so the list holds each path at most once.
        if (!mSelectList.contains(path)) {
            mSelectList.add(path);
        }
    }

    /**
     * Each selected path is looked up in the current data. Results follow selection order, and a
     * path matching several apps adds each of them. Expects the selection list to have been
     * created already.
     */
    public ArrayList<String> getSelectedPackageName() {
        ArrayList<String> packageNames = new ArrayList<String>();

        for (String path : mSelectList) {
            for (App app : mApps) {
                if (app.getPath().equals(path)) {
                    packageNames.add(app.getPackageName());
                }
            }
        }

        return packageNames;
    }

    /**
     * Works the same way as getSelectedPackageName, but collects app names.
     */
    public ArrayList<String> getSelectedAppName() {
        ArrayList<String> appNames = new ArrayList<String>();

        for (String path : mSelectList) {
            for (App app : mApps) {
                if (app.getPath().equals(path)) {
                    appNames.add(app.getName());
                }
            }
        }

        return appNames;
    }

    public void setLongClickItem(int position) {
        mLongClickItem = position;
        // Only positions of 0 or more start a full rebind. A negative value is stored and takes
        // effect on the next bind from elsewhere.
        if (position >= 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * The same lookups run for both layouts. Ids not present in the inflated layout leave that
     * field null, which is why binding checks the checkboxes for null.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView size;

        MyCheckBox checkBox;
        ImageView grid_checkBox;
        ImageView grid_checkBoxZTE;

        public MyViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.file_list_icon);
            title = (TextView) itemView.findViewById(R.id.file_list_title);
            size = (TextView) itemView.findViewById(R.id.file_list_size);
            checkBox = (MyCheckBox) itemView.findViewById(R.id.checkbox_file_list_row_check);
            grid_checkBox = (ImageView) itemView.findViewById(R.id.row_check);
            grid_checkBoxZTE = (ImageView) itemView.findViewById(R.id.file_list_row_check_imageview);
        }
    }
}
