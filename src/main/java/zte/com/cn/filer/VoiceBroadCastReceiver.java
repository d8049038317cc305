/*
 * Turns the which_item index sent with a fixed action into a screen to open, then closes itself.
 * onCreate checks the action and the extra. itemSwitchToOpen maps indexes 0 to 8 to a category
 * view type and title, and openSquareItem picks the activity class for that type. Any other index
 * opens a search instead.
 */
package zte.com.cn.filer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Activity with no layout. For the given action plus a which_item extra, it opens the matching
 * screen and finishes. Any other start finishes at once.
 */
public class VoiceBroadCastReceiver extends Activity {
    public static final String TAG = "VoiceBroadCastReceiver";
    /**
     * Only an intent carrying exactly this action string is handled; any other action finishes at
     * once.
     */
    private final String ACTION_SOUND_SECRTARY = "talletia.com.cn.filer.action_sound_secrtary";
    private Intent mIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        if ((ACTION_SOUND_SECRTARY.equals(mIntent.getAction()) && mIntent.hasExtra("which_item"))) {

            itemSwitchToOpen();

        } else {
            finish();
        }
    }

    private void itemSwitchToOpen() {
        DataService.ViewType viewType = DataService.ViewType.VIEW_PICTURE;
        String title = getString(R.string.grid_pic);
        // The fallback 9 lies outside the category range and would route to search, but onCreate
        // has already checked that the extra is present.
        int index = mIntent.getIntExtra("which_item", 9);
        Log.d("VoiceBroadCastReceiver", "itemSwitchToOpen index" + index);
        switch (index) {
            case 0:
                viewType = DataService.ViewType.VIEW_PICTURE;
                title = getString(R.string.grid_pic);
                break;
            case 1:
                viewType = DataService.ViewType.VIEW_MUSIC;
                title = getString(R.string.grid_music);
                break;

            case 2:
                viewType = DataService.ViewType.VIEW_VIDEO;
                title = getString(R.string.grid_video);
                break;
            case 3:
                viewType = DataService.ViewType.VIEW_APK;
                title = getString(R.string.grid_apk);
                break;
            case 4:
                viewType = DataService.ViewType.VIEW_ZIP;
                title = getString(R.string.grid_zip);
                break;
            case 5:
                viewType = DataService.ViewType.VIEW_DOC;
                title = getString(R.string.grid_doc);
                break;
            case 6:
                viewType = DataService.ViewType.VIEW_DOWNLOAD;
                title = getString(R.string.grid_download);
                break;
            case 7:
                viewType = DataService.ViewType.VIEW_FAV;
                title = getString(R.string.grid_fav);
                break;
            case 8:
                viewType = DataService.ViewType.VIEW_RECENCY;
                title = getString(R.string.grid_recency);
                break;

            // Any other index, including a negative one, starts a search over /storage in a new
            // task, using the caller's search_content text.
            default: {

                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("current_dir", "/storage");
                intent.putExtra("search_content", mIntent.getStringExtra("search_content"));
                intent.putExtra("ViewType", DataService.ViewType.VIEW_ALL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
        }

        // Only indexes 0–8 open a category screen; any other value was handled by search above.
        if (index >= 0 && index < 9) {
            openSquareItem(viewType, title);
        }


        // Called on every path, so this activity never stays open.
        finish();
    }

    /**
     * Used when clicking the square Item
     */
    private void openSquareItem(DataService.ViewType viewType, String titleID) {
        // Music, zip, doc and any view type not tested below open the generic cursor list
        // activity.
        Class cls = FileListCursorActivity.class;

        if (viewType == DataService.ViewType.VIEW_FAV
                || viewType == DataService.ViewType.VIEW_RECENCY) {
            cls = FileListActivity.class;
        } else if (viewType == DataService.ViewType.VIEW_PICTURE) {
            cls = PictureActivity.class;
        } else if (viewType == DataService.ViewType.VIEW_DOWNLOAD) {
            cls = DownloadActivity.class;
        } else if (viewType == DataService.ViewType.VIEW_VIDEO) {
            cls = VideoClassListActivity.class;
        } else if (viewType == DataService.ViewType.VIEW_APK) {
            cls = ApkActivity.class;
        }

        Intent intent = new Intent(this, cls);
        // The view type is sent as its enum ordinal, and the extra named title_res_id carries the
        // already resolved title string. FLAG_ACTIVITY_NEW_TASK is added to the launch.
        intent.putExtra("view_type", viewType.ordinal());
        intent.putExtra("title_res_id", titleID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
