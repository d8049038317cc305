/*
 * Base fragment whose hooks do nothing and whose getters return null. Subclasses override what
 * they need, and isLoaded is a public flag they manage themselves.
 */
package zte.com.cn.filer;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import zte.com.cn.filer.utils.AdapterInterface;

public class ApkBaseFragment extends Fragment {
    public boolean isLoaded = false;

    public void getDataTask() {

    }

    public void markAllPath() {

    }

    public void clearSelectedPath() {

    }

    public void updateSelectedMode() {

    }

    /** Update the padding with bottom area */
    public void updateLayout(int bottomPadding) {

    }

    public AdapterInterface getAdapter() {
        return null;
    }

    public LinearLayout getNoFileLayout() {
        return null;
    }


}
