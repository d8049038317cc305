/*
 * Fills a fixed grid of file-category tiles. For each position it takes a background from mPicIds,
 * a title from mTitleIds and a count from FileClassFragment.totalCache, all at the same index. The
 * count is read at bind time, so new totals show only after the grid redraws. A tap on a tile
 * reports its index to the click listener, and an optional minimum height is applied to every
 * tile.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class FileClassAdapter extends BaseAdapter {
    /**
     * Parallel to mTitleIds and to totalCache: index i is the same category in each. The tile
     * count comes from mTitleIds, so the arrays must stay the same length.
     */
    private static int[] mPicIds = new int[] {
        R.drawable.grid_pic_drawable,
        R.drawable.grid_audio_drawable,
        R.drawable.grid_video_drawable,
        R.drawable.grid_app_drawable,
        R.drawable.grid_archive_drawable,
        R.drawable.grid_doc_drawable,
    };

    public static int[] mTitleIds = new int[] {
        R.string.grid_pic,
        R.string.grid_music,
        R.string.grid_video,
        R.string.grid_apk,
        R.string.grid_zip,
        R.string.grid_doc
    };

    private Context mContext;
    /**
     * 0 or less means no minimum height is set on tiles.
     */
    private int mMinimumHeight = 0;

    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public FileClassAdapter(Context context) {
        mContext = context;
    }

    public void setMinimumHeight(int height) {
        mMinimumHeight = height;
    }

    @Override
    public int getCount() {
        return mTitleIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Tiles are identified only by position, so no item object is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        // A view without a holder tag is inflated again instead of being reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(mContext, R.layout.main_grid_item, null);

            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        holder.number.setVisibility(View.VISIBLE);
        holder.number.setText(String.valueOf(FileClassFragment.totalCache[position]));

        holder.title.setText(mTitleIds[position]);

        Drawable app_bg = mContext.getDrawable(mPicIds[position]);
        holder.backgroud.setBackground(app_bg);

        // A new listener is made on each bind so it reports this tile's position. The null check
        // runs at tap time, so a listener set after binding still works.
        holder.backgroud.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if (mOnItemClickListener !=  null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

        // Only positive heights are applied. Setting 0 later does not reset tiles that already
        // have a minimum.
        if (mMinimumHeight > 0) {
            convertView.setMinimumHeight(mMinimumHeight);
        }
        return convertView;
    }

    class MyViewHolder {
        TextView title;
        TextView number;
        View backgroud;

        public MyViewHolder (View itemView) {
            title = (TextView)itemView.findViewById(R.id.main_grid_name);
            number = (TextView)itemView.findViewById(R.id.main_grid_total);
            backgroud = (View) itemView.findViewById(R.id.main_grid_item);
        }
    }

}
