/*
 * Spaces grid cells so every column keeps the same width. Each cell gets left and right insets
 * that together equal the share of the gaps for its column. Items after the first row get a top
 * gap, which is a fixed 30 px for the folder layouts and mSpace for everything else.
 */
package zte.com.cn.filer.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;

    public GridSpacingItemDecoration(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        int itemColumn =0;
        int columnCount = 0;
        // spread the horizontal space over the columns; rows after the first get a top margin
        if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            // For a staggered grid the column comes from the span index, because the adapter
            // position does not give the column there.
            int offset = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            columnCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            itemColumn = offset % columnCount;
        } else {
            columnCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            itemColumn = itemPosition % columnCount;
        }

        // Example: mSpace 30 with 3 columns gives left/right insets of 0/20, 10/10 and 20/0. Each
        // cell loses 20 px, and adjacent cells are 30 px apart.
        outRect.left = mSpace * itemColumn / columnCount;
        outRect.right = mSpace - (mSpace * (itemColumn +1) / columnCount);

        // Positions below the column count are treated as the first row and get no top gap.
        if(itemPosition >= columnCount) {
            if(view instanceof VideoFolderLayout){
                outRect.top = 30;
            }else if(view instanceof VideoFolderItemLayout){
                outRect.top = 30;
            }else {
                outRect.top = mSpace;
            }
        }

    }
}
