/*
 * Shows a modal text-input dialog whose field is capped at 254 bytes in the platform default
 * charset, and reports the result to an OnCompleteListener. Both constructors inflate the
 * alertinput layout, fill in the prompt and default text, attach the length watcher, then build
 * and show the dialog at once with the soft keyboard forced visible. The rename constructor
 * preselects the name part up to the extension using getFileExtentionIndex. OK keeps the dialog
 * open unless onComplete returns true. It does this by toggling the dialog superclass's private
 * mShowing field through reflection around the callback.
 */
package zte.com.cn.filer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

public class AlertInput {
	
	private EditText mText;
	private OnCompleteListener mListener;
	private AlertDialog mDialog;
	private AudioManager audioManager; 
	
	/**
	 * Enforces the byte limit in two phases. beforeTextChanged snapshots the current text, trimmed
	 * to at most 254 bytes, along with the caret. afterTextChanged restores that snapshot when an
	 * edit pushes the text over the limit. bOverFlow marks the restoring setText so it does not
	 * take a new snapshot of itself.
	 */
	private TextWatcher mWatcher = new TextWatcher() {
					
		int beforeLen = 0;
		boolean bOverFlow = false;
		int tmpselectionEnd = 0;
		CharSequence tmpStr;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if(!bOverFlow){
				//limit name length to 254 bytes
				CharSequence safeStr = s;
				beforeLen = s.length();
				Log.e("zy", "beforeLen:"+beforeLen);
				// Drops one char per pass until the text fits. For example, 100 three-byte chars
				// (300 bytes) trim to 84 chars, which is 252 bytes, because 85 chars would be 255
				// bytes.
				while(safeStr.toString().getBytes().length > 254){
					beforeLen--;
					safeStr = s.subSequence(0, beforeLen);
					Log.e("zy", "safeStr Len:"+safeStr.length());
				}
				tmpStr = safeStr.subSequence(0, beforeLen);
				// The caret is clamped to the snapshot length so the later setSelection cannot
				// point past the restored text.
				tmpselectionEnd = mText.getSelectionEnd();
				
				if(tmpselectionEnd > beforeLen)
					tmpselectionEnd = beforeLen;
			
				Log.e("zy", "11111");
			}//skip the text set in afterTextChanged, otherwise endless recursion
			// Reached during the restoring setText, which skips the snapshot above. Resetting the
			// flag lets the next user edit be checked again.
			if(bOverFlow){
				Log.e("zy", "set bOverFlow false");
				bOverFlow = false;
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Measures the whole field, not just the inserted part.
			byte[] nameLen = mText.getText().toString().getBytes();
			if(nameLen.length > 254){
				Log.e("zy", "bOverFlow is true");
				bOverFlow = true;
				Log.e("zy", "afterTextChanged before setText");
				// setText re-enters the watcher. The nested afterTextChanged sees at most 254
				// bytes and does nothing, which ends the recursion.
				mText.setText(tmpStr);
				Log.e("zy", "afterTextChanged after setText");
				mText.setSelection(tmpselectionEnd);
				Log.e("zy", "afterTextChanged after setSelection");
				audioManager.playSoundEffect(7, 11.0f);
								
			}
		}
		
	};
	
	/**
	 * onComplete returns true to close the dialog, or false to keep it open so the user can
	 * correct the text. onCancel runs when Cancel is pressed.
	 */
	public interface OnCompleteListener {
		abstract boolean onComplete(String text);
		abstract void onCancel();
	}
	
