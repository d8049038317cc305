/*
 * Reports the progress and outcome of a file operation through dialogs and toasts, and collects
 * the user's answers to overwrite, merge and rename prompts. Each public posting method only
 * builds a Message and sends it to this Handler, so worker threads can call them while
 * handleMessage does all dialog work on the Looper thread that created the object. Failures are
 * gathered by setFailMessage and turned into one summary dialog when waitForIt is posted. Confirm
 * prompts write mdlgComfResult, mOk, mIsOverwriteChecked, mdlgComfRename and mFileName, which the
 * caller reads back through the getters once mdlgComfResult becomes true.
 */
package zte.com.cn.filer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import zte.com.cn.filer.utils.UIConfig;

/**
 * Uses Handler's no-argument constructor, so it binds to the Looper of the constructing thread and
 * must be created on a thread that has one.
 */
public class AlertLog extends Handler {
	
	public static interface CancelListener {
        public void cancel();
    }
    
    public static interface DoneListener {
        public void done();
    }
    public static interface DismissListener {
    	public void dialogDismiss();
    }
	
	private CancelListener mCancelListener;
	private DoneListener mDoneListener;
	private DismissListener mDismissListener;
	/**
	 * Message dialog with a single Cancel button; it is shown at construction only for delete
	 * operations.
	 */
	private AlertDialog mDialog = null;
	/**
	 * Summary dialog for collected failures, titled with the constructor's title argument unless
	 * memory ran out.
	 */
	private AlertDialog mFailMessageDialog = null;
	private View mMessageLayout = null;
	private View mFailLayout = null;
	private TextView mMessageView = null;
	private TextView mFailView = null;
	/**
	 * Set by setFailMessage and cleared only after the summary dialog is shown in MSG_WAITFORIT.
	 */
	private boolean haveFailMessage = false;
	/**
	 * True once any failure text equals the phone-storage-full or SD-card-full string; it switches
	 * the summary title and text.
	 */
	private boolean mMemoryLow = false;
	private Context mContext = null;
	private ProgressDialog mProgress = null;
	
	/**
	 * Set true by every cancel path: both Cancel buttons, the Back key, cancelling a confirm
	 * dialog, and progress_stop. Nothing here resets it, so one instance serves one operation.
	 */
	private boolean mCanceled = false;
	
	/**
	 * One map per setFailMessage call, with keys "file" and "message", in call order; the
	 * summaries read the first or the last entry.
	 */
	private ArrayList<Map<String, Object>> mFailData;
	/**
	 * Only failures with a non-null File are counted, so mFailTotalNum always equals
	 * mFolderFailNum plus mFileFailNum.
	 */
	private int mFileFailNum = 0;
	private int mFolderFailNum = 0;
	private int mFailTotalNum = 0;
	/**
	 * Chooses which branch in MSG_WAITFORIT builds the summary text (copying, moving, deleting or
	 * extract).
	 */
	private int mTitleStringId;
	private Integer iconResId;
	/**
	 * File count passed to comfirm; above one, the overwrite dialog shows its checkbox and drops
	 * the rename button.
	 */
	private int mFileNum=0;
	/**
	 * Turned true by every button or cancel in the confirm dialogs; the caller reads it to learn
	 * that an answer exists, and mOk tells whether it was a yes.
	 */
	private boolean mdlgComfResult=false;
	private boolean mOk=false;
	private String  mOverwriteMessage="";
	private String failReason = "";
	/**
	 * what codes for handleMessage; each public posting method sends exactly one of them.
	 */
	private static final int MSG_DISMISS = 0;
	private static final int MSG_UPDATE = 1;
	private static final int MSG_WAITFORIT = 2;
	private static final int MSG_COMFIRM = 10;
	private static final int MSG_SHOW_SUCCESS = 11;
	private static final int MSG_EXTRACT_COMFIRM = 12;
	private static final int MSG_PROGRESS_START = 20;
	private static final int MSG_PROGRESS_UPDATE = 21;
	private static final int MSG_PROGRESS_FINISH = 22;
	private static final int MSG_PROGRESS_STOP = 23;
	private static final int MSG_PROGRESS_MSG_UPDATE = 24;
	private static final int MSG_PROGRESS_UPDATE_MSG_ONLY = 25;

	private String mFileName = "";
	/**
	 * Total size in whole megabytes from the latest progress_start. It is static, so every
	 * instance shares it.
	 */
	private static int file_len = 0;
	
