/*
 * Asks the platform DRM framework about a file's rights and whether it can handle that file, and
 * turns the answers into display strings. Every method goes through one static DrmManagerClient.
 * getDrmFileInfo builds on isFLFile, which builds on getDrmFileType.
 */
package zte.com.cn.filer;

import android.content.Context;
import android.drm.DrmManagerClient;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class OmaDrmUtil {
	private static Context context;
	/**
	 * Created once when the class loads and shared by every method below.
	 */
	private static DrmManagerClient drmClient = new DrmManagerClient(context);

	/**
	 * Appends label/value string pairs to fileInfo. Status 1 (invalid rights in
	 * DrmStore.RightsStatus) adds the name and no-licenses pair and returns. A handled file with
	 * status 0 gets four actions, each marked unlimited. Otherwise the list stays unchanged.
	 */
	static void getDrmFileInfo(Context context, File file,
			ArrayList<String> fileInfo) {
		String fullFilePath = file.getAbsolutePath();
		int dateType = 0;
		int resultEx = drmClient.checkRightsStatus(fullFilePath, dateType);
		int resultOut = 1;
		if (resultEx == resultOut) {
			fileInfo.add(context.getString(R.string.drmInfoName));
			fileInfo.add(context.getString(R.string.no_licenses));
			return;
		}
		// get format of drm content
		String mimeType = drmClient.getOriginalMimeType(fullFilePath);
		// can process the drm content
		if (drmClient.canHandle(fullFilePath, mimeType)
				&& OmaDrmUtil.isFLFile(context, fullFilePath)) {
			fileInfo.add(context.getString(R.string.info_play));
			fileInfo.add(context.getString(R.string.info_unlimited));
			fileInfo.add(context.getString(R.string.info_display));
			fileInfo.add(context.getString(R.string.info_unlimited));
			fileInfo.add(context.getString(R.string.info_execute));
			fileInfo.add(context.getString(R.string.info_unlimited));
			fileInfo.add(context.getString(R.string.info_print));
			fileInfo.add(context.getString(R.string.info_unlimited));
		}
	}

	/**
	 * True only when the rights status is 0, which is valid rights; both outcomes are logged at
	 * error level.
	 */
	static boolean isFLFile(Context context, String filename) {
		boolean isFl = false;
		int fileType = OmaDrmUtil.getDrmFileType(context, filename);
		if (fileType == 0) {
			Log.e("DRM", "isFLFile()=true, mDrmFileType == ZDRM_FILE_FL");
			isFl = true;
		} else {
			Log.e("DRM", "isFLFile()=false, mDrmFileType != ZDRM_FILE_FL");
		}
		return isFl;
	}

	/**
	 * A null path or extension returns false without calling the client.
	 */
	static boolean isProtectedFile(Context context, String fullName) {
		Log.e("DRM", "isProtectedFile begin, path= " + fullName);
		String extension = Filer.getExtension(fullName);
		Log.e("DRM", "extension= " + extension);
		boolean isDrm ;
		if(fullName!=null&&extension!=null){
			// get format of drm content
			String mimeType = drmClient.getOriginalMimeType(fullName);
			// can process the drm content
			isDrm = drmClient.canHandle(fullName, mimeType);
		}else{
			isDrm = false;
		}
		Log.e("DRM", "isProtectedFile end, isDrm= " + isDrm);
		return isDrm;
	}

	/**
	 * Returns the raw rights status for action 0, the default action.
	 */
	static int getDrmFileType(Context context, String fullName) {
		int dateType = 0;
		int result = drmClient.checkRightsStatus(fullName, dateType);
		return result;
	}

	/**
	 * Returns true for any filename; it only logs.
	 */
	static boolean isForwardLock(String filename) {
		Log.d("DRM", "isForwardLock(),filename= " + filename);
		Log.d("DRM", "isForwardLock()=true, drmFileType != ZDRM_FILE_SD");
		return true;
	}

}
