/*
 * Shows a file path as a row of tappable breadcrumb segments and reports the real path of a tapped
 * segment to a Delegate. setPath swaps a known storage root in the path for its display name,
 * splits the result on "/" and rebuilds the row in upBreadCrumb. The first segment goes in a fixed
 * root view, and each later segment gets an inflated item tagged with its cumulative display path.
 * On a tap, the display name is mapped back to the real root before the callback. A separate view
 * starts FileMgrActivity.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Expects the bread_crumb_layout ids to be present, because the views are looked up once and later
 * dereferenced without null checks.
 */
public class BreadcrumbNavigation extends LinearLayout {
    private static final String TAG = "BreadcrumbNavigation";
    private Context mContext = null;
    /**
     * Holds the real path last passed to setPath. After construction it is never null, because
     * null is stored as a single space.
     */
    private String mPath = null;

    private String[] mTextArray = new String[] {"01", "02-ABCDEFGHIJKLMNOPQRSTUVWXYZ"};
    private Delegate mDelegate;
    private LinearLayout mScrollLinear = null;
    private View mBreadCrumView = null;
    private HorizontalScrollView mHscrollView = null;
    private TextView mPhoneView = null;
    private TextView mLocalView = null;
    private ImageView mPhoneArrow = null;
    private static boolean isLayoutRtl;

    /**
     * Receives a real filesystem path, with display names already mapped back to storage roots.
     */
    public interface Delegate {
        public void breadCrumbPath(String path);

    }

