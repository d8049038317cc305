/*
 * Shows a chooser for where to extract the archive named in EXTRA_FILEPATH: a new folder named
 * after the archive, the archive's own folder, or another location. EXTRA_SHOW_ROOT and
 * EXTRA_SHOW_CURRENT can drop the first two entries, and the click handler maps the shown position
 * back to the fixed codes 0, 1 and 2 that extractFile expects. Codes 0 and 1 pass the source, the
 * destination and an AlertLog to UnZip, whose done listener returns the destination as
 * "extractPath". Code 2 returns an empty RESULT_OK intent, and cancelling the chooser finishes the
 * activity.
 */
package zte.com.cn.filer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import zte.com.cn.filer.utils.UIConfig;
import zte.com.cn.filer.utils.UnZip;

public class ExtractChooseActivity extends Activity{
	public final static String EXTRA_FILEPATH = "_extractfilepath";
	public final static String EXTRA_SHOW_CURRENT = "_showCurrent";
	public final static String EXTRA_SHOW_ROOT = "_showRoot";
	String mDestFileName;
	String mSrcFilePath;
	String mSrcFolderName;
	String mSrcParentPath;
	String mDestFilePath;
	boolean mShowCurrent = true;//show "extract to current path" Menu in AlertDiag
	boolean mShowRoot = true;
	AlertDialog mAlertDiag;
	
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	Intent intent = getIntent();
    	mSrcFilePath = intent.getStringExtra(EXTRA_FILEPATH);
    	mShowCurrent = intent.getBooleanExtra(EXTRA_SHOW_CURRENT, true);
    	mShowRoot = intent.getBooleanExtra(EXTRA_SHOW_ROOT, true);
    	showExtractChooseActivity();
	}

	private void showExtractChooseActivity() {
		getExtractFileDetail();
		List<CharSequence> charList = new LinkedList<CharSequence>();
		charList.add(mSrcFolderName);
		charList.add(getText(R.string.extract_current_path));
		charList.add(getText(R.string.extract_choose_path));
		// Index 1 is removed before index 0; if index 0 went first, remove(1) would then drop the
		// "choose path" entry instead.
		if (!mShowCurrent)
			charList.remove(1);
		if (!mShowRoot)	
			charList.remove(0);
		
		mAlertDiag = new AlertDialog.Builder(this)
			.setTitle(R.string.extract_to)
			.setIcon(UIConfig.getIcon(R.drawable.ic_menu_compress_holo_light,this))
			.setItems(charList.toArray(new CharSequence[0]), new DialogInterface.OnClickListener(){
				// The 'which' argument contains the index position
	            // of the selected item
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Current hidden, root shown: the list is [folder, choose], so position 1
					// becomes code 2.
					if (!mShowCurrent && mShowRoot) {
						if (which == 1)
							which = 2;
					}
					// Both hidden: only "choose path" is left, so position 0 becomes code 2.
					if (!mShowCurrent && !mShowRoot) {
						if (which == 0)
							which = 2;
					}
					// Root hidden: the list is [current, choose], so positions 0 and 1 shift up to
					// codes 1 and 2.
					if (mShowCurrent && !mShowRoot) {
						if (which == 1) {
							which = 2;
						} else if (which == 0) {
							which = 1;
						}
					}
					extractFile(which);
		            // An exception from dismiss is printed and ignored, so the extraction already
		            // started is unaffected.
		            try {
		            	mAlertDiag.dismiss();
					} catch (java.lang.Exception e) {
						e.printStackTrace();
					}
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					ExtractChooseActivity.this.finish();
				}
			})
			.show();
	}
	
	private void getExtractFileDetail(){
		File extractFile = new File(mSrcFilePath);
		String extractFileName = extractFile.getName();
		int end = extractFileName.lastIndexOf(".");
		// Example: "/sdcard/a.zip" gives folder name "a/" and parent "/sdcard".
		mSrcFolderName = extractFileName.substring(0, end) + File.separator;
		mSrcParentPath = extractFile.getParent();
	}
	
	private AlertLog getAlertLog(){
		AlertLog log = new AlertLog(this, R.string.extract_failed, R.string.extract_title, R.drawable.ic_menu_compress_holo_light);
		log.setDoneListener(new AlertLog.DoneListener() {
			public void done() {
				ExtractChooseActivity.this.finish();
			}
		});
		return log;
	}
	
	protected void extractFile(int whichButton) {
		// 0: extract into a folder named after the archive, 1: extract into the current path
		if (whichButton == 0)
			mDestFilePath = mSrcParentPath + File.separator + mSrcFolderName;
		else if (whichButton == 1)
			mDestFilePath = mSrcParentPath;
		
		final AlertLog log = getAlertLog();	
		log.setDismissListener(new AlertLog.DismissListener() {
       	 	public void dialogDismiss() {
				ExtractChooseActivity.this.finish();
       	 	}
		});
		log.setDoneListener(new AlertLog.DoneListener() {
       	 	public void done() {
       	 		// The success toast needs both no cancel and no failure messages; with failures
       	 		// the activity is not finished here but by the dismiss listener.
       	 		if (!log.isCancelled() && !log.haveFailMessage()) {
					Toast.makeText(ExtractChooseActivity.this, R.string.extract_file_success, Toast.LENGTH_LONG).show();
       	 		}
				Intent intent = new Intent();
				intent.putExtra("extractPath", mDestFilePath);
				intent.putExtra("noSelectPath", true);
				setResult(RESULT_OK, intent);
				
				if (!log.haveFailMessage())
					ExtractChooseActivity.this.finish();
       	 	}
		});
		
		if (whichButton == 0 
				|| whichButton == 1) {
       	 	// The log, with the listeners set above, is handed to UnZip together with the source
       	 	// archive and the destination.
       	 	new UnZip(ExtractChooseActivity.this, log, mSrcFilePath, mDestFilePath);
		} else {
			// Code 2 sets RESULT_OK with no "extractPath" extra and finishes without extracting.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
