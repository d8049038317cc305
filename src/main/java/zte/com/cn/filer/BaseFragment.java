package zte.com.cn.filer;

import androidx.fragment.app.Fragment;

/**
 * The base of the tabs that FileMgrActivity hosts.
 */
public class BaseFragment extends Fragment {
}
