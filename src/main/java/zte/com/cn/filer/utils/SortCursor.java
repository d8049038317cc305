/*
 * Shows a media cursor's rows in sorted order without copying their columns. The constructor reads
 * each row once. For each row it stores a small map with the normalized path and file name, and it
 * records which original row index each path came from. It then sorts the list with the comparator
 * for the view order. Every move method goes through moveToPosition, which moves the wrapped
 * cursor to the original row of the sorted entry, so column reads return the sorted row.
 */
package zte.com.cn.filer.utils;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zte.com.cn.filer.DataService;
import zte.com.cn.filer.FileMgrComparator;
import zte.com.cn.filer.utils.gallary.Utils;

/**
 * This class acts as a proxy of {@link Cursor}, but returns the query result in the order
 * given by {@link FileMgrComparator} for the requested {@link DataService.ViewOrder}.
 */
public class SortCursor extends CursorWrapper {
    private Cursor mCursor;

    private List<Map<String,?>> mData = new ArrayList<Map<String,?>>();
    /**
     * Maps each normalized path to its original row index; a path that appears twice keeps the
     * index of its last row.
     */
    private Map<String, Integer> mOrderMap = new HashMap<>();
    /**
     * Sorted position returned by getPosition: -1 before the first entry and mData.size() after
     * the last, following the Cursor convention.
     */
    private int mPos = -1;

    public SortCursor(Cursor cursor, DataService.ViewOrder viewOrder) {
        super(cursor);
        mCursor = cursor;

        if (cursor != null && cursor.getCount() > 0) {
            int index = 0;
            for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext(), index ++) {
                String path = Utils.getPathByMediaCursor(cursor);
                path = FileUtils.getSecurePath(path);

                Map<String, String> map = new HashMap<>();
                map.put("path", path);
                map.put("title", new File(path).getName());
                map.put("title_order", new File(path).getName());
                mOrderMap.put(path, index);

                mData.add(map);
            }
        }

        FileMgrComparator comp = new FileMgrComparator();
        Comparator comparator = viewOrder == DataService.ViewOrder.BY_TYPE ?
                comp.getFileComparatorByType() : comp.getFolderComparator();
        try {
            // If the comparator throws, the exception is only printed and the list keeps whatever
            // order it had reached, so construction still completes.
            Collections.sort(mData, comparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean moveToPosition(int position) {
        if (position >= 0 && position < mData.size()) {
            mPos = position;
            String path = (String)mData.get(position).get("path");
            // Example: if sorting puts the third row read first, moveToPosition(0) finds that path
            // here and moves the wrapped cursor to index 2.
            int newIndex = mOrderMap.get(path);
            return mCursor.moveToPosition(newIndex);
        } else {
            if (position < 0) {
                mPos = -1;
            }
            if (position >= mData.size()) {
                mPos = mData.size();
            }
        }
        // Out of range, the wrapped cursor gets the raw position and returns false, while mPos is
        // pinned at an edge so the relative moves can step back in.
        return mCursor.moveToPosition(position);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        // getCount is not overridden, so the last index comes from the wrapped cursor, which
        // matches mData.size() once every row has been read.
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mPos + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPos - 1);
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(mPos + offset);
    }

    @Override
    public int getPosition() {
        return mPos;
    }
}