	/**
	 * The dialogs only ever set this flag to true; this setter is the only way here to clear it
	 * before the next prompt.
	 */
	public void setdlgComfResult(boolean r)
	{
		mdlgComfResult=r;
	}
	public boolean getdlgComfResult()
	{
		return mdlgComfResult;
	}
	public boolean getOk()
	{
		return mOk;
	}
	
	/**
	 * Holds the source file name set by comfirm, replaced by the user's new name once a rename is
	 * accepted.
	 */
	public String getRenameName()
	{
		return mFileName;
	}
	private boolean mdlgComfRename = false;
	public boolean getRenameStatus()
	{
 		return mdlgComfRename;
	}
	private boolean mIsOverwriteChecked = false;
	public boolean getCheckedResult()
	{
		return mIsOverwriteChecked;
	}
	/**
	 * title names the summary dialog and selects the summary wording; diag_title names the message
	 * dialog. Only when diag_title is delete_title does the message dialog keep its progress bar
	 * and appear at once.
	 */
	public AlertLog(Context context, int title, int diag_title, Integer iconRes) {
		mContext = context;
		mTitleStringId = title;
		mFailData = new ArrayList<Map<String, Object>>();
		iconResId = iconRes;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mMessageLayout = li.inflate(R.layout.message_log, null);
		if(diag_title != R.string.delete_title) {
			mMessageLayout.findViewById(R.id.mProgressBar).setVisibility(View.GONE);
		}
		mMessageView = (TextView)mMessageLayout.findViewById(R.id.mProgressText);
		mDialog = new AlertDialog.Builder(context)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mCancelListener != null) {
					mCancelListener.cancel();
				}
				mCanceled = true;
			}
		}).create();
		mDialog.setView(mMessageLayout);
		mDialog.setTitle(diag_title);
		if(iconRes != null) {
			mDialog.setIcon(UIConfig.getIcon(iconRes, context));
		}
		// The dialog is not cancelable, so Back is consumed here and handled as a cancel; every
		// other key is passed on.
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        	
        	@Override 
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
                boolean ret = false; 
                switch(keyCode) { 
                case KeyEvent.KEYCODE_BACK: 
                	if(mCancelListener != null) {
                		mCancelListener.cancel();
                	}
                	Log.i("zx", "KeyEvent.KEYCODE_BACK, mCanceled = true");
                	mCanceled = true;
                    ret = true; 
                    break; 
                default: 
                    break; 
                } 
                return ret; 
            } 
        });
		mDialog.setCancelable(false);
		if(diag_title == R.string.delete_title) {
			mDialog.show();
		}
		//new ProgressDialog
		mProgress = new ProgressDialog(context);
		// The horizontal progress dialog is built once here and reused by every MSG_PROGRESS_*
		// message.
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		if(iconRes != null) {
			mProgress.setIcon(UIConfig.getIcon(iconRes, context));
		}
		mProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
        	
        	@Override 
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
                boolean ret = false; 
                switch(keyCode) { 
                case KeyEvent.KEYCODE_BACK: 
                	if(mCancelListener != null) {
                		mCancelListener.cancel();
                	}
                	Log.i("zx", "KeyEvent.KEYCODE_BACK, mCanceled = true");
                	mCanceled = true;
                    ret = true; 
                    break; 
                default: 
                    break; 
                } 
                return ret; 
            } 
        });
		mProgress.setCancelable(false);
		mProgress.setButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mCancelListener != null) {
            		mCancelListener.cancel();
            	}
            	mCanceled = true;
			}
		});
		//end new ProgressDialog
		mFailLayout = li.inflate(R.layout.fail_log, null);
		mFailView = (TextView)mFailLayout.findViewById(android.R.id.text1);
		// OK only dismisses. Every way of closing this dialog ends in the DismissListener, so the
		// caller learns when the report has been read.
		mFailMessageDialog = new AlertDialog.Builder(context)
		.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setTitle(title).create();
		if(iconRes != null) {
			mFailMessageDialog.setIcon(UIConfig.getIcon(iconRes, context));
		}
		mFailMessageDialog.setView(mFailLayout);
		mFailMessageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		
		mFailMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mDismissListener != null) {
					mDismissListener.dialogDismiss();
				}
			}
		});
	}
	
	public void setDoneListener(DoneListener listener) {
        mDoneListener = listener;
    }
	
    public void setCancelListener(CancelListener listener) {
        mCancelListener = listener;
    }
    
    public void setDismissListener(DismissListener listener) {
    	mDismissListener = listener;
    }
    
    public boolean isCancelled() {
        return mCanceled;
    }
    
    /**
     * The text is applied on the handler thread, where the message dialog's TextView can be
     * changed.
     */
    public void setDialogMessage(String text) {
    	Message msg = Message.obtain();
    	msg.what = MSG_UPDATE;
    	msg.obj = text;
    	sendMessage(msg);
    }
    
    /**
     * Runs directly on the calling thread, not through the Handler. For deleting_fail, a failure
     * whose file no longer exists is dropped with its message. A null file is still recorded and
     * sets haveFailMessage, but none of the counters changes.
     */
    public void setFailMessage(File file, String text) {
    	if(file != null) {
    		if(mTitleStringId == R.string.deleting_fail && !file.exists()) {
    			return;
	    	}
    		if(file.isDirectory()) {
	    		mFolderFailNum ++;
	    	} else {
	    		mFileFailNum ++;
	    	}
    		mFailTotalNum ++;
    	}
    	Map<java.lang.String,java.lang.Object> mFailMap = new HashMap<java.lang.String,java.lang.Object>();
    	mFailMap.put("file", file);
    	mFailMap.put("message", text);
    	mFailData.add(mFailMap);
    	
    	haveFailMessage = true;
    	// Exact string equality, so a storage-full text only counts when it matches one of these
    	// resources word for word.
    	if(mContext.getString(R.string.phone_storage_full).equals(text) 
    			|| mContext.getString(R.string.sdcard_full).equals(text)) {
    		mMemoryLow = true;
    	}
    }
    
    /**
     * Marks the end of the operation: the handler calls done, dismisses the message dialog and
     * then shows the failure summary, if there is one.
     */
    public void waitForIt() {
    	Message msg = Message.obtain();
    	msg.what = MSG_WAITFORIT;
    	sendMessage(msg);
    }
    
    public boolean haveFailMessage() {
    	return haveFailMessage;
    }
    
    /**
     * msgRes is a string resource id, delivered in arg1 and shown as a long toast.
     */
    public void showSuccessToast(int msgRes) {
    	Message msg = Message.obtain();
    	msg.what = MSG_SHOW_SUCCESS;
    	msg.arg1 = msgRes;
    	sendMessage(msg);
    }
    
    public void dismiss() {
    	Message msg = Message.obtain();
    	msg.what = MSG_DISMISS;
    	sendMessage(msg);
    }
    
    /**
     * max is converted to whole megabytes by integer division, e.g. 5,242,880 becomes 5 and
     * 1,000,000 becomes 0. That result is both the bar maximum and the denominator of the "xM/yM"
     * label.
     */
    public void progress_start(String title, String message, long max) {
    	Message msg = Message.obtain();
    	msg.what = MSG_PROGRESS_START;
    	file_len =(int) (max/(1024*1024));
    	Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("message", message);
        b.putInt("max", file_len);
        msg.obj = b;
    	sendMessage(msg);
    }
    
    public void progress_update_msg(String messageStr){
    	Message msg = Message.obtain();
    	msg.what = MSG_PROGRESS_UPDATE_MSG_ONLY;
    	Bundle data = new Bundle();
    	data.putString("message", messageStr);
    	msg.setData(data);
    	sendMessage(msg);
    	
    }
    
    /**
     * progress is expected in the same megabyte units as the max; e.g. 3 with file_len 5 shows
     * "3M/5M".
     */
    public void progress_update(int progress) {
    	Message msg = Message.obtain();
    	msg.what = MSG_PROGRESS_UPDATE;
    	msg.obj = new Integer(progress);
    	sendMessage(msg);
    }
    
    public void progress_update(int progress, String currentMsg) {
    	Message msg = Message.obtain();
    	msg.what = MSG_PROGRESS_MSG_UPDATE;
    	msg.obj = new Object[]{new Integer(progress), currentMsg};
    	sendMessage(msg);
    }
    
    public void progress_finish() {
    	Message msg = Message.obtain();
    	msg.what = MSG_PROGRESS_FINISH;
    	sendMessage(msg);
    }
    /**
     * The message, count and name are stored in fields before sending, and the handler reads them
     * from there. arg1 is 1 for a regular file and 0 otherwise, which picks the Overwrite or Merge
     * label. sFile must be non-null.
     */
    public void comfirm(String message, int num, File sFile) {
    	Message msg = Message.obtain();
    	msg.what = MSG_COMFIRM;
    	msg.arg1 = sFile.isFile()?1:0;
    	mFileName = sFile.getName();
    	mOverwriteMessage = message;
    	mFileNum=num;
    	sendMessage(msg);
    }
    public void extractComfirm(String message){
    	Message msg = Message.obtain();
    	msg.what = MSG_EXTRACT_COMFIRM;
    	mOverwriteMessage = message;
    	sendMessage(msg);
    }
    
    public void progress_stop() {
    	Message msg = Message.obtain();
    	msg.what = MSG_PROGRESS_STOP;
    	sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
    	// Each case runs on the Handler's Looper thread, so dialog and view calls here happen on
    	// the thread that built them.
    	switch(msg.what) {
    	case MSG_DISMISS:
    		mDialog.dismiss();
    		if(mDoneListener != null) {
        		mDoneListener.done();
        	}
    		break;
    	case MSG_UPDATE:
    		mMessageView.setText((String)msg.obj);
    		break;
    	case MSG_WAITFORIT:
    		Log.i("zx", "MSG_WAITFORIT");
    		mDoneListener.done();
    		mDialog.dismiss();
    		
    		if(haveFailMessage) {
    			if(mTitleStringId == R.string.copying_fail) {
    				if(mMemoryLow) {
    					mFailMessageDialog.setTitle(R.string.memory_full);
    				}
    				// A single counted failure shows its own message, taken from the first
    				// recorded entry.
    				if(mFailTotalNum == 1) {
        				mFailView.setText(mFailData.get(0).get("message") + "");
        			} else if(mFailTotalNum > 1) {
        				// Worked example: one failed folder and three failed files give a total of
        				// 4, so the folders-and-files texts apply. With a folder count of 1 that
        				// is copying_folder_files_fail.
        				if(mFolderFailNum == 0) {
        					mFailView.setText(mContext.getString(R.string.copying_files_fail, mFileFailNum, ""));
        				} else if(mFileFailNum == 0) {
        					mFailView.setText(mContext.getString(R.string.copying_folders_fail, mFolderFailNum));
        				} else {
        					// A total of 2 with both counts non-zero means exactly one folder and
        					// one file.
        					if(mFailTotalNum == 2) {
        						mFailView.setText(mContext.getString(R.string.copying_folder_file_fail, mFolderFailNum, mFileFailNum));
        					} else {
        						if(mFolderFailNum == 1) {
        							mFailView.setText(mContext.getString(R.string.copying_folder_files_fail, mFolderFailNum, mFileFailNum));
        						} else if(mFileFailNum == 1) {
        							mFailView.setText(mContext.getString(R.string.copying_folders_file_fail, mFolderFailNum, mFileFailNum));
        						} else {
        							mFailView.setText(mContext.getString(R.string.copying_folders_files_fail, mFolderFailNum, mFileFailNum));
        						}
        					}
        				}
        			}
    			} else if(mTitleStringId == R.string.moving_fail) {
    				if(mMemoryLow) {
    					mFailMessageDialog.setTitle(R.string.memory_full);
    				}
    				if(mFailTotalNum == 1) {
        				mFailView.setText(mFailData.get(0).get("message") + "");
        			} else if(mFailTotalNum > 1) {
        				// Moving summaries also give a reason, taken from the last recorded
        				// failure message.
        				failReason = (String) mFailData.get(mFailData.size() - 1).get("message");
        				if(mFolderFailNum == 0) {
        					mFailView.setText(mContext.getString(R.string.moving_files_fail, mFileFailNum, failReason));
        				} else if(mFileFailNum == 0) {
        					mFailView.setText(mContext.getString(R.string.moving_folders_fail, mFolderFailNum, failReason));
        				} else {
        					if(mFailTotalNum == 2) {
        						mFailView.setText(mContext.getString(R.string.moving_folder_file_fail, mFolderFailNum, mFileFailNum, failReason));
        					} else {
        						if(mFolderFailNum == 1) {
        							mFailView.setText(mContext.getString(R.string.moving_folder_files_fail, mFolderFailNum, mFileFailNum, failReason));
        						} else if(mFileFailNum == 1) {
        							mFailView.setText(mContext.getString(R.string.moving_folders_file_fail, mFolderFailNum, mFileFailNum, failReason));
        						} else {
        							mFailView.setText(mContext.getString(R.string.moving_folders_files_fail, mFolderFailNum, mFileFailNum, failReason));
        						}
        					}
        				}
        			}
    			} else if(mTitleStringId == R.string.deleting_fail) {
    				if(mFailTotalNum == 1) {
        				mFailView.setText(mFailData.get(0).get("message") + "");
        			} else if(mFailTotalNum > 1) {
        				if(mFolderFailNum == 0) {
        					mFailView.setText(mContext.getString(R.string.deleting_files_fail, mFileFailNum));
        				} else if(mFileFailNum == 0) {
        					mFailView.setText(mContext.getString(R.string.deleting_folders_fail, mFolderFailNum));
        				} else {
        					if(mFailTotalNum == 2) {
        						mFailView.setText(mContext.getString(R.string.deleting_folder_file_fail, mFolderFailNum, mFileFailNum));
        					} else {
        						if(mFolderFailNum == 1) {
        							mFailView.setText(mContext.getString(R.string.deleting_folder_files_fail, mFolderFailNum, mFileFailNum));
        						} else if(mFileFailNum == 1){
        							mFailView.setText(mContext.getString(R.string.deleting_folders_file_fail, mFolderFailNum, mFileFailNum));
        						} else {
        							mFailView.setText(mContext.getString(R.string.deleting_folders_files_fail, mFolderFailNum, mFileFailNum));
        						}
        					}
        				}
        			}
    			} else if(mTitleStringId == R.string.extract_failed) {
    					// Extraction always shows the first recorded message, whatever the counts
    					// are.
    					mFailView.setText(mFailData.get(0).get("message") + "");
    			} else {
    				// unknown operation: no fail dialog
    				break;
    			}
    			// When storage ran out, the first message replaces any count summary, so the user
    			// sees the storage-full text.
    			if(mMemoryLow) {
    				mFailView.setText(mFailData.get(0).get("message") + "");
    			}
    			mFailMessageDialog.show();
    			// Cleared after showing, so a repeated MSG_WAITFORIT does not show the summary
    			// twice unless new failures are added.
    			haveFailMessage = false;
    		}
    		break;
    	case MSG_COMFIRM:
    		showOverwriteDialog(mTitleStringId, msg.arg1);
    		break;
    	case MSG_SHOW_SUCCESS:
    		Toast.makeText(mContext, msg.arg1, Toast.LENGTH_LONG).show();
    		break;
    	case MSG_EXTRACT_COMFIRM:
    		showExtractOverwriteDialog();
    		break;
    	case MSG_PROGRESS_START:
    		Bundle b = (Bundle)msg.obj;
    		mProgress.setTitle(b.getString("title"));
    		mProgress.setMessage(b.getString("message"));
            mProgress.setMax(b.getInt("max"));
            mProgress.show();
            // Runs after show(), because the decor view and its TextViews exist only once the
            // dialog is displayed.
            setDialotText();
    		break;
    	case MSG_PROGRESS_UPDATE_MSG_ONLY:
    		mProgress.setMessage(msg.getData().getString("message"));
    		break;
    	case MSG_PROGRESS_UPDATE:
    		mProgress.setProgress((Integer) msg.obj);
    		// Builds the label from the same megabyte value, e.g. "3M/5M"; it replaces the default
    		// number format.
    		mProgress.setProgressNumberFormat(msg.obj + "M" + "/" + Integer.toString(file_len) + "M");
    		break;
    	case MSG_PROGRESS_FINISH:
    		// hide keeps the dialog so a later MSG_PROGRESS_START can show it again;
    		// MSG_PROGRESS_STOP dismisses it instead and counts as a cancel.
    		mProgress.hide();
    		break;
    	case MSG_PROGRESS_STOP:
    		if(mCancelListener != null) {
        		mCancelListener.cancel();
        	}
        	mCanceled = true;
    		mProgress.dismiss();
            Log.d("hex", "MSG_PROGRESS_STOP");
            break;
        case MSG_PROGRESS_MSG_UPDATE:
        		Object[] obj =(Object[]) msg.obj;
        		mProgress.setProgress((Integer) obj[0]);
        		mProgress.setProgressNumberFormat(obj[0] + "M" + "/" + Integer.toString(file_len) + "M");
        		mProgress.setMessage((String) obj[1]);
        		break;
    	}
    }
    
    /**
     * Any exception during the view walk is swallowed, so ellipsizing the text can never break the
     * progress display.
     */
    private void setDialotText(){
    	View v = mProgress.getWindow().getDecorView();
    	try {
    		setDialogText(v);
        } catch(Exception e){
        }
    }
    
    // Makes every TextView in the dialog single-line and ellipsized at the end.
    private void setDialogText(View v) throws Exception{
        if(v == null)
            return;
        // Recurses through every child before the TextView check, so nested labels such as the
        // title and message are also reached.
        if(  v instanceof ViewGroup){
            ViewGroup parent = (ViewGroup)v;
            int count = parent.getChildCount();
            for(int i=0; i< count; i++){
                View child = parent.getChildAt(i);
                setDialogText(child);
            }
        }
        if(v instanceof TextView){
            ((TextView)v).setSingleLine();
            ((TextView)v).setHorizontallyScrolling(false);
            ((TextView)v).setEllipsize(TextUtils.TruncateAt.END);
        }
    }
    /**
     * isFile picks Overwrite (1) or Merge (otherwise) for the neutral button. With more than one
     * file the checkbox appears, the button reads OK and Rename is left out, since renaming
     * applies to a single name.
     */
    private void showOverwriteDialog(int StringId, int isFile) {
    	LayoutInflater in = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	LinearLayout overwriteLayout = (LinearLayout) in.inflate(R.layout.message_overwrite, null);
    	int okBtnRes;
    	TextView message = (TextView) overwriteLayout.findViewById(R.id.overwrite_message);
    	CheckBox checkbox = (CheckBox) overwriteLayout.findViewById(R.id.overwrite_checkbox);
    	LinearLayout check = (LinearLayout) overwriteLayout.findViewById(R.id.overwrite_check);
    	boolean isShowPositiveButton = true;
    	if(isFile == 1) {
    		okBtnRes = R.string.log_btn_overwrite;
    	} else {
    		okBtnRes = R.string.log_btn_merger;
    	}
    	message.setText(mOverwriteMessage);
    	if(mFileNum>1){
    		check.setVisibility(View.VISIBLE);
    		okBtnRes = android.R.string.ok;
    		isShowPositiveButton = false;
    	}
    	else
    		check.setVisibility(View.GONE);
    	AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
    	if(iconResId != null) {
			builder.setIcon(UIConfig.getIcon(iconResId, mContext));
		}
    	builder
    	.setTitle(StringId)
    	.setView(overwriteLayout)
    	.setNegativeButton(android.R.string.cancel, 
    			           new DialogInterface.OnClickListener() {
		    	// A negative answer: the result is ready and mOk is false, but mCanceled is left
		    	// unset, unlike the cancel listener.
		    	@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i(FilerActivity.getLineInfo(), "dialog confirm negative");
					mdlgComfResult = true;   
					mOk = false;             
					dialog.dismiss();
				}
			})
		.setNeutralButton(okBtnRes, 
				          new DialogInterface.OnClickListener(){
		    	@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i(FilerActivity.getLineInfo(), "dialog confirm positive");
					mdlgComfResult = true;   
					mOk = true;
					// The checkbox is read only on this path, so mIsOverwriteChecked keeps its
					// earlier value after a negative answer or a cancel.
					mIsOverwriteChecked = checkbox.isChecked();;
					dialog.dismiss();
				}
			})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dia) {
				Log.i(FilerActivity.getLineInfo(), "dialog confirm cancel");
				if(mCancelListener != null) {
                	mCancelListener.cancel();
            	}
            	mCanceled = true;
            	mdlgComfResult = true;   
				mOk = false;    
			}

		});
		// Rename opens an input dialog on top of this one; the overwrite dialog stays open until
		// the new name is accepted or the input is cancelled.
		if(isShowPositiveButton){
			builder.setPositiveButton(R.string.log_btn_rename, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.i(FilerActivity.getLineInfo(), "dialog confirm rename");
					// The input is prefilled with the current name and bound to FilerActivity's
					// current directory.
					AlertInput ai = new AlertInput(mContext, 
											       R.string.dialog_rename_title, 
											       mContext.getString(R.string.dialog_rename_splash, mFileName), 
											       mFileName, 
											       true,
											       FilerActivity.getCurrentDir());
					ai.setOnCompleteListener(new AlertInput.OnCompleteListener() {
						       @Override
							   public boolean onComplete(String value) {
								   boolean mCheckedRet = true;
								   // Checks the new name against the original file in the current
								   // directory; checkName shows its own toast when it rejects.
								   File mFile = new File(FilerActivity.getCurrentDir(), mFileName);
								   mCheckedRet = checkName(mFile, value);
								   if(mCheckedRet) {
									   mdlgComfRename = true;
									   mdlgComfResult = true;
									   mFileName = value;
									   mOk = false;
									   // Dismisses the outer overwrite dialog. mOk stays false and
									   // mdlgComfRename is true, so the caller renames instead of
									   // overwriting.
									   dialog.dismiss();
								   }
								   return mCheckedRet;
							   }

							@Override
							public void onCancel() {
								mdlgComfResult = true;   
								mOk = false;             
								dialog.dismiss();
							}
						});
					}
				});
		}
		
		builder.show();
    }
    /**
     * Sets the same result flags as the overwrite dialog. Here Cancel also cancels the whole
     * operation; there is no rename choice.
     */
    private void showExtractOverwriteDialog(){
    	new AlertDialog.Builder(mContext)
    	.setTitle(R.string.extract_failed)
    	.setMessage(mOverwriteMessage)
    	.setIcon(UIConfig.getIcon(R.drawable.ic_menu_compress_holo_light, mContext))
    	.setNegativeButton(R.string.cancel, 
    			new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mdlgComfResult = true;   
						mOk = false;             
						if(mCancelListener != null) {
		                	mCancelListener.cancel();
		            	}
		            	mCanceled = true;
						dialog.dismiss();
					}
				})
    	.setPositiveButton(R.string.log_btn_overwrite, 
    			new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mdlgComfResult = true;   
						mOk = true;             
						dialog.dismiss();
					}
				}).show();
    }
    /**
     * Returns true only for a non-blank name that passes Filer.isValidFilename and does not
     * already exist beside mFile; each rejection shows a toast. Unless UIConfig.isTD is set, a new
     * absolute path of 256 bytes or more is cut down first.
     */
    private boolean checkName(File mFile, String value) {
    		String name = value;
			name = Filer.deleteDotAndSpaces(name).trim();
			File fnew = new File(mFile.getParentFile(), name);
			byte[] strBytes = fnew.getAbsolutePath().getBytes();
			String extName = Filer.getExtension(name);
			String oldExtName = Filer.getExtension(mFile.getName());
			// Worked example: a 300-byte path with a 4-byte extension keeps the first 252 path
			// bytes and re-adds the extension. The file name is then taken back out of that
			// truncated path.
			if(strBytes.length >= 256 && !UIConfig.isTD) {
				if(extName != null && !extName.equals("") && !mFile.isDirectory()) {
					int extNameLen = extName.getBytes().length;
					name = new String(Arrays.copyOfRange(strBytes, 0, 256 - extNameLen)).trim() + extName;
				} else {
					name = new String(Arrays.copyOfRange(strBytes, 0, 256));
				}
				name = Filer.deleteDotAndSpaces(name);
				fnew = new File(name);
				name = fnew.getName();
			}
			boolean validFilename = Filer.isValidFilename(name);
			// When the old path is already at least 256 bytes, the new name may not be longer in
			// bytes than the old one, and neither may its extension.
			if(mFile.getAbsolutePath().getBytes().length >= 256 && mFile.isFile() && !UIConfig.isTD && extName != null) {
				if(oldExtName != null) {
					if(extName.getBytes().length > oldExtName.getBytes().length) {
						validFilename = false;
					}
				}
				if(value.getBytes().length > mFile.getName().getBytes().length) {
					validFilename = false;
				}
			}
			boolean isSuccessed = true;
			String msg = "";
			// A null or blank value fails before the validity and existence checks; otherwise
			// validity is checked before existence.
			if (value != null && value.trim().length() != 0) {
				if (!validFilename) {
					msg = mContext.getString(R.string.filename_invalid, name);
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
					isSuccessed = false;
				} else if (fnew.exists()) {
					msg = mContext.getString(R.string.file_exists, name);
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
					isSuccessed = false;
				}
			} else {
				msg = mContext.getString(R.string.filename_empty, name);
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
				isSuccessed = false;
			}
			return isSuccessed;
		
    }
    
    

}
