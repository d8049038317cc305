/*
 * Compresses a list of files and directories into one zip archive on a background worker,
 * reporting progress and the result to an attached BaseActivity. There are two paths: compress
 * builds a plain archive with java.util.zip through zipAll, handleDir and handleFile, and
 * compressEncryptFile builds a zip4j archive, password-protected when a password is given, through
 * encryptZipAll, handleDirectory and handleFiles. Both paths share the singleton's state: a lazily
 * allocated copy buffer, the byte counters that drive progress, the cancel flag set by setBreak,
 * the entry names already used, and the root directory that entry names are made relative to. Each
 * run follows the same order: validate the input, check free space, acquire a partial wake lock,
 * walk the tree, reset state with clearAll, report the result, queue a media scan and release the
 * lock.
 */
package zte.com.cn.filer.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;

import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.DataLoader;
import zte.com.cn.filer.File.FileOptionUtils;
import zte.com.cn.filer.FileMgrConfig;
import zte.com.cn.filer.R;
import zte.com.cn.filer.StorageDevice;

/**
 * 用于压缩操作
 *
 */
public class ZipUtils {
	private final static String TAG = "ZipUtils";
	/**
	 * Replaced on every compress or compressEncryptFile call from the caller's context, and used
	 * only to create the wake lock.
	 */
	private static PowerManager mPm = null;
	/**
	 * Copy buffer of CACHE_SIZE bytes, allocated on the first run and dropped by clearAll, so each
	 * run allocates it again.
	 */
	private byte[] mBuffer;
	private ZipOutputStream mZipOut = null;
	/**
	 * Total uncompressed bytes expected, set by canCompress; used with mCurSize as the progress
	 * pair passed to compressUpdateProgress.
	 */
	private static long mTotalSize = 0;
	private static long mCurSize = 0;
	/**
	 * Cancel flag, checked before each top-level item, before each directory child and after each
	 * buffer read; a set flag surfaces as an IOException that makes the zip methods return false.
	 */
	private static boolean mIsBreak = false;
	private long mBeginTime = 0;
	/**
	 * Held for the whole run so the CPU keeps working with the screen off; it is released in the
	 * zip methods' catch blocks or at the end of the worker, whichever comes first.
	 */
	private static PowerManager.WakeLock mWakeLock = null;
	/**
	 * Parent of the top-level item currently being added; entry names are the absolute path with
	 * this prefix and the following separator cut off.
	 */
	private String mRootDir = null;
	private BaseActivity mBaseActivity;
	public static boolean SET_PASSWORD_STATUS = false;

	/**
	 * Relative entry names already written in the current run, so a second file mapping to the
	 * same name gets a numbered variant instead.
	 */
	private ArrayList<String> mRelativePaths = new ArrayList<String>();

	private static ZipUtils mInstance;

	/**
	 * Read from FileMgrConfig at the start of each run; when false, names starting with a dot are
	 * skipped in the size count and in the file writers.
	 */
	private boolean mShowHidden = false;

	/**
	 * The zip4j stream of the current encrypted run, shared by encryptZipAll, handleDirectory and
	 * handleFiles.
	 */
	net.lingala.zip4j.io.ZipOutputStream zipOutputStream = null;
	/**
	 * 2 MiB, i.e. 1024 * 1024 * 2 = 2,097,152 bytes per read.
	 */
	private int CACHE_SIZE = 1024*1024*2;

	public void setActivity(BaseActivity activity) {
		mBaseActivity = activity;
	}

	/**
	 * Pairs with setZperfTriggerModeStart called at the start of each compression; after this no
	 * progress or result callbacks are delivered.
	 */
	public void release() {
		mBaseActivity = null;
		FileOptionUtils.setZperfTriggerModeEnd();
	}

	/**
	 * Lazy singleton; synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static ZipUtils getInstance() {
		if (null == mInstance) {
			mInstance = new ZipUtils();
		}

		return mInstance;
	}

	/**
	 * Resets the cancel flag too, so a cancellation affects only the run that was in progress.
	 */
	private void clearAll() {
		mIsBreak = false;
		mTotalSize = 0;
		mCurSize = 0;
		mBuffer = null;
		mRelativePaths.clear();
	}

