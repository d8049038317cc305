/*
 * Dialog in the loadDialog style that shows the loading_mask layout and tells a registered
 * CancelListener when Back is pressed.
 */
package zte.com.cn.filer;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

public class LoadingMask extends AlertDialog{
	private CancelListener mCancelListener;
    public static interface CancelListener{
        void cancel();
    }
	protected LoadingMask(Context context) {
		super(context,R.style.loadDialog);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_mask);
    }
	
	public void setCancelListener(CancelListener cancelListener) {
		mCancelListener = cancelListener;
	}

	/**
	 * The listener runs on Back key down, and the default dialog key handling still runs
	 * afterwards.
	 */
	public  boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mCancelListener!=null){
				mCancelListener.cancel();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
