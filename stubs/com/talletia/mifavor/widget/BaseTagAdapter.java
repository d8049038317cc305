/*
 * Replaces part of the vendor UI library (not available): the adapter of TagFlowLayout, one tag
 * view per item of an array (a null array has no tags).
 */
package com.talletia.mifavor.widget;

import android.view.View;

public abstract class BaseTagAdapter<T> {
    private final T[] mDatas;

    public BaseTagAdapter(T[] datas) {
        mDatas = datas;
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.length;
    }

    public T getItem(int position) {
        return mDatas[position];
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