	/**
	 * Static, so it reaches whichever run is active on the singleton.
	 */
	public static void setBreak(boolean isBreak) {
		mIsBreak = isBreak;
	}

	public static void setPowerManager(PowerManager pm) {
		mPm = pm;
	}

	/**
	 * compress a list of files to a new zip file
	 *
	 * @param context
	 * @param filePathList
	 * @param newZipPath
	 */
	public void compress(final Context context,
		final List<String> filePathList, final String newZipPath) {
		// The calls before the thread starts run on the caller's thread; everything from here to
		// the result callback runs on the new thread.
		FileOptionUtils.setZperfTriggerModeStart();
		setPowerManager((PowerManager) context.
			getSystemService(Context.POWER_SERVICE));
		mShowHidden = FileMgrConfig.getInstance().getShowHidden();

		new Thread() {
			@Override
			public void run() {
				// A (0, 0) progress call lets the UI show the operation as started before any size
				// is known.
				if (null != mBaseActivity) {
					mBaseActivity.compressUpdateProgress(0, 0, null);
				}

				if (0 == filePathList.size()) {
					Log.d(TAG, "compress() failed");
					if (null != mBaseActivity) {
						mBaseActivity.compressShowResult(false, null, null);
					}

					return;
				}

				// Only the first path is checked for existence; missing later paths show up as
				// failures while zipping.
				File dirFile = new File(filePathList.get(0));

				if (!dirFile.exists()) {
					String message = context
						.getString(R.string.file_not_found,
							dirFile.getName());

					if (null != mBaseActivity) {
						mBaseActivity.compressShowResult(false, null, message);
					}

					return;
				}

				// canCompress also stores the total size in mTotalSize as a side effect.
				Bundle data = canCompress(context, filePathList, newZipPath);
				if (!data.getBoolean("can_compress", false)) {
					String message = context.getString(R.string.sdcard_full);

					// The default message reports the SD card as full; it becomes the
					// phone-storage message only when the destination is not under the SD path but
					// is under the phone path.
					if ((null != StorageDevice.getSDPath())
						&& newZipPath.startsWith(StorageDevice.getSDPath())) {
						Log.d(TAG, "compress() dstPath is start with SD path! "
							+ StorageDevice.getSDPath());
					} else if ((null != StorageDevice.getPhonePath())
						&& newZipPath
						.startsWith(StorageDevice.getPhonePath())) {
						message = context.getString(R.string.phone_full);
					}

					if (null != mBaseActivity) {
						mBaseActivity.compressShowResult(false, null, message);
					}

					return;
				}

				mBeginTime = System.currentTimeMillis();
				Log.w(TAG, "compress() ===begin===" + mBeginTime);

				// mPm is non-null here because setPowerManager ran just before the thread started.
				mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					TAG);

				mWakeLock.acquire();
				if (null == mBuffer) {
					mBuffer = new byte[CACHE_SIZE];
				}

				// Reset here because progress is accumulated by handleFile across all top-level
				// items.
				mCurSize = 0;
				mTotalSize = data.getLong("total_size", 0);
				boolean ret = zipAll(filePathList, newZipPath);
				// Captured before clearAll, which resets the flag; the captured value decides
				// whether the new archive is handed to the media scanner.
				boolean isBreak = mIsBreak;
				clearAll();

				if (null != mBaseActivity) {
					mBaseActivity.compressShowResult(ret, new File(newZipPath),
						null);
				}
				Log.w(TAG,
					"compress() ===end===" + (System.currentTimeMillis()
						- mBeginTime));
				MediaScanner scanner = new MediaScanner(context);
				if (!isBreak) {
					scanner.add(new File(newZipPath));
				}
				scanner.commit();

				// The null check is needed because zipAll may already have released and cleared
				// the lock on an exception.
				if (null != mWakeLock) {
					mWakeLock.release();
					mWakeLock = null;
				}
			}

		}.start();
	}

	/**
	 * Returns a Bundle with "can_compress", true only when the destination's parent directory
	 * exists and the uncompressed total is strictly below its free space, and "total_size". The
	 * uncompressed size is used as the bound because the archive's final size is not known in
	 * advance.
	 */
	private Bundle canCompress(Context context, List<String> filePathList,
		String newZipPath) {
		Bundle data = new Bundle();
		mTotalSize = calTotalSize(context, filePathList);

		newZipPath = FileUtils.getSecurePath(newZipPath);
		File newFile = new File(newZipPath);
		if (newFile.getParentFile().exists()) {
			StatFs statFs = new StatFs(newFile.getParent());
			// For example, 4096-byte blocks with 1000 available give 4,096,000 bytes, so a 5 MB
			// selection is refused.
			long availSize =
				statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
			data.putBoolean("can_compress", mTotalSize < availSize);
			Log.d(TAG, "canCompress() total=" + mTotalSize
				+ ", mAvailSize=" + availSize);
		} else {
			data.putBoolean("can_compress", false);
		}
		data.putLong("total_size", mTotalSize);
		return data;
	}

	/**
	 * Hidden top-level items are skipped unless hidden files are shown, matching what the writers
	 * later skip at the file level.
	 */
	private long calTotalSize(Context context, List<String> filePathList) {
		long ret = 0;

		for (String path : filePathList) {
			path = FileUtils.getSecurePath(path);
			File file = new File(path);
			boolean isHiddenFile = file.getName().startsWith(".");
			if (!mShowHidden && isHiddenFile) {
				continue;
			}
			ret += calFileSize(context, file);
		}

		return ret;
	}

	/**
	 * Directories are sized through FileUtils.getFileOrFilesSizeWithFork with the same hidden-file
	 * setting; anything that is neither a file nor a directory, such as a missing path, counts as
	 * 0.
	 */
	private long calFileSize(Context context, File file) {
		if (!mShowHidden && file.getName().startsWith(".")) {
			return 0;
		}

		long ret = 0;

		if (file.isFile()) {
			ret += file.length();
		} else if (file.isDirectory()) {
			ret += FileUtils.getFileOrFilesSizeWithFork(
				file.getAbsolutePath(), mShowHidden);
		}

		Log.d(TAG, "calFileSize() ret=" + ret + ", file="
			+ file.getAbsolutePath());
		return ret;
	}

	/**
	 * Writes a plain archive and returns true when every top-level item was added. It returns
	 * false on cancellation or any exception, leaving a partially written file at newZipPath.
	 */
	private boolean zipAll(List<String> filePathList, String newZipPath) {
		mRelativePaths.clear();
		try {
			FileOutputStream fileOut = new FileOutputStream(newZipPath);

			BufferedOutputStream bufOut = new BufferedOutputStream(fileOut);
			CheckedOutputStream cos = new CheckedOutputStream(bufOut, new Adler32());
			mZipOut = new ZipOutputStream(cos);

			for (String tmpPath : filePathList) {
				File tmpFile = new File(tmpPath);
				// Updated per top-level item, so for /sdcard/a/b.txt under root /sdcard the entry
				// name is "a/b.txt", and a selected directory keeps its own name as the first path
				// component.
				mRootDir = tmpFile.getParent();
				Log.d(TAG, "zipAll: " + mRootDir);
				if (mIsBreak) {
					Log.e(TAG, "zipAll() should break!");
					return false;
				}

				if (tmpFile.isDirectory()) {
					// newZipPath is passed as the path to exclude, so an archive created inside a
					// selected directory is not added to itself.
					handleDir(tmpFile, newZipPath);
				} else {
					handleFile(tmpFile);
				}
			}

			return true;
		} catch (Exception e) {
			Log.e(TAG, "zipAll() Exception e=" + e);
			e.printStackTrace();

			if (null != mWakeLock) {
				mWakeLock.release();
				mWakeLock = null;
			}
		} finally {
			// Closing the zip stream closes the checked, buffered and file streams beneath it.
			try {
				mZipOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Same walk as zipAll but through zip4j with the given parameters; finish must run after the
	 * last entry and before close to complete the archive, and only a run that reaches finish
	 * returns true.
	 */
	private boolean encryptZipAll(List<String> filePathList, String newZipPath,
								  ZipParameters parameters) {
		mRelativePaths.clear();
		try {
			newZipPath = FileUtils.getSecurePath(newZipPath);
			FileOutputStream fileOut = new FileOutputStream(newZipPath);
			BufferedOutputStream bufOut = new BufferedOutputStream(fileOut);
			ZipModel model = new ZipModel();
			// Entry names are written in the GBK charset.
			model.setFileNameCharset("GBK");
			zipOutputStream = new net.lingala.zip4j.io.ZipOutputStream(bufOut,model);
			for (String tmpPath : filePathList) {
				tmpPath = FileUtils.getSecurePath(tmpPath);
				File tmpFile = new File(tmpPath);
				mRootDir = tmpFile.getParent();
				if (mIsBreak) {
					Log.e(TAG, "zipAll() should break!");
					return false;
				}

				if (tmpFile.isDirectory()) {
					handleDirectory(tmpFile, newZipPath, parameters);
				} else {
					handleFiles(tmpFile, parameters);
				}
			}
			zipOutputStream.finish();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "zipAll() Exception e=" + e);
			e.printStackTrace();

			if (null != mWakeLock) {
				mWakeLock.release();
				mWakeLock = null;
			}
		} finally {
			try {
				zipOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}
	/**
	 * zip4j counterpart of handleDir. Because the parameter object is shared and changed per
	 * entry, the root folder is set again before every putNextEntry call.
	 */
	private void handleDirectory(File f, String exclude,ZipParameters zipParameters)
		throws IOException,ZipException {
		Log.d(TAG, "handleDirectory: f = "+f);
		if (mIsBreak) {
			throw new IOException("handleDir() should break!");
		}

		File[] files = f.listFiles();
		if (null == files) {
			return;
		}

		// An empty directory is written as its own entry; for /sdcard/a/empty with root /sdcard,
		// the relative path is "a/empty" and the root folder is "a/".
		if (0 == files.length) {
			String newFilePath =
				f.getAbsolutePath().
					substring(mRootDir.length() + 1);
			String tmp = newFilePath.substring(0,newFilePath.lastIndexOf(File.separator)+1);
			zipParameters.setRootFolderInZip(tmp);
			zipOutputStream.putNextEntry(f,zipParameters);
			zipOutputStream.closeEntry();
		}


		if (0 < files.length) {
			for (File file : files) {
				if (mIsBreak) {
					throw new IOException("handleDir() should break!");
				}
				// Skips the archive being written when it lies inside a source directory.
				if (null == exclude || !exclude.equals(file.getAbsolutePath())) {
					if (file.isDirectory()) {
						File []f1=file.listFiles();
						// Non-empty subdirectories get an explicit entry before their children are
						// added; empty ones get theirs from the recursive call's empty-directory
						// branch.
						if(f1 != null && f1.length > 0) {
							String newFilePath = file.getAbsolutePath().substring(mRootDir.length() + 1);
							String tmp = newFilePath.substring(0, newFilePath.lastIndexOf(File.separator) + 1);
							zipParameters.setRootFolderInZip(tmp);
							zipOutputStream.putNextEntry(file, zipParameters);
							zipOutputStream.closeEntry();
						}
						handleDirectory(file, exclude,zipParameters);
					} else {
						handleFiles(file,zipParameters);
					}
				}
			}
		}
	}


	/**
	 * zip4j counterpart of handleFile. It streams the file's bytes into the current entry,
	 * updating progress per buffer.
	 */
	private void handleFiles(File f,ZipParameters parameters) throws IOException {
		Log.d(TAG, "handleFiles: f = "+f);
		if (!mShowHidden && f.getName().startsWith(".")) {
			Log.d(TAG,"handleFiles return");
			return;
		}
		FileInputStream in = new FileInputStream(f);
		BufferedInputStream bufIn = new BufferedInputStream(in);

		try{
			String newFilePath =
						  f.getAbsolutePath().
							  substring(mRootDir.length() + 1);

			String newFilePathTmp = newFilePath;
			int num = 1;

			// Same renaming rule as handleFile; the stored name is numbered, but the root folder
			// below is still derived from the original path.
			while (mRelativePaths.contains(newFilePathTmp)) {
				int dotPos = newFilePath.lastIndexOf(".");
				if (dotPos < newFilePath.lastIndexOf(File.separator)) {
					dotPos = -1;
				}

				if (0 >= dotPos) {
					newFilePathTmp =
							  newFilePath + "(" + String.valueOf(num) + ")";
				} else {
					newFilePathTmp =
							  newFilePath.substring(0, dotPos)
									  + "(" + String.valueOf(num) + ")"
									  + newFilePath.substring(dotPos);
				}

				num++;
			}

			mRelativePaths.add(newFilePathTmp);

			// For "a/b/c.txt" the root folder is "a/b/"; for a top-level "c.txt" it is "" because
			// lastIndexOf returns -1.
			String tmp = newFilePath.substring(0,newFilePath.lastIndexOf(File.separator)+1);
			parameters.setRootFolderInZip(tmp);
			ZipParameters entryParameters = parameters;
			if (!newFilePathTmp.equals(newFilePath)) {
				// zip4j names an entry after its file, so a taken name is given as the name in the zip.
				entryParameters = (ZipParameters) parameters.clone();
				entryParameters.setSourceExternalStream(true);
				entryParameters.setFileNameInZip(newFilePathTmp);
			}
			zipOutputStream.putNextEntry(f,entryParameters);
			int count;
			// The cancel check runs after each read, so at most one buffer of a file is written
			// after cancellation.
			while ((count = bufIn.read(mBuffer)) > 0) {
				if (mIsBreak) {
					throw new IOException("handleFile() 2 should break!");
				}
				zipOutputStream.write(mBuffer,0,count);
				mCurSize += count;

				if (null != mBaseActivity) {
					mBaseActivity.compressUpdateProgress(mCurSize,
						mTotalSize, f.getName());
				}
			}

			zipOutputStream.closeEntry();

		}catch (ZipException | CloneNotSupportedException e){
			e.printStackTrace();
			throw new IOException(e);
		}finally {
			in.close();
			bufIn.close();
		}
	}
	/**
	 * Adds a directory's contents recursively. A null listing, from an unreadable path, adds
	 * nothing and is not treated as an error.
	 */
	private void handleDir(File f, String exclude) throws IOException {
		if (mIsBreak) {
			throw new IOException("handleDir() should break!");
		}

		File[] files = f.listFiles();
		if (null == files) {
			return;
		}

		// The trailing separator marks the entry as a directory, so empty folders survive
		// extraction; for /sdcard/a/empty it is "a/empty/".
		if (0 == files.length) {
			String newFilePath =
						  f.getAbsolutePath().
							  substring(mRootDir.length() + 1)
							  + File.separator;

			mZipOut.putNextEntry(new ZipEntry(newFilePath));
			mZipOut.closeEntry();
		} else {
			for (File file : files) {
				if (mIsBreak) {
					throw new IOException("handleDir() should break!");
				}
				// The excluded path is the destination archive, compared by absolute path.
				if (null == exclude || !exclude.equals(file.getAbsolutePath())) {

					if (file.isDirectory()) {
						handleDir(file, exclude);
					} else {
						handleFile(file);
					}
				}
			}
		}
	}

	/**
	 * Adds a single file to the zip stream under a unique relative path.
	 * The wake lock stays held; it is released when the whole compression ends.
	 * @param f
	 * @throws IOException
	 */
	private void handleFile(File f) throws IOException {
		// Checked before opening the file so a cancelled run opens nothing further.
		if (mIsBreak) {
			throw new IOException("handleFile() should break!");
		}

		if (!mShowHidden && f.getName().startsWith(".")) {
			Log.d(TAG, "handleFile return " + f.getAbsolutePath());
			return;
		}

		FileInputStream in = new FileInputStream(f);

		BufferedInputStream bufIn = new BufferedInputStream(in);

		try {
			String newFilePath =
				f.getAbsolutePath().substring(mRootDir.length() + 1);
			String newFilePathTmp = newFilePath;
			int num = 1;

			// A taken name gets "(n)" before its extension, with n counting up until the name is
			// free: "a/b.txt" becomes "a/b(1).txt", then "a/b(2).txt". A dot only inside a
			// directory name, as in "x.d/readme", or at index 0, counts as no extension, giving
			// "x.d/readme(1)".
			while (mRelativePaths.contains(newFilePathTmp)) {
				int dotPos = newFilePath.lastIndexOf(".");
				if (dotPos < newFilePath.lastIndexOf(File.separator)) {
					dotPos = -1;
				}

				if (0 >= dotPos) {
					newFilePathTmp =
						newFilePath + "(" + String.valueOf(num) + ")";
				} else {
					newFilePathTmp =
						newFilePath.substring(0, dotPos)
							+ "(" + String.valueOf(num) + ")"
							+ newFilePath.substring(dotPos);
				}

				num++;
			}

			newFilePath = newFilePathTmp;

			mRelativePaths.add(newFilePath);

			mZipOut.putNextEntry(new ZipEntry(newFilePath));
			int count;
			// Progress callbacks carry the running byte count across all files, so the UI can show
			// mCurSize out of mTotalSize.
			while ((count = bufIn.read(mBuffer)) > 0) {
				if (mIsBreak) {
					throw new IOException("handleFile() 2 should break!");
				}
				mZipOut.write(mBuffer, 0, count);
				mCurSize += count;

				if (null != mBaseActivity) {
					mBaseActivity.compressUpdateProgress(mCurSize, mTotalSize,
						f.getName());
				}
			}

			mZipOut.closeEntry();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "java.io.FileNotFoundException e=" + e);
		} finally {
			in.close();
			bufIn.close();
		}
	}


	/**
	 * Finds a zip file name that does not exist yet.
	 * While the target exists, the next candidate in the source's directory is
	 * the name of the source (without extension for files) + (number n).zip
	 *
	 * @param file2gz the file or directory to be compressed
	 * @param file3gz the first candidate for the zip file
	 * @return the absolute path of the first candidate that does not exist
	 */
	public static String sameDirRename(File file2gz, File file3gz) {
		Log.d(TAG, "differentDirRename: rename");
		int a = 1;
		while (true) {
			String simpleName;
			// A file's extension is stripped from the base name, unless the dot is at index 0 or
			// absent; a directory uses its last path segment.
			if (file2gz.isFile()) {
				String fileName = file2gz.getName();
				int suffix = fileName.lastIndexOf(".");
				if (suffix <= 0) {
					suffix = fileName.length();
				}
				simpleName = fileName.substring(0, suffix);
			} else {
				String filePath = file2gz.getAbsolutePath();
				int number = filePath.lastIndexOf(File.separator) + 1;
				simpleName = (filePath.substring(number)).replace(File.separator, "");
			}
			// The first candidate is the given file3gz; later ones are in file2gz's parent. For
			// /sdcard/doc.txt with /sdcard/doc.zip taken, the result is /sdcard/doc(1).zip, then
			// doc(2).zip.
			if (!file3gz.exists()) {
				return file3gz.getAbsolutePath();
			}
			String renameZipName = (simpleName + "(" + String.valueOf(a) + ")").trim() + ".zip";
			file3gz = new File(file2gz.getParent() + "/" + renameZipName);
			a++;
		}
	}

	/**
	 * Encrypted counterpart of compress, queued on the DataLoader executor instead of a new
	 * thread; same checks, wake lock, result callback and media scan order.
	 */
	public void compressEncryptFile(final Context context,
		final List<String> srcPath, final String dest, final String password) {
		FileOptionUtils.setZperfTriggerModeStart();
		setPowerManager((PowerManager) context.getSystemService(Context.POWER_SERVICE));
		DataLoader.getInstance().addExecuteTask(new Runnable() {

			@Override
			public void run() {
				if(0 == srcPath.size()) {
					Log.d(TAG, "compress() failed");
					if(null != mBaseActivity) {
						mBaseActivity.compressShowResult(false, null, null);
					}

					return;
				}

				// As in compress, only the first source path is checked for existence.
				String  zipName = FileUtils.getSecurePath(srcPath.get(0));
				File zipFile = new File(zipName);
				if(!zipFile.exists()){
					String message = context.getString(R.string.file_not_found, zipFile.getName());
					if(null != mBaseActivity) {
						mBaseActivity.compressShowResult(false, null, message);
					}
					return;
				}


				Bundle data = canCompress(context, srcPath, dest);
				if(!data.getBoolean("can_compress", false)) {
					String message = context.getString(R.string.sdcard_full);

					if ((null != StorageDevice.getSDPath()) && dest
						.startsWith(StorageDevice.getSDPath())) {
						Log.d(TAG, "compress() dstPath is start with SD path! " + StorageDevice.getSDPath());
					} else if ((null != StorageDevice.getPhonePath()) && dest
						.startsWith(StorageDevice.getPhonePath())) {
						message = context.getString(R.string.phone_full);
					}

					if (null != mBaseActivity) {
						mBaseActivity.compressShowResult(false, null, message);
					}

					return;
				}

				mBeginTime = System.currentTimeMillis();
				Log.w(TAG, "compressEncrypt() ===begin===" + mBeginTime);

				mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				mWakeLock.acquire();

				if(null == mBuffer) {
					 mBuffer = new byte[CACHE_SIZE];
				}

				mCurSize = 0;
				mTotalSize = data.getLong("total_size", 0);

				// deflate, normal level; standard zip encryption
				ZipParameters parameters = new ZipParameters();
				parameters.setCompressionMethod(8);
				parameters.setCompressionLevel(5);

				// With a null password the archive is still written through zip4j, just without
				// encryption.
				if(null != password) {
					parameters.setEncryptFiles(true);
					parameters.setEncryptionMethod(0);
					parameters.setPassword(password.toCharArray());
				}

				boolean isSuccess = encryptZipAll(srcPath, dest, parameters);

				// Read before clearAll resets the flag, so a cancelled archive is not given to the
				// media scanner.
				boolean isBreak = mIsBreak;
				clearAll();
				if (null != mBaseActivity) {
					mBaseActivity.compressShowResult(isSuccess, new File(dest), null);
				}
				Log.w(TAG, "compress() ===end===" + (System.currentTimeMillis() - mBeginTime));
				MediaScanner scanner = new MediaScanner(context);
				if(!isBreak) {
					String securePath = FileUtils.getSecurePath(dest);
					scanner.add(new File(securePath));
				}
				scanner.commit();

				if (null != mWakeLock) {
					mWakeLock.release();
					mWakeLock = null;
				}
			}
		});
	}

	/**
	 * Passes the directory's children, not the directory itself, so they sit at the top level of
	 * the result; returns null when filePath is not a directory.
	 */
	public static String compressFolder(String dest,String password,String filePath){
		File dir = new File(filePath);
		if(dir.isDirectory()){
			return compress(dest,password,dir.listFiles());
		}
		return null;
	}
	/**
	 * Converts the paths to files and delegates to compress(String, String, File...).
	 *
	 * @param filePaths An ArrayList for files path
	 * @param dest      the path string for compressed file
	 * @param password  the encrypt password
	 * @return the result of compress(String, String, File...)
	 */
	public static String compress(String dest,String password, ArrayList<String> filePaths) {

		int size = filePaths.size();
    File[]files = new File[size];
    for(int index = 0 ; index < size;index++){
	    files[index] = new File(filePaths.get(index));
    }
    return compress(dest,password,files);
  }

	/**
	 * Same path-to-File conversion as the list overload of compress, without compressing anything.
	 */
	public static File[] getFile(ArrayList<String> paths){
		int size = paths.size();
		File[]files = new File[size];
		for(int index = 0 ; index < size;index++){
			files[index] = new File(paths.get(index));
		}
		return files;
	}
	public static String compress(
		String dest,
		String password, File... filesPaths) {
		return null;
  }

}
