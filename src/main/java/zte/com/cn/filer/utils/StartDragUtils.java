/*
 * Starts a drag of one or more files and draws its shadow. initDrag routes the drag by device id:
 * two ids hand the file list to an external package through IntentUtils, and any other id starts a
 * global drag-and-drop from the view. startDrag stores the file count and current path in instance
 * fields. createStandardClipData reads them and records the MIME type of the current file, and the
 * drag shadow builder reads the same fields later when it sizes and draws the shadow. Pixel sizes
 * and a settings flag are read once, when the singleton is first created.
 */
package zte.com.cn.filer.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.R;

public class StartDragUtils {
    /**
     * Lazily created singleton; creation and parameter setup run inside a class-level lock, so the
     * static sizes are set before any caller gets the instance.
     */
    private static StartDragUtils sInstance;
    /**
     * Pixel sizes derived from the dp constants below by initDragIconPara; they stay zero until
     * getInstance has run once.
     */
    private static int mDragBackgroundSize;
    private static int mDragIconSize;
    private static int mTextSize;
    private static int mBadge2NumSize;
    private static int mBadge3NumSize;
    private static int mBadge3NumRadius;
    /**
     * Global settings flag that lets the device id 100 route use the intent path; any value other
     * than 1 sends those drags to startDrag instead.
     */
    private static int mSupportMultScreenVersion = 0;
    private static final int DRAG_BACKGROUND_SIZE = 128;
    private static final int DRAG_TEXT_SIZE = 20;
    private static final int DRAG_ICON_SIZE = 96;
    private static final int BADGE_2_NUMBER_SIZE = 32;
    private static final int BADGE_3_NUMBER_SIZE = 44;
    private static final int BADGE_3_NUMBER_RADIUS = 36;

    public static final String NUBIA_TOUPING_PACKAGE_NAME = "cn.dradaria.touping";
    public static final String MULTSRC_PACKAGE_NAME = "com.talletia.multscr";
    private static final int MULTSRC_DEVICE_ID = -100;
    private static final int NUBIA_TOUPING_DEVICE_ID = 100;

    private String mCurPath;
    private String mMimeType;
    /**
     * Shared with the shadow builder, which reads it during drawing, so it must hold the count of
     * the drag in progress.
     */
    private int mFileNum = 0;

    public static StartDragUtils getInstance() {
        synchronized (StartDragUtils.class) {
            if (sInstance == null) {
                sInstance = new StartDragUtils();
                initDragIconPara();
            }
        }
        return sInstance;
    }

    private static void initDragIconPara() {
        final float scale = FileMgrAppImpl.getApplication().getAndroidContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding: at density 2.0, 96 * 2 + 0.5 = 192.5, truncated to
        // 192.
        mDragIconSize = (int)(DRAG_ICON_SIZE * scale + 0.5f);
        mDragBackgroundSize = (int)(DRAG_BACKGROUND_SIZE * scale + 0.5f);
        mTextSize = (int)(DRAG_TEXT_SIZE * scale + 0.5f);
        mBadge2NumSize = (int)(BADGE_2_NUMBER_SIZE * scale + 0.5f);
        mBadge3NumSize = (int)(BADGE_3_NUMBER_SIZE * scale + 0.5f);
        mBadge3NumRadius = (int)(BADGE_3_NUMBER_RADIUS * scale + 0.5f);

        // Read once per process here, so a later change to the setting is not seen until the
        // singleton is created again.
        mSupportMultScreenVersion = Settings.Global.getInt(FileMgrAppImpl.getApplication().getAndroidContext().getContentResolver(), "supportMultScreenVersion", 0);

    }

    public void initDrag(View view, ArrayList<String> fileList, ImageView imageview, String curPath, int deviceId) {
        Log.d("StartDragUtils","initDrag deviceId = " + deviceId + " mSupportMultScreenVersion = "+ mSupportMultScreenVersion);
        // Example: device id -100 always goes to the first package; id 100 goes to the second
        // package only when the flag is 1, and otherwise falls through to a local drag.
        if (deviceId == MULTSRC_DEVICE_ID) {
            IntentUtils.sendDragIntentToMultScr(fileList, imageview, curPath, MULTSRC_PACKAGE_NAME);
        } else if (deviceId == NUBIA_TOUPING_DEVICE_ID && mSupportMultScreenVersion == 1 ) {
            IntentUtils.sendDragIntentToMultScr(fileList, imageview, curPath, NUBIA_TOUPING_PACKAGE_NAME);
        } else {
            startDrag(view, fileList, imageview, curPath);
        }
    }

