/*
 * Collects a zip archive name for a list of selected paths through an AlertDialog built from an
 * inflated layout, checks it, and passes the full destination path, its directory and a copy of
 * the path list to an OnCompleteListener. show() fills the name field, preselects the base name,
 * shows the target directory, and then builds the dialog on first use or reshows it later. The OK
 * handler clears the dialog's mShowing flag by reflection before it validates, and restores it
 * only on success. Tapping the path panel, or calling choosePath(), hands the typed name to
 * onChoosePath and closes the dialog.
 */
package zte.com.cn.filer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.utils.UIConfig;

public class CompressAlert {
    private OnCompleteListener mListener;
    private Context mContext;
    private int titleRes;
    private View layout ;
    /**
     * Filled in the constructor as a new ArrayList copy of yanked, so later changes to the
     * caller's list do not reach it.
     */
    private List<String> fileList = null;
    private TextView tv_path_title;
    private ViewGroup rl_choose;
    private EditText mText;
    private TextView tv_path;
    private AlertDialog mDialog;
    
    /**
     * Holds the directory given to the latest show(); it keeps its initial value until show() is
     * first called.
     */
    private String lastPath="";
    
    public static interface OnCompleteListener {
        boolean onComplete(String value,String currentPath, List<String> yanked);
        void onCancel();
        void onChoosePath(String value);
    }
    
    public CompressAlert(Context c, int titleRes, List<String> yanked,
                         OnCompleteListener listener) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         layout = inflater.inflate(R.layout.compress_alertinput, null);
         
        mListener = listener;
        mContext = c;
        this.titleRes = titleRes;
        fileList = new ArrayList<String>();
        fileList.addAll(yanked);

       
        mText = (EditText)layout.findViewById(android.R.id.text2);
        tv_path_title =  (TextView)layout.findViewById(R.id.text3);
        tv_path_title.setText(R.string.comp_filepath);
        
        rl_choose=(ViewGroup)layout.findViewById(R.id.comp_path_panel);
        
        // Does the same as choosePath(): it restores mShowing before dismiss() so the dialog
        // really closes after the listener is told.
        rl_choose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mListener.onChoosePath(mText.getText().toString());
                if(mDialog != null){
                    setDialogDismiss(mDialog);
                    mDialog.dismiss();
                }
            }
        });
        
        tv_path = (TextView)layout.findViewById(R.id.text4);
    }
    
    /**
     * Exact String.equals match against the copied list, so "/a/b" and "/a/b/" count as different
     * entries.
     */
    public boolean containDir(String dir){
    	return fileList.contains(dir);
    }
  
    public void setOnCompleteListener(OnCompleteListener listener) {
        mListener = listener;
    }
    
    public void choosePath(){
        mListener.onChoosePath(mText.getText().toString());
        if(mDialog != null){
            setDialogDismiss(mDialog);
            mDialog.dismiss();
        }
    }
    
    public String getCompName(){
    	return mText.getText().toString();
    }
    public void show(String default_value,String default_path) {
    	mText.setText(default_value);
    	// Example: "backup.zip" gives lastIndexOf(".") = 6, which selects "backup" so typing
    	// replaces only the base name; "notes" gives its full length 5.
    	int hiLightIndex=getHilightIndex(default_value);
        mText.setSelection(0, hiLightIndex);
        tv_path.setText(Filer.getRelativePath(default_path, mContext));
        // The text shows the relative form, while the tag keeps the absolute path that the OK
        // handler reads back to build the destination.
        tv_path.setTag(default_path);
        lastPath = default_path;
        createDialog();
    }
    
    public String getlastPath(){
        return lastPath;
    }

    private int getHilightIndex(String defaultValue) {

        if (defaultValue.endsWith(".zip"))
            return defaultValue.lastIndexOf(".");
        else
            return defaultValue.length();
    }

    private void createDialog() {
        // The existing dialog keeps the same inflated layout, so the fields updated in show()
        // appear without rebuilding; only the title is set again.
        if (mDialog != null) {
        	mDialog.setTitle(titleRes);
            mDialog.show();
        }
        else {
	        mDialog = new AlertDialog.Builder(mContext)
	            .setTitle(titleRes)
	            .setView(layout)
	            .setIcon(UIConfig.getIcon(R.drawable.ic_menu_compress_holo_light,mContext))
	            .setPositiveButton(android.R.string.ok,
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            // The flag is cleared first, so each toast branch below leaves the
	                            // dialog on screen for another try.
	                            setDialogNotDismiss(dialog);
	                            String fileName =  mText.getText().toString();
	                            // The name is normalised before the path is built, e.g. tag
	                            // "/sdcard/Docs" plus separator plus "a.zip" gives
	                            // "/sdcard/Docs/a.zip".
	                            fileName=Filer.deleteDotAndSpaces(fileName).trim();
	                            String dirname=tv_path.getTag().toString()+File.separator;
	                            String path=dirname+fileName;
	                            File dest = new File(path);
	                            String mValue = fileName;
	
	                            if (fileName == null || fileName.trim().length() == 0) {
	                                String msg = mContext.getString(R.string.filename_empty, mValue);
	                                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	                            } else {
	                                
	                                mValue = Filer.deleteDotAndSpaces(mValue);
	                                mValue.trim();
	
	                                boolean validNewName = Filer.isValidFilename(mValue);
	                                String ext = Filer.getExtension(fileName);
	                                // The extension must equal ".zip" exactly; String.equals is
	                                // case-sensitive, so ".ZIP" is rejected along with names that
	                                // fail isValidFilename.
	                                boolean validName=ext.equals(".zip");
	                                if (!validNewName || !validName) {
	                                    String msg = mContext.getString(R.string.filename_invalid, mValue);
	                                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	                                } else if (dest.exists()) { // check if file exists
	                                    String msg = mContext.getString(R.string.file_exists, mValue);
	                                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	                                } else {
	                                	// The listener gets the full file path, the directory with
	                                	// its trailing separator, and the copied list; mShowing is
	                                	// restored only when it returns true.
	                                	if (mListener.onComplete(path,dirname, fileList)) {
	                                		setDialogDismiss(dialog);
	                                	}
	                                	dialog.dismiss();
	                                }
	                                
	                                
	                            }
	                        }
	                    })
	            .setNegativeButton(android.R.string.cancel,
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            // Only the cancel handler checks mListener for null; the other
	                            // callbacks call it directly.
	                            if (mListener != null)
	                                mListener.onCancel();
	                            setDialogDismiss(dialog);
	                            dialog.dismiss();
	                        }
	                    })
	            .show();
        }
    }
    protected void setDialogDismiss(DialogInterface dialog) {
    	try {
			// Looks up mShowing on the superclass of the dialog's runtime class; any reflection
			// failure is printed and the flag keeps its old value.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// mShowing = true lets dismiss() actually close the dialog
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    protected void setDialogNotDismiss(DialogInterface dialog) {
    	try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// mShowing = false keeps the dialog open after a button click
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
