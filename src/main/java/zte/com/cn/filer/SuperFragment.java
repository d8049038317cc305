/*
 * Base fragment that keeps a current directory (starting at "/storage"), a text value and an
 * enabled flag. Changes to the enabled flag are reported to an optional FrgEnableListener. When
 * attached, the fragment also takes the hosting Activity as its StartActivityListener if the
 * Activity implements that interface.
 */
package zte.com.cn.filer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class SuperFragment extends Fragment {
	
	public interface FrgEnableListener {
		void onEnable();
		void onDisable();
	}
	
	public interface StartActivityListener{
	    void parentStartActivity(Intent intent, int requestcode);
	}
	
		public String mCurDir = "/storage";
		protected boolean enable = true;
		private FrgEnableListener mListener;
	    private String mText;
	    protected StartActivityListener mStartActivityListener = null;
	    @Override
	    public void onAttach(Activity activity)
	    {
	        try
	        {
	            // An Activity that does not implement StartActivityListener throws
	            // ClassCastException here. That exception is swallowed, so mStartActivityListener
	            // stays null and subclasses must check it before use.
	            mStartActivityListener = (StartActivityListener) activity;
	        }
	        catch(Exception e)
	        {
	        }
	        super.onAttach(activity);
	    }
	    public void setFrgEnableListener(FrgEnableListener listener) {
	    	mListener = listener;
	    }
	    
	    public void setText(String t) {
	        mText = t;
	    }
	    
	    public String getText() {
	        return mText;
	    }
	    
	    public boolean isEnable() {
	        return enable;
	    }
	    
	    public void setEnable(boolean enable) {
	        this.enable = enable;
	        if (mListener == null)
	            return;
	        if (enable)
	            mListener.onEnable();
	        else
	            mListener.onDisable();
	    }
	    
		public String getCurDir() {
			return mCurDir;
		}
		
		public void setCurDir(String curDir) {
			mCurDir = curDir;
		}
}
