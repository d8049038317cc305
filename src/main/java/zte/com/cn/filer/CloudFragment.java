package zte.com.cn.filer;

import androidx.fragment.app.Fragment;

/**
 * The cloud list as a fragment: the type that ICloudContract.CloudFragmentIPresenter works on.
 * Nothing builds it yet; the cloud list is shown by CloudFileListActivity.
 */
public class CloudFragment extends Fragment {
}