	public AlertInput(Context context, int title_res, String splash, String default_value) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alertinput, null);
		
		TextView tv = (TextView)layout.findViewById(android.R.id.text1);
		tv.setText(splash);
		
		mText = (EditText) layout.findViewById(android.R.id.text2);
		mText.setHint("");
		
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		mText.setText(default_value);
		mText.setSelectAllOnFocus(true);
	
		// The watcher is added after the default text is set, so filling the default is not
		// checked. The first snapshot is taken on the first user edit.
		mText.addTextChangedListener(mWatcher);
		createDialog(context, title_res, layout);
		// mDialog is set by createDialog, which has already shown the dialog.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public AlertInput(Context context, int title_res, String splash, String default_value, boolean renameType, String parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alertinput, null);
		
		TextView tv = (TextView)layout.findViewById(android.R.id.text1);
		tv.setText(splash);
		// Gives the number of leading chars to preselect. For example, "photo.jpg" gives 5, so
		// "photo" is selected and the extension is left alone.
		int highlightIndex = getFileExtentionIndex(default_value, parent);
		
		mText = (EditText) layout.findViewById(android.R.id.text2);
		mText.setHint("");
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// An index of 0 (empty name, missing file, or a name starting with a dot) means no
		// preselection, only focus.
		if(highlightIndex == 0){
			mText.requestFocus();
			mText.setText(default_value);
			
		}else {
			mText.setText(default_value);

			// setSelection throws if the index exceeds the text length. Both fallbacks reset the
			// text and select all of it on focus instead.
			try {
				mText.setSelection(0, highlightIndex);
			} catch (IndexOutOfBoundsException e) {
				StackTraceElement ste = new Throwable().getStackTrace()[1];
				Log.e("exception", ste.getFileName() + ": Line " + ste.getLineNumber() + ":" + e.getMessage());
				mText.setText(default_value);
				mText.setSelectAllOnFocus(true);
			} catch (Exception e) {
				StackTraceElement ste = new Throwable().getStackTrace()[1];
				Log.e("exception", ste.getFileName() + ": Line " + ste.getLineNumber() + ":" + e.getMessage());
				mText.setText(default_value);
				mText.setSelectAllOnFocus(true);
			}
		}
		mText.addTextChangedListener(mWatcher);
		createDialog(context, title_res, layout);
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	private void createDialog(Context context, int title_res,View layout) {
		mDialog = new AlertDialog.Builder(context)
			.setTitle(title_res)
			.setView(layout)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// mShowing is cleared before the callback so the framework's automatic
							// dismiss after the click treats the dialog as already closed. It is
							// restored only when onComplete accepts the text, which lets that
							// dismiss go through.
							setDialogNotDismiss(dialog);
							if (mListener.onComplete(mText.getText().toString())) {
								setDialogDismiss(dialog);
							}
						}
					})
			.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (mListener != null) {
								mListener.onCancel();
							}
							// Restores mShowing in case an earlier rejected OK left it false;
							// otherwise dismiss() would not close the dialog.
							setDialogDismiss(dialog);
							dialog.dismiss();
						}
					})
			.show();
	}
	
	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}
	
	/**
	 * Returns 0 for a null or empty name or a file that does not exist under parent. It returns
	 * the full length for a directory or a file with no dot, and otherwise the index of the last
	 * dot, e.g. "archive.tar.gz" gives 11.
	 */
	public int getFileExtentionIndex(String fname, String parent) {
		int ret = 0;
		if (null != fname && ""!=fname) {
			File f = new File(parent, fname);
			if(f.exists()){
				if(f.isDirectory()){
					ret = fname.length();//for directory, use the whole name
				}else {
					ret = fname.lastIndexOf('.');
					if (-1 == ret) {
						Log.e(FilerActivity.getLineInfo(),
								"file has no extension! ");
						ret = fname.length();
					}
				}
			} else {
				Log.e(FilerActivity.getLineInfo(),
						"file not exit!");
			}
			Log.e(FilerActivity.getLineInfo(),
					"file extention index = " + ret);
		} else {
			Log.e(FilerActivity.getLineInfo(), "file is null or empty! ");
			ret = 0;
		}
		return ret;
	}

	protected void setDialogDismiss(DialogInterface dialog){
		try
		{
			// Looks up the field only on the immediate superclass of the dialog's runtime class.
			// Any failure is just printed, and the dialog keeps its default dismiss behaviour.
			Field field = dialog.getClass().getSuperclass().getDeclaredField(
					"mShowing");
			field.setAccessible(true);
			// restore mShowing so the dialog can be dismissed
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void setDialogNotDismiss(DialogInterface dialog){
		try
		{
			Field field = dialog.getClass().getSuperclass().getDeclaredField(
					"mShowing");
			field.setAccessible(true);
			// clear mShowing, trick Android system into thinking that the
			// dialog is already dismissed so the button click keeps it open
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
