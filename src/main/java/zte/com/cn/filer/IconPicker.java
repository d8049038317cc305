/*
 * Shows a dialog holding a four-column grid of the fixed icon URI list. Each cell draws its URI
 * through Filer.setImageFromUri. A tap passes that cell's URI string to the registered listener
 * and then closes the dialog. The adapter and the click handler both index the same mIcons list,
 * so a grid position always maps to the same URI. The listener can be set before or after
 * construction because the click handler reads the field only when a tap happens.
 */
package zte.com.cn.filer;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class IconPicker extends Dialog {

    /**
     * Callback that receives the chosen icon as the raw URI string from the list, not as a parsed
     * Uri.
     */
    public interface OnIconPickedListener {

        public void onIconPicked(String uri);
    };

    /**
     * URIs of the icons offered by the picker.
     */
    private static final String[] RESOURCE_NAMES = {
            "drawable://talletia.com.cn.filer/mimetype_ascii",
            "drawable://talletia.com.cn.filer/mimetype_document",
            "drawable://talletia.com.cn.filer/mimetype_folder",
            "drawable://talletia.com.cn.filer/mimetype_htm_html",
            "drawable://talletia.com.cn.filer/mimetype_img_bmp",
            "drawable://talletia.com.cn.filer/mimetype_img_wbmp",
            "drawable://talletia.com.cn.filer/mimetype_img_gif",
            "drawable://talletia.com.cn.filer/mimetype_img_jpeg",
            "drawable://talletia.com.cn.filer/mimetype_img_jpg",
            "drawable://talletia.com.cn.filer/mimetype_img_png",
            "drawable://talletia.com.cn.filer/mimetype_img",
            "drawable://talletia.com.cn.filer/mimetype_sound",
            "drawable://talletia.com.cn.filer/mimetype_sound_awb",
            "drawable://talletia.com.cn.filer/mimetype_sound_qcp",
            "drawable://talletia.com.cn.filer/mimetype_sound_mpeg",
            "drawable://talletia.com.cn.filer/mimetype_sound_3ga",
            "drawable://talletia.com.cn.filer/mimetype_sound_flac",
            "drawable://talletia.com.cn.filer/mimetype_sound_mp4a",
            "drawable://talletia.com.cn.filer/mimetype_sound_aac",
            "drawable://talletia.com.cn.filer/mimetype_sound_3gpp",
            "drawable://talletia.com.cn.filer/mimetype_sound_amr",
            "drawable://talletia.com.cn.filer/mimetype_sound_imy",
            "drawable://talletia.com.cn.filer/mimetype_sound_m4a",
            "drawable://talletia.com.cn.filer/mimetype_sound_mid",
            "drawable://talletia.com.cn.filer/mimetype_sound_midi",
            "drawable://talletia.com.cn.filer/mimetype_sound_ogg",
            "drawable://talletia.com.cn.filer/mimetype_sound_mp3",
            "drawable://talletia.com.cn.filer/mimetype_sound_mxmf",
            "drawable://talletia.com.cn.filer/mimetype_sound_ota",
            "drawable://talletia.com.cn.filer/mimetype_sound_rtttl",
            "drawable://talletia.com.cn.filer/mimetype_sound_rtx",
            "drawable://talletia.com.cn.filer/mimetype_sound_wav",
            "drawable://talletia.com.cn.filer/mimetype_sound_wma",
            "drawable://talletia.com.cn.filer/mimetype_sound_xmf",
            "drawable://talletia.com.cn.filer/mimetype_app_java",
            "drawable://talletia.com.cn.filer/mimetype_app_apk",
            "drawable://talletia.com.cn.filer/mimetype_text_txt",
            "drawable://talletia.com.cn.filer/mimetype_text_vcf",
            "drawable://talletia.com.cn.filer/mimetype_text_vcs",
            "drawable://talletia.com.cn.filer/mimetype_office_ppt",
            "drawable://talletia.com.cn.filer/mimetype_office_xls",
            "drawable://talletia.com.cn.filer/mimetype_office_pdf",
            "drawable://talletia.com.cn.filer/mimetype_office_doc",
            "drawable://talletia.com.cn.filer/mimetype_video",
            "drawable://talletia.com.cn.filer/mimetype_video_m4v",
            "drawable://talletia.com.cn.filer/mimetype_video_3g2",
            "drawable://talletia.com.cn.filer/mimetype_video_rmvb",
            "drawable://talletia.com.cn.filer/mimetype_video_webm",
            "drawable://talletia.com.cn.filer/mimetype_video_3gp",
            "drawable://talletia.com.cn.filer/mimetype_video_avi",
            "drawable://talletia.com.cn.filer/mimetype_video_mov",
            "drawable://talletia.com.cn.filer/mimetype_video_mp4",
            "drawable://talletia.com.cn.filer/mimetype_video_mpg",
            "drawable://talletia.com.cn.filer/mimetype_video_wmv"
    };

    /** The context we are within. */
    private Context mContext;

    /** Android app resources. */
    private Resources mResources;

    /** The grid showing the icons. */
    private GridView mGrid;

    /** The list of icons available. */
    private ArrayList<String> mIcons;
    
    /** Listener for icon selection */
    private OnIconPickedListener mPickedListener;

    /**
     * Constructs a new IconPicker dialog showing a grid of the available icons.
     *
     * @param context the current application context object
     * @param title the title to place on the top of this control
     */
    public IconPicker(Context context, String title) {
        super(context);
        mContext = context;
        mResources = mContext.getResources();
        mGrid = new GridView(context);
        mGrid.setNumColumns(4);
        setContentView(mGrid);
        setTitle(title);

        // The ArrayList constructor copies the array's entries, so grid position N is always
        // RESOURCE_NAMES[N]. Nothing in this class changes the list after this point.
        mIcons = new ArrayList<String>( Arrays.asList(RESOURCE_NAMES));
        mGrid.setAdapter(new BaseAdapter() {

            public View getView(int pos, View convert, ViewGroup parent) {
                ImageView view;

                // The grid passes back a recycled cell when one is free. Only newly created cells
                // get their scale type and size set; recycled cells keep the settings they were
                // given when first built.
                if (null == convert) {
                    view = new ImageView(mContext);

                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // AbsListView.LayoutParams takes raw pixels, so each cell is 48 by 48 pixels
                    // whatever the screen density, and it looks smaller on denser screens.
                    view.setLayoutParams(new AbsListView.LayoutParams(48, 48));
                } else {
                    view = (ImageView) convert;
                }

                // Runs on every bind, so a recycled view has its previous image replaced by the
                // one for the new position.
                String uri = mIcons.get(pos);
                Filer.setImageFromUri(view, Uri.parse(uri));

                return view;
            }

            public final int getCount() {
                return mIcons.size();
            }

            public final Object getItem(int pos) {
                return mIcons.get(pos);
            }

            // The position doubles as the item id, which stays stable because the list never
            // changes after construction.
            public final long getItemId(int pos) {
                return pos;
            }
        });
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The listener field is read at tap time, so a listener set after the dialog is shown
            // still receives the pick.
            public void onItemClick(AdapterView parent, View view, int pos, long id) {
                if (null != mPickedListener) {
                    ImageView iv = (ImageView)view;
                    mPickedListener.onIconPicked(mIcons.get(pos));
                }
                // The dialog closes after every tap, even when no listener is set, so without a
                // listener a tap just closes it.
                dismiss();
            }
        });
    }
    
    /**
     * Install the specified listener
     */
    public void setOnIconPickedListener(OnIconPickedListener listener) {
    	// Replaces any earlier listener. Passing null stops picks from being reported, but taps
    	// still close the dialog.
    	mPickedListener = listener;
    }
}