    public void startDrag(View view, ArrayList<String> list, ImageView imageview, String curPath) {
        mFileNum = list.size();
        // Must be set before createStandardClipData runs, because that method compares each path
        // against it.
        mCurPath = curPath;
        // An empty list does nothing; more than 100 files shows a toast, so createClipData always
        // gets at least one item.
        if (mFileNum > 0) {
            if (mFileNum > 100) {
                Toast.makeText(FileMgrAppImpl.getApplication().getAndroidContext(),R.string.cannot_drag_100files,Toast.LENGTH_SHORT).show();
            } else {
                // The clip data argument is built before the shadow builder is constructed, so
                // mMimeType is already set when drawing starts. The global URI flags let other
                // apps read and write the dropped URIs.
                view.startDragAndDrop(createStandardClipData(list), new MyDragShadowBuilder(imageview), null,
                        View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ | View.DRAG_FLAG_GLOBAL_URI_WRITE);
            }
        }
    }

    private class MyDragShadowBuilder extends View.DragShadowBuilder {

        private Bitmap mSrcBitmap;

        public MyDragShadowBuilder(ImageView imageView) {
            super(imageView);
            imageView.setDrawingCacheEnabled(true);
            // Copies the drawing cache into a new bitmap so the snapshot stays usable after the
            // cache is disabled on the next line.
            mSrcBitmap = Bitmap.createBitmap(imageView.getDrawingCache());
            imageView.setDrawingCacheEnabled(false);

        }


        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            // Multi-file drags use the larger background square, and single files use the icon
            // square; in both cases the touch point is the square's center.
            if (mFileNum > 1) {
                outShadowSize.set(mDragBackgroundSize, mDragBackgroundSize);
                outShadowTouchPoint.set(mDragBackgroundSize / 2, mDragBackgroundSize / 2);
            } else {
                outShadowSize.set(mDragIconSize, mDragIconSize);
                outShadowTouchPoint.set(mDragIconSize / 2, mDragIconSize / 2);
            }
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            if (mFileNum > 1) {
                drawDragIconWithBg(mSrcBitmap, canvas);
            } else {
                drawDragIcon(mSrcBitmap, canvas);
            }
        }


    }

    /**
     * Converts each path to a content URI item and collects the distinct MIME types for the
     * description. It also remembers the type of the file at mCurPath, which chooses the
     * multi-file background.
     */
    private ClipData createStandardClipData(ArrayList<String> list) {
        ArrayList<ClipData.Item> items = new ArrayList<ClipData.Item>();
        Set<String> allTypes = new HashSet<String>();
        String type;
        mMimeType = null;
        for (int i = 0; i < list.size(); i++) {
            String item = list.get(i);
            String securePath = FileUtils.getSecurePath(item);
            type = MimeType.getMIMEType(new File(securePath));
            Uri uri = IntentUtils.getFileUri(securePath, type);
            items.add(new ClipData.Item(uri));
            allTypes.add(type);
            // If no listed path matches mCurPath, mMimeType stays null and the generic file
            // backgrounds are used.
            if (mCurPath.equals(securePath)) {
                mMimeType = type;
            }
        }

        ClipDescription clipDescription;
        // The label depends on a static selected-folder count in BaseActivity, not on the paths in
        // this list.
        if (BaseActivity.mSelectedDirNum > 0) {
            clipDescription = new ClipDescription("folder drag", allTypes.toArray(new String[0]));
        } else {
            clipDescription = new ClipDescription("file drag", allTypes.toArray(new String[0]));
        }
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putBoolean("isFromFileMgr", true);
        clipDescription.setExtras(persistableBundle);
        return createClipData(clipDescription, items);
    }


    private static ClipData createClipData(ClipDescription description, ArrayList<ClipData.Item> items) {

        // The first item goes into the constructor and the rest are appended in list order, so an
        // empty list would fail at get(0).
        ClipData data = new ClipData(description, items.get(0));
        for (int i = 1; i < items.size(); i++) {
            data.addItem(items.get(i));
        }

        return data;
    }

    private void drawDragIcon(Bitmap srcBitmap, Canvas canvas) {
        Bitmap destBitmap = null;
        int bitmap_height = srcBitmap.getHeight();
        int bitmap_width = srcBitmap.getWidth();
        int bitmap_diff = Math.min(bitmap_height, bitmap_width);
        int startx = 0;
        int endx = 0;
        int starty = 0;
        int endy = 0;
        // Crop the centered square of the source bitmap
        if (bitmap_width > bitmap_height) {
            // Center-crops to a square: for a 200x120 bitmap the side is 120, startx is 40, and
            // the source rectangle is (40,0)-(160,120), scaled to the icon size.
            startx = (bitmap_width - bitmap_height) / 2;
        } else {
            starty = (bitmap_height - bitmap_width) / 2;
        }
        endx = startx + bitmap_diff;
        endy = starty + bitmap_diff;

        destBitmap = srcBitmap;

        Rect src = new Rect(startx, starty, endx, endy);
        Rect dst = new Rect(0, 0, mDragIconSize, mDragIconSize);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(destBitmap, src, dst, paint);
    }

    //Draw background and multiple-file number
    private void drawDragIconWithBg(Bitmap srcBitmap, Canvas canvas) {

        Bitmap dragBg;
        if (mMimeType != null && (mMimeType.equals("image/*") || mMimeType.equals("video/*"))) {
            if (mFileNum > 2) {
                dragBg = BitmapFactory.decodeResource(FileMgrAppImpl.getApplication().getAndroidContext().getResources(), R.drawable.bg_3pic);
            } else {
                dragBg = BitmapFactory.decodeResource(FileMgrAppImpl.getApplication().getAndroidContext().getResources(), R.drawable.bg_2pic);
            }
        } else {
            if (mFileNum > 2) {
                dragBg = BitmapFactory.decodeResource(FileMgrAppImpl.getApplication().getAndroidContext().getResources(), R.drawable.bg_3files);
            } else {
                dragBg = BitmapFactory.decodeResource(FileMgrAppImpl.getApplication().getAndroidContext().getResources(), R.drawable.bg_2files);
            }
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(dragBg, new Rect(0, 0, dragBg.getWidth(), dragBg.getHeight()), new Rect(0, 0, mDragBackgroundSize, mDragBackgroundSize), paint);
        //Draw icon

        int bitmap_height = srcBitmap.getHeight();
        int bitmap_width = srcBitmap.getWidth();
        int bitmap_diff = Math.min(bitmap_height, bitmap_width);
        int startx = 0;
        int endx = 0;
        int starty = 0;
        int endy = 0;
        if (bitmap_width > bitmap_height) {
            startx = (bitmap_width - bitmap_height) / 2;
        } else {
            starty = (bitmap_height - bitmap_width) / 2;
        }
        endx = startx + bitmap_diff;
        endy = starty + bitmap_diff;
        // Centers the icon in the background: at density 1, (128 - 96) / 2 = 16, so the icon
        // covers 16 to 112.
        int gap = (mDragBackgroundSize - mDragIconSize) / 2;
        canvas.drawBitmap(srcBitmap, new Rect(startx, starty, endx, endy), new Rect(gap, gap, gap + mDragIconSize, gap + mDragIconSize), paint);

        //Draw number badge
        Paint circlePaint = new Paint();
        circlePaint.setColor(FileMgrAppImpl.getApplication().getAndroidContext().getResources().getColor(R.color.mfv_filemgr_actb_icon));
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(mTextSize);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        String dragFilesNum = Integer.toString(mFileNum);
        // ascent is negative and descent positive, so half their absolute sum moves the baseline
        // down and centers the digits on the translated origin.
        float vertical_baseline = Math.abs(textPaint.ascent() + textPaint.descent()) / 2;
        // Because startDrag rejects more than 100 files, this wide rounded badge is drawn only for
        // exactly 100; smaller counts get a circle.
        if (mFileNum >= 100) {
            canvas.drawRoundRect(mDragBackgroundSize - mBadge3NumSize, 0, mDragBackgroundSize, mBadge2NumSize, mBadge3NumRadius, mBadge3NumRadius, circlePaint);
            canvas.translate(mDragBackgroundSize - mBadge3NumSize / 2, mBadge2NumSize / 2);
            canvas.drawText(dragFilesNum, 0, vertical_baseline, textPaint);
        } else {
            // At density 1, the circle has radius 16 and center (112, 16), touching the top-right
            // corner of the background.
            canvas.drawCircle(mDragBackgroundSize - mBadge2NumSize / 2, mBadge2NumSize / 2, mBadge2NumSize / 2, circlePaint);
            canvas.translate(mDragBackgroundSize - mBadge2NumSize / 2, mBadge2NumSize / 2);
            canvas.drawText(dragFilesNum, 0, vertical_baseline, textPaint);
        }
    }

}