    public BreadcrumbNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        createAllView(context);
        // Builds an initial one-segment row, so the view is filled before any caller sets a path.
        setPath(null);
    }

    public void setOnListion(Delegate delegate) {
        mDelegate = delegate;
    }

    public String getCurName() {
        // Gives the last split segment, which is the current directory's display name.
        if (mTextArray != null && mTextArray.length > 0) {
            return mTextArray[mTextArray.length - 1];
        }
        return "";
    }

    public boolean isRoot() {
        // True only when the path split into a single segment, for example the " " stored for a
        // null path, or a root with no trailing directories.
        return mTextArray != null && mTextArray.length == 1;
    }

    /**
     * Replaces the storage root of a path with its display name.
     */
    private String pathToBread(String path) {
        String bread = path;
        String sdRoot = null;
        String phoneRoot = null;
        String otgRoot = null;
        String dualRoot = null;
        sdRoot = StorageDevice.getSDPath();
        phoneRoot = StorageDevice.getPhonePath();
        otgRoot = StorageDevice.getOTGPath();
        dualRoot = StorageDevice.getDualPath();
        // Roots are tried in a fixed order and only the first match is replaced, so a path under a
        // root appears in at most one branch. A path matching none is returned unchanged.
        if (path != null) {
            if ((sdRoot != null) && path.startsWith(sdRoot)) {
                bread = path.replaceFirst(sdRoot, mContext.getString(R.string.name_sd));
            } else if ((phoneRoot != null) && path.startsWith(phoneRoot)) {
                bread = path.replaceFirst(phoneRoot, mContext.getString(R.string.name_phone));
            } else if (otgRoot != null && path.startsWith(otgRoot)) {
                bread = path.replaceFirst(otgRoot, StorageDevice.getOTGDescriptionName(otgRoot));
            } else if (dualRoot != null && path.startsWith(dualRoot)) {
                bread = path.replaceFirst(dualRoot, mContext.getString(R.string.dual_drive));
            } else if (path.startsWith("/apps/nubia_cloud")) {
                bread = path.replaceFirst("/apps/nubia_cloud", mContext.getString(R.string.cloud_disk));
            }
        }
        return bread;
    }

    private String breadPathToPath(String breadPath) {
        String targetPath = breadPath;
        String sdRoot = null;
        String phoneRoot = null;
        String otgRoot = null;
        String dualRoot = null;
        sdRoot = StorageDevice.getSDPath();
        phoneRoot = StorageDevice.getPhonePath();
        otgRoot = StorageDevice.getOTGPath();
        dualRoot = StorageDevice.getDualPath();
        // Mirrors pathToBread in reverse: the leading display name is swapped back to its root.
        // For a tag like "<SD name>/DCIM/", this returns "<SD root>/DCIM/", keeping the trailing
        // slash.
        if (breadPath != null) {
            if ((sdRoot != null) && breadPath.startsWith(mContext.getString(R.string.name_sd))) {
                targetPath = breadPath.replaceFirst(mContext.getString(R.string.name_sd), sdRoot);
            } else if ((phoneRoot != null) && breadPath.startsWith(mContext.getString(R.string.name_phone))) {
                targetPath = breadPath.replaceFirst(mContext.getString(R.string.name_phone), phoneRoot);
            } else if (otgRoot != null && breadPath.startsWith(StorageDevice.getOTGDescriptionName(otgRoot))) {
                targetPath = breadPath.replaceFirst(StorageDevice.getOTGDescriptionName(otgRoot), otgRoot);
            } else if (dualRoot != null && breadPath.startsWith(mContext.getString(R.string.dual_drive))) {
                targetPath = breadPath.replaceFirst(mContext.getString(R.string.dual_drive), dualRoot);
            } else if (breadPath.startsWith(mContext.getString(R.string.cloud_disk))) {
                targetPath = breadPath.replaceFirst(mContext.getString(R.string.cloud_disk), "/apps/nubia_cloud");
            }
        }
        return targetPath;
    }

    /**
     * Unlike breadPathToPath, this needs an exact match, because the root view holds only the
     * first segment. Null gives "", and unmatched text is returned as is.
     */
    private String rootBreadPathTopath(String rootBreadPath) {
        if (rootBreadPath == null) {
            return "";
        }

        String targetPath = rootBreadPath;
        String sdRoot = null;
        String phoneRoot = null;
        String otgRoot = null;
        String dualRoot = null;
        sdRoot = StorageDevice.getSDPath();
        phoneRoot = StorageDevice.getPhonePath();
        otgRoot = StorageDevice.getOTGPath();
        dualRoot = StorageDevice.getDualPath();
        if (rootBreadPath != null) {
            if ((sdRoot != null) && rootBreadPath.equals(mContext.getString(R.string.name_sd))) {
                targetPath = sdRoot;
            } else if ((phoneRoot != null) && rootBreadPath.equals(mContext.getString(R.string.name_phone))) {
                targetPath = phoneRoot;
            } else if (otgRoot != null && rootBreadPath.equals(StorageDevice.getOTGDescriptionName(otgRoot))) {
                targetPath =  otgRoot;
            } else if (dualRoot != null && rootBreadPath.equals(mContext.getString(R.string.dual_drive))) {
                targetPath = dualRoot;
            } else if (rootBreadPath.equals(mContext.getString(R.string.cloud_disk))) {
                targetPath = "/apps/nubia_cloud";
            }
        }
        return targetPath;
    }

    public void setPath(String path) {
        if (path == null) {
            mPath = " ";
        } else {
            mPath = path;
        }
        Log.v(TAG, "path = " + mPath);
        String breadPath = pathToBread(mPath);
        // String.split drops trailing empty strings but keeps a leading one. So "/foo/bar" with no
        // known root gives ["", "foo", "bar"], while "<SD root>/DCIM" gives ["<SD name>", "DCIM"].
        mTextArray = breadPath.split("/");
        upBreadCrumb();
    }

    private void createAllView(Context cx) {
        this.removeAllViews();
        // The row is inflated and added as this layout's only child, which the earlier
        // removeAllViews ensures.
        mBreadCrumView = LayoutInflater.from(cx).inflate(R.layout.bread_crumb_layout, null);
        Log.d(TAG, "createAllView: cx = " + cx);
        mHscrollView = (HorizontalScrollView) mBreadCrumView.findViewById(R.id.breadcrumb_scroll);
        mPhoneView = (TextView) mBreadCrumView.findViewById(R.id.breadcrumb_first);
        mPhoneArrow = (ImageView) mBreadCrumView.findViewById(R.id.breadcrumb_phone_arrow);
        mLocalView = (TextView) mBreadCrumView.findViewById(R.id.crumb_local_bt);
        mLocalView.setTextColor(getResources().getColor(R.color.mfv_filemgr_actb_icon));
        mLocalView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, FileMgrActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing FileMgrActivity instance and
                // finishes the activities above it, rather than stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                try {
                    mContext.startActivity(intent);
                } catch (Exception excption) {
                    Log.d(TAG, "startActivity excption = " + excption);
                }
            }

        });
        this.addView(mBreadCrumView);
    }

    private void upBreadCrumb() {
        // Looked up lazily on the first rebuild, then reused. Each rebuild clears the previous
        // items before adding new ones.
        if (mScrollLinear == null) {
            mScrollLinear = (LinearLayout) mBreadCrumView.findViewById(R.id.breadcrumb_scroll_linear);
        }
        mScrollLinear.removeAllViewsInLayout();

        if (mTextArray != null && mTextArray.length > 0) {
            mPhoneView.setText(mTextArray[0]);
        }
        mPhoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tView = (TextView) v;
                String breadPath = tView.getText().toString();
                String rootPath = rootBreadPathTopath(breadPath);
                // Cuts mPath after the last occurrence of the real root. For mPath
                // "/storage/sdcard0/DCIM" with root "/storage/sdcard0", end = 0 + 16, giving
                // "/storage/sdcard0". The next line clamps end so subSequence never runs past the
                // string.
                int end = mPath.lastIndexOf(rootPath) + rootPath.length();
                end = mPath.length() <= end ? mPath.length() : end;
                String selectPath = (String) mPath.subSequence(0, end);

                if (mDelegate != null) {
                    mDelegate.breadCrumbPath(selectPath);

                }
            }
        });
        // Builds up display segments with a trailing slash, so the item for segment i is tagged
        // with segments 0..i. For example, the second segment is tagged "<SD name>/DCIM/".
        StringBuffer pathBuff = new StringBuffer();
        if (mTextArray != null && mTextArray.length > 0) {
            for (String node : mTextArray) {
                pathBuff.append(node + "/");
                Log.v(TAG, "node = " + node);
                // Compared by identity, so only the first segment itself is handled as the root
                // and gets no item.
                if (node == mTextArray[0]) {
                    mPhoneArrow.setVisibility(View.GONE);
                    mPhoneView.setTextColor(getResources().getColor(R.color.breadcrumb_text_color));
                } else {
                    // Runs for every later segment. The arrow after the root and the root's dimmer
                    // color therefore stay visible whenever the path has more than one segment.
                    mPhoneArrow.setVisibility(View.VISIBLE);
                    mPhoneView.setTextColor(getResources().getColor(R.color.mfv_filemgr_actb_icon));
                    View temp = createNode(node, pathBuff.toString());
                    TextView textTemp = (TextView) temp.findViewById(R.id.crumb_item);
                    ImageView arrowTemp = (ImageView) temp.findViewById(R.id.crumb_item_arrow);

                    // The last node is the current directory
                    if (node == mTextArray[mTextArray.length - 1]) {
                        arrowTemp.setVisibility(View.GONE);
                        textTemp.setTextColor(getResources().getColor(R.color.breadcrumb_text_color));
                    } else
                        textTemp.setTextColor(getResources().getColor(R.color.mfv_filemgr_actb_icon));
                    mScrollLinear.addView(temp);
                }
            }
        }
        // Posted so the scroll runs after the new items are laid out and the full width is known.
        // It scrolls to the end where the current directory sits: the left end in right-to-left
        // layouts, the right end otherwise.
        mHscrollView.post(new Runnable() {
            public void run() {
                // Stored in a static field, so the value is shared by every instance and holds the
                // last result computed.
                isLayoutRtl = isLayoutRtl();
                if (isLayoutRtl) {
                    mHscrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                } else {
                    mHscrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }
        });
    }

    private View createNode(String nodeText, String path) {
        LinearLayout node = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.bread_crumb_item, null);
        TextView textView = (TextView) node.findViewById(R.id.crumb_item);

        textView.setText(nodeText);
        // The tag carries the cumulative display path, not the text shown, so a tap can resolve
        // the full path of this level.
        textView.setTag(path);

        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView tView = (TextView) v;
                String breadPath = (String) tView.getTag();
                // Only the leading display name is mapped back, so the delegate gets a real path
                // that may end in "/".
                String targetPath = breadPathToPath(breadPath);
                if (mDelegate != null) {
                    mDelegate.breadCrumbPath(targetPath);
                }
            }
        });

        return node;
    }

}
