/*
 * Wraps a media cursor and hides rows whose path is in MediaDbHelper.mDeleteListPaths. The
 * constructor walks the wrapped cursor once and records every row's path in order, plus the kept
 * paths separately. moveToPosition maps a visible position to its wrapped row by finding the kept
 * path in the full list. Every other move method goes through it using mPos, and getCount reports
 * only kept rows.
 */
package zte.com.cn.filer.utils;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;

import zte.com.cn.filer.DB.MediaDbHelper;
import zte.com.cn.filer.utils.gallary.Utils;

public class RemoveNonExistentCursor extends CursorWrapper {

    private Cursor mMyCursor;
    private ArrayList<String> mOrderPath = new ArrayList<>();
    private ArrayList<String> mExistentPath = new ArrayList<>();
    /**
     * Starts at -1, before the first row, like a fresh cursor.
     */
    private int mPos = -1;

    public RemoveNonExistentCursor(Cursor cursor) {
        super(cursor);
        mMyCursor = cursor;
        if (cursor != null && cursor.getCount() > 0) {
            mMyCursor.moveToFirst();
            while (!mMyCursor.isAfterLast()) {
                // Reads the path for each row before advancing, so mOrderPath index i matches
                // wrapped row i.
                String path = Utils.getPathByMediaCursor(cursor);
                mOrderPath.add(path);
                if (!MediaDbHelper.mDeleteListPaths.contains(path)) {
                    mExistentPath.add(path);
                }
                mMyCursor.moveToNext();
            }
        }
    }

    @Override
    public boolean moveToPosition(int position) {
        if (position >= 0 && position < mExistentPath.size()) {
            mPos = position;
            // With rows A, B, C and B deleted, the kept list is A, C; position 1 maps to C, which
            // is wrapped row 2. indexOf takes the first match, so rows with duplicate paths all
            // map to the earliest one.
            int index = mOrderPath.indexOf(mExistentPath.get(position));
            try {
                return mMyCursor.moveToPosition(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (position < 0) {
                mPos = -1;
            }
            // Moving past the end pins mPos to the last kept index and returns false, so
            // moveToNext at the end keeps failing.
            if (position >= mExistentPath.size()) {
                mPos = mExistentPath.size() - 1;
                return false;
            }
            return mMyCursor.moveToPosition(position);
        }
        return false;
    }

    @Override
    public boolean moveToFirst() {
        if (mExistentPath.isEmpty()) {
            return false;
        }
        int index = mOrderPath.indexOf(mExistentPath.get(0));
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        if (mExistentPath.isEmpty()) {
            return false;
        }
        int index = mOrderPath.indexOf(mExistentPath.get(getCount() - 1));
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

    @Override
    public int getCount() {
        // Counts kept rows only, so callers never see deleted entries.
        return mExistentPath.size();
    }
}
