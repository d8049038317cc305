package zte.com.cn.filer.utils;

import android.view.View;

import java.util.ArrayList;

/**
 * Selection side of the list adapters that a screen reaches through its fragment (FileAppAdapter,
 * FileListCursorAdapter): the members their screens call on getAdapter().
 */
public interface AdapterInterface {
    int getCount();

    boolean isSelectMode();

    void setSelectMode(boolean selectMode);

    ArrayList<String> getSelectList();

    int getSelectListSize();

    int getSelectDrmNum();

    ArrayList<String> getSelectedPackageName();

    ArrayList<String> getSelectedAppName();

    void addSelectItem(String path);

    void removeSelectItem(String path);

    void clearSelectList();

    void clearData();

    String getPath(int position);

    void setCheckBoxVisibility(View view, boolean visible);
}
