/*
 * Preference-based screen that lets the user confirm or edit a download's file name, and see its
 * target folder, before the download goes ahead. onCreate reads the "filename" and "filepath"
 * extras, makes the name unique in that folder with numbered suffixes, and wires the name
 * preference and the Done and Cancel buttons. Done broadcasts the chosen name and path and
 * finishes, unless a file with that name already exists. The folder summary replaces storage-root
 * prefixes with readable labels, which setPhoneStorageParam loads from StorageService and string
 * resources.
 */
package zte.com.cn.filer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

import zte.com.cn.filer.service.StorageService;

public class DownLoadAlert extends PreferenceActivity implements View.OnClickListener {
    private EditTextPreference mFilename;
    private Preference mFilepath;
    public  String downloadFilename;
    /**
     * Static, so every instance of this class shares the value and it outlives the activity that
     * set it.
     */
    public  static String downloadFilepath;
    
    private Button mButtonDone;
    private Button mButtonCancel;
    /**
     * These four are filled by setPhoneStorageParam, which onCreate calls before onResume uses
     * them in dealFilePath.
     */
    private static String SdcardPath = "";
    private static String SdcardDescription = "";
    private static String UsbPath="" ;
    private static String UsbDescription="" ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setPhoneStorageParam();
        addPreferencesFromResource(R.xml.downloadalertpreference);
        setContentView(R.layout.downloadalert);
        
        Intent intent = getIntent();
        downloadFilename = intent.getStringExtra("filename");
        downloadFilepath = intent.getStringExtra("filepath");
        
        // The incoming name is replaced by a free one before it is shown, so the first summary
        // already avoids an existing file.
        downloadFilename = dealFileName(downloadFilename, downloadFilepath);


        mFilename = (EditTextPreference)findPreference("filename");
        mFilename.setSummary(downloadFilename);
        mFilepath = (Preference)findPreference("filepath");
        
        mFilename.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Returning false stops the preference from saving the value; the edit lives only
                // in downloadFilename and the summary.
                downloadFilename = newValue.toString();
                mFilename.setSummary(downloadFilename);
                return false;
            }
            
        });
        
        mButtonDone = (Button)findViewById(R.id.downloadalert_done);
        mButtonDone.setOnClickListener(this);
        mButtonCancel = (Button)findViewById(R.id.downloadalert_cancel);
        mButtonCancel.setOnClickListener(this);
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume from the static path, with a storage label in place of the
        // root prefix.
        mFilepath.setSummary(dealFilePath(downloadFilepath));
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.downloadalert_done:
                doneDownloadSettings();
                break;
            case R.id.downloadalert_cancel:
                finish();
                break;
        }
    }

    private void doneDownloadSettings() {
        File fSave = new File(downloadFilepath, downloadFilename);
        Log.i("qh", fSave.getAbsolutePath());
        if (fSave.exists()) {
            String msg = getString(R.string.file_exists, fSave.getName());
            Toast t = Toast.makeText(this, msg, Toast.LENGTH_LONG);      
            t.show();
        }
        else {
            // The chosen name and folder are sent back as "filename" and "filepath" extras on a
            // broadcast, not as an activity result.
            Intent backDownload = new Intent("talletia.com.cn.filer.download.donesettings");
            backDownload.putExtra("filename", downloadFilename);
            backDownload.putExtra("filepath", downloadFilepath);
            sendBroadcast(backDownload);
            finish();
        }
        
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == mFilename) {
            Log.i("qh", downloadFilename);
            // Example: "song.mp3" gives index 4 of length 8, which selects "song"; a name with no
            // dot (-1) or a leading dot (0) gets selectAll instead.
            int index = downloadFilename.lastIndexOf(".");
            int len = downloadFilename.length();
            Log.i("qh", index+":"+len);
            mFilename.getEditText().setText(downloadFilename);
            if (index > 0 && index <= len) {
                mFilename.getEditText().setSelection(0, index);
            }
            else {
                mFilename.getEditText().selectAll();
            }
            
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    /**
     * Returns the name unchanged if it is free; otherwise it inserts "-i" before the last dot,
     * counting from 1 until no file matches. Example: "a.txt" taken gives "a-1.txt", then
     * "a-2.txt"; "readme" gives "readme-1".
     */
    public String dealFileName(String fileName, String filePath) {
        String name = fileName;
        String path = filePath;
        File temp = new File(path, name);
        if (temp.exists()) {
            int i = 1;
            String subexten = "";
            int index = name.lastIndexOf(".");
            int len = name.length();
            String subname;
            
            if (index == -1) {
                subname = name;
            }
            else {
                subname = name.substring(0, index);
                subexten = name.substring(index, len);
            }
            
            while (temp.exists()) {
                name = subname + "-" + i + subexten;  
                i++;
                temp = new File(path, name);
            }            
        }
        
        return name;
    }
    
    public String dealFilePath(String filePath) {
        String path = filePath;
        if (path != null) {
            // The phone prefix is checked before the SD prefix; String.replace swaps every
            // occurrence of the prefix, not just the leading one, and a null path is returned as
            // it is.
            if (path.startsWith(UsbPath)) {
                path = path.replace(UsbPath, UsbDescription);
            }
            else if (path.startsWith(SdcardPath)) {
                path = path.replace(SdcardPath, SdcardDescription);
            }
        }
        return path;
    }
    
    public void setPhoneStorageParam(){
    	StorageService.initZTEStorageState(this);
		SdcardPath = StorageService.SD_PATH_TAG;
		SdcardDescription= getString(R.string.sdcard_desc);
		UsbPath=  StorageService.PHONE_PATH_TAG;
		UsbDescription= getString(R.string.phone_desc);	   
    }

}
