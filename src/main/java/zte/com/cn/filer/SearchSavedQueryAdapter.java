/*
 * Shows saved search queries as three rows: a title at position 0, a tag cloud of every query at
 * position 1 and a clear-history row at position 2. When no query is stored, it shows no rows.
 * addData copies the queries in, and onBindViewHolder turns them into the mSearchHistory array
 * that feeds the TagFlowLayout. A tag tap reports the matching query string, and a tap on the last
 * row reports onClearItemClick.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.mifavor.widget.BaseTagAdapter;
import com.talletia.mifavor.widget.FlowLayout;
import com.talletia.mifavor.widget.TagFlowLayout;

import java.util.ArrayList;

public class SearchSavedQueryAdapter extends RecyclerView.Adapter<SearchSavedQueryAdapter.MyViewHolder> {

    private ArrayList<String> mData = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Array copy of mData that is rebuilt on each bind; tag positions index into it.
     */
    private String[] mSearchHistory;

    public SearchSavedQueryAdapter(Context context) {
        mContext = context;
    }

    interface OnItemClickListener {
        void onClearItemClick();
        void onQueryItemClick(String data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View view = null;
        // The view type equals the position (see getItemViewType), so this picks the layout by
        // row: 0 is the title, getItemCount() - 1 is the clear row, and the middle row holds the
        // query tags.
        if (viewType == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.search_saved_query_title_layout, parent, false);
        } else if (viewType == getItemCount() - 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.clear_search_saved_query_layout, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.search_saved_query_item, null);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // When mData is empty the count is 0, so no row is bound and the previous array is left as
        // it was.
        if (mData.size() > 0) {
            mSearchHistory = mData.toArray(new String[mData.size()]);
            for (int i = 0; i < mSearchHistory.length; i++) {
                mSearchHistory[i] = mData.get(i);
            }
        }

        // The listener is checked at bind time, so it must be set before rows are bound for the
        // clear row to respond. Every row gets a click handler, but only the last position calls
        // onClearItemClick.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == getItemCount() - 1) {
                        mOnItemClickListener.onClearItemClick();
                    }
                }
            });
        }
        // Only rows whose layout contains R.id.search_flow_layout get the tag adapter and
        // tag-click handling.
        if (holder.mTagFlowLayout != null) {
            holder.mTagFlowLayout.setAdapter(new BaseTagAdapter<String>(mSearchHistory) {
                @Override
                public View getView(FlowLayout parent, int position, String data) {
                    LinearLayout mTagSearch = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.search_item, holder.mTagFlowLayout, false);
                    TextView searchTxt = (TextView) mTagSearch.findViewById(R.id.search_history_text);
                    searchTxt.setText(data);
                    return mTagSearch;
                }
            });
            holder.mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    if (mOnItemClickListener != null) {
                        // The tag's position maps directly to the query at that index of
                        // mSearchHistory.
                        mOnItemClickListener.onQueryItemClick(mSearchHistory[position]);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        //data's count
        int size = mData.size();
        //if data exists, show three items: the title, the tag list of all queries, and clear all history
        return size == 0 ? 0 : (2 + 1);
    }

    public String getQuery(int position) {
        // With three rows, only position 1 passes and returns the first stored query; an empty
        // list gives a count of 0, so every position returns an empty string.
        if (position > 0 && position < getItemCount() - 1) {
            return mData.get(position - 1);
        }
        return "";
    }

    public void addData(ArrayList<String> list) {
        // Copies the given entries into the adapter's own list, so the caller can change its list
        // afterwards without affecting the rows.
        mData.clear();
        mData.addAll(list);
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
        return position;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TagFlowLayout mTagFlowLayout;

        public MyViewHolder(View view) {
            super(view);
            mTagFlowLayout = (TagFlowLayout) view.findViewById(R.id.search_flow_layout);
        }
    }
}
