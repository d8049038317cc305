/*
 * Supplies a fixed row of six search-category filters whose labels come from mTitleIds, and
 * reports taps to an OnItemClickListener with the tapped position. The row count always equals
 * mTitleIds.length, so the list set through addData or cleared through clearData does not change
 * what is shown; that list is read only by getQuery.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SearchFilterAdapter extends RecyclerView.Adapter<SearchFilterAdapter.MyViewHolder> {
    /**
     * The order of this array defines each filter's position as it is passed to onFilterItemClick.
     */
    private static int[] mTitleIds = {R.string.grid_pic, R.string.grid_music, R.string.grid_video, R.string.storage_doc, R.string.storage_app, R.string.grid_zip};

    private ArrayList<String> mData = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public SearchFilterAdapter(Context context) {
        mContext = context;
    }

    interface OnItemClickListener {
        void onFilterItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View filterItem = LayoutInflater.from(mContext).inflate(R.layout.search_filter_list_item, parent, false);
        return new MyViewHolder(filterItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.mName.setText(mTitleIds[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    // Reports the position captured at bind time, which stays correct because the
                    // filter array never changes size or order.
                    mOnItemClickListener.onFilterItemClick(holder.itemView, position);
                }
            }
        });
    }

    public String getQuery(int position) {
        // Position 0 and the last position return an empty string; any other position p returns
        // entry p - 1 of the stored list.
        if (position > 0 && position < getItemCount() - 1) {
            return mData.get(position - 1);
        }
        return "";
    }

    public synchronized void addData(ArrayList<String> list) {
        // Stores the caller's list itself, not a copy, so a later clearData empties that same
        // list.
        this.mData = list;
        notifyDataSetChanged();
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mName;

        public MyViewHolder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.search_filter_name);
        }
    }

    @Override
    public int getItemCount() {
        return mTitleIds.length;
    }
}
