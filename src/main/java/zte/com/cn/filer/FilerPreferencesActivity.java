/*
 * Shows the settings screen built from the preferences XML and checks each new "home_path" value
 * before it is stored. The listener accepts a path only if it is an existing directory containing
 * neither "//" nor a backslash; otherwise it shows a toast and leaves the stored value unchanged.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.io.File;

public class FilerPreferencesActivity extends PreferenceActivity {
	private SharedPreferences mPrefs;
	private String mHomePath;
	Context mCtx;
	

	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before content is added, so this precedes
		// addPreferencesFromResource.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	
		CharSequence prof_key = "home_path";
    	mCtx = this.getApplicationContext();
    	
     	// The XML must declare "home_path" as an EditTextPreference for this cast to succeed.
     	EditTextPreference ed = (EditTextPreference)this.findPreference(prof_key);
     	ed.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
        {
            public boolean onPreferenceChange(Preference pref, Object newValue) 
            {
            	Log.e("onPreferenceChange", "onPreferenceChange");
                mHomePath = (String) newValue;
                boolean yes=false,sd=true;
                
                File temp = new File(mHomePath);
            
                // reject paths containing "//" or a backslash
                if (mHomePath.contains("//")||mHomePath.contains("\\"))
                yes = true;
            
           
                if(temp.exists()&&temp.isDirectory()&&!yes&&sd){
                   Log.e("mCurDir exit", "mCurDir exit");
                }
                else{
                Toast t = Toast.makeText(mCtx, R.string.homedir_not_exit ,Toast.LENGTH_LONG);
           		t.show();
                // Returning false makes the framework discard the edit, so "/sdcard//music" is
                // refused even if it exists.
                return false;
                }
              // Returning true lets the new path be saved to the default SharedPreferences.
              return true;
            }
        });

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
