/*
 * Wraps a context for opening CloudFileListActivity. initAccountProxy returns true whatever its
 * argument.
 */
package zte.com.cn.filer.cloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

class NubiaAccountCallback {
    private Context mContext = null ;

    public NubiaAccountCallback(Context context) {
        mContext = context ;
    }

    private void startCloudStorageActivity() {
        // The cast requires mContext to be an Activity.
        Intent intent = new Intent(mContext, CloudFileListActivity.class);
        ((Activity) mContext).startActivity(intent);
    }

    public boolean initAccountProxy(Boolean withAccount) {
        return true;
    }

}
