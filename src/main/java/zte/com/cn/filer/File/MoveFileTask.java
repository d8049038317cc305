/*
 * Moves one path or a list of paths into a destination directory as a thread-pool job and returns
 * what failed. run holds a partial wake lock and the global copy/move "running" flag for the whole
 * job, and reports the total source size to the listener before moving anything. For each source
 * it rejects a move into itself or into its own subtree, asks through a blocking overwrite dialog
 * when the target exists, then calls a same-mount or general move depending on the mount points.
 * Media database changes are buffered in a MediaDbHelper and committed at the end or on
 * cancellation. When a failure is recorded, the returned list holds the latest error message at
 * index 0, followed by the failed source paths.
 */
package zte.com.cn.filer.File;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.AlertDialog.CopMovOverwriteDialogFragment;
import zte.com.cn.filer.AlertDialog.TaskAlertDialog;
import zte.com.cn.filer.AsyncImageLoader;
import zte.com.cn.filer.DB.MediaDbHelper;
import zte.com.cn.filer.R;
import zte.com.cn.filer.StorageDevice;
import zte.com.cn.filer.utils.FileUtils;
import zte.com.cn.filer.utils.ThreadPool;

public class MoveFileTask extends FileOperationTask implements
		ThreadPool.Job<ArrayList<String>> {

	private static final String TAG = "MoveFileTask";
	/**
	 * Destination directory; each source keeps its own name inside it.
	 */
	private String mDstPath;
	/**
	 * Filled by FileOptionUtils.move and handed to the listener through setDeleteFiles, both on
	 * cancellation and at the end of run.
	 */
	private ArrayList<String> deleteFile = new ArrayList<String>();

	public MoveFileTask(Context context, String path,
			FileOperationListener listener, String dstPath) {
		super(context, path, listener);
		mDstPath = dstPath;
	}

	public MoveFileTask(Context context, List<String> listPath,
			FileOperationListener listener, String dstPath) {
		super(context, listPath, listener);
		mDstPath = dstPath;
	}

	// If the new added file, we scan it;
	// If the file task relates to db, use it.
	MediaDbHelper mMediaDbHelp = null;

	/**
	 * Static, so the power manager and wake lock are shared by every instance; each release sets
	 * mWakeLock to null, which keeps later release blocks from releasing it twice.
	 */
	static PowerManager pm;
	static PowerManager.WakeLock mWakeLock;
	private String mMediaScanAction = null;

	public static void setPowerManager(PowerManager pm) {
		MoveFileTask.pm = pm;
	}

	public static void setWakeLock(PowerManager.WakeLock mWakeLock) {
		MoveFileTask.mWakeLock = mWakeLock;
	}

	/**
	 * Returns this so the call can be chained after the constructor; the action is read only when
	 * run creates the MediaDbHelper.
	 */
	public MoveFileTask setMediaScanAction(String action) {
		mMediaScanAction = action;
		return this;
	}

	@Override
	public ArrayList<String> run(ThreadPool.JobContext jc) {
		jc.setMode(0);
		Log.i(TAG, "Change Move Task Running State!");
		TaskAlertDialog.setTaskCopyMoveIsRunning(true);
		setPowerManager((PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE));
		setWakeLock(pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Filer"));
		if (mWakeLock != null) {
			Log.e(TAG, "file acquire wakelock success");
			mWakeLock.acquire();
		}
		// Resets the shared copied-size counter so progress starts from zero for this job.
		FileOptionUtils.setCopiedSize(0L);
		// Created once per task and reused; a second run on the same instance keeps the same
		// helper.
		if (mMediaDbHelp == null) {
			mMediaDbHelp = new MediaDbHelper(mContext, mMediaScanAction);
		}

		ArrayList<String> failedPath = new ArrayList<String>();
		ArrayList<String> successPath = new ArrayList<String>();

		if (!isOperateSingleItem()) {
			// The count is taken before the loop because the loop below removes entries from the
			// list.
			int size = mListPath.size();

			if (jc.isCancelled()) {
				if (mWakeLock != null) {
					Log.e(TAG, "file release wakelock success #6");
					mWakeLock.release();
					mWakeLock = null;
				}
				TaskAlertDialog.setTaskCopyMoveIsRunning(false);
			}

			// Sizes are summed for all sources before any move so the listener gets one total; a
			// failing entry only stops its own term and the loop continues.
			long copySize = 0;
			for (int i = 0; i < size; i++) {
				try {
					copySize += FileUtils.getFileOrFilesSizeWithFork(
							mListPath.get(i), true);
				} catch (Exception e) {
					if (mWakeLock != null) {
						Log.e(TAG, "file release wakelock success #7");
						mWakeLock.release();
						mWakeLock = null;
					}
					e.printStackTrace();
				}
			}
			if (mListener != null)
				mListener.onOperationStart(copySize);

			List<String> selectedPaths = mListPath;

			for (int i = 0; i < size; i++) {
				if (jc.isCancelled()) {
					mMediaDbHelp.commit();
					if (mWakeLock != null) {
						Log.e(TAG, "file release wakelock success #8");
						mWakeLock.release();
						mWakeLock = null;
					}
					TaskAlertDialog.setTaskCopyMoveIsRunning(false);
					if (mListener != null) {
						mListener.setDeleteFiles(deleteFile);
					}
					break;
				}
				// Removes from the head of mListPath itself, since selectedPaths is the same list
				// object; after a cancel or a disk-full break, the unprocessed paths are still in
				// mListPath.
				String filePath = selectedPaths.remove(0);
				if (filePath == null)
					continue;
				Log.e(TAG, "#2 start move file:" + filePath + " to:" + mDstPath);

				File srcFile = new File(filePath);
				File dstFile = new File(mDstPath + File.separator
						+ srcFile.getName());

				String desFile = dstFile.getParent();
				String srcFilePath = srcFile.getAbsolutePath(); 
				String temp = " ";
				int pathLen = srcFilePath.length();
				// character right after the source path inside the destination path
				if (dstFile.getAbsolutePath().length() > (pathLen + 1)) {
					temp = dstFile.getAbsolutePath().substring(pathLen,
							(pathLen + 1));
				} else {
					temp = "_";
				}

				if (desFile.contains(srcFile.getAbsolutePath())
						&& (File.separator.equals(temp))) {
					String errorInfo = mContext
							.getString(R.string.folder_to_itself);
					Log.e(TAG, "desFile is srcfile's subDir");
					setFailedShowMsg(failedPath, errorInfo);
					failedPath.add(filePath);
					continue;
				}
				else if (srcFile.getAbsolutePath().equals(
						dstFile.getAbsolutePath())) {
					String errorInfo = mContext
							.getString(R.string.folder_to_itself);
					setFailedShowMsg(failedPath, errorInfo);
					failedPath.add(filePath);
					continue;
				}
				else {
					if (dstFile.exists()) {
						// When the overwrite flag is already set, the dialog is skipped and the
						// earlier answer is reused; only a rename answer changes the target, which
						// gets a free "(n)" name.
						if (!CopMovOverwriteDialogFragment.ismIsOverwriteChecked())
							dstFile = ShowOverWrite(srcFile, dstFile);
						if (CopMovOverwriteDialogFragment.ismIsOverwriteChecked()) {
							if (CopMovOverwriteDialogFragment.isMdlgRename()) {
								dstFile = differentDirRename(srcFile, dstFile);
							}
						}
						// A cancel answer skips only this item; the dialog state is reset before
						// the next item in both cases.
						if (CopMovOverwriteDialogFragment.isMdlgCancel()) {
							CopMovOverwriteDialogFragment.setInitStatus();
							continue;
						}
						CopMovOverwriteDialogFragment.setInitStatus();
					}
					// result codes of FileOptionUtils move operations
					int ret ;
					// On the same mount, a successful move also records the old and new paths in
					// the media helper so the database entries can be moved. Across mounts the
					// general move fills deleteFile.
					if (FileUtils.isSameMountDot(srcFile.getAbsolutePath(),
							dstFile.getAbsolutePath())) {
						ret = FileOptionUtils.moveOnSameMountDot(mContext,
								srcFile, dstFile, mMediaDbHelp, mListener);
						if (ret == 1)
							mMediaDbHelp.addAndRemoveDirList(
									srcFile.getAbsolutePath(),
									dstFile.getAbsolutePath());
					} else {
						ret = FileOptionUtils.move(srcFile, dstFile,
								mMediaDbHelp, mListener,deleteFile);
					}

					// 1 counts as success. 12 is reported as cancelled. 3 is reported as storage
					// full and stops the loop. 14 stops the loop without any message. 13 is
					// ignored. Any other value is a move failure.
					if (ret == 1) {
						successPath.add(filePath);
					} else if (ret == 12) {
						String error = mContext
								.getString(R.string.canceloption);
						setFailedShowMsg(failedPath, error);
						failedPath.add(filePath);
					} else if (ret == 3) {
						Log.v(TAG, "#2 Failed State disk full move:" + filePath
								+ ", to:" + mDstPath);
						String value = mContext.getString(R.string.sdcard_full);
						// The storage-full text defaults to the SD card message and is replaced by
						// the first matching phone, dual-drive or OTG prefix of the target path.
						if (StorageDevice.getSDPath() != null
								&& dstFile.getAbsolutePath().startsWith(
										StorageDevice.getSDPath())) {
							Log.d(TAG,
									"compress() dstPath is start with SD path! "
											+ StorageDevice.getSDPath());
						} else if (StorageDevice.getPhonePath() != null
								&& dstFile.getAbsolutePath().startsWith(
										StorageDevice.getPhonePath())) {
							value = mContext.getString(R.string.phone_full);
						} else if (StorageDevice.getDualPath() != null
								&& dstFile.getAbsolutePath().startsWith(
										StorageDevice.getDualPath())) {
							value = mContext
									.getString(
											R.string.storage_full,
											mContext.getString(R.string.dual_drive));
						} else if (StorageDevice.getOTGPath() != null
								&& dstFile.getAbsolutePath().startsWith(
										StorageDevice.getOTGPath())) {
							value = mContext.getString(R.string.storage_full,
									StorageDevice.getOTGDescriptionName(StorageDevice.getOTGPath()));
						}

						if (mListener != null)
							mListener.onShowReasonMessage(4, value);
						// Stops the whole batch, so later items are not attempted.
						break;
					} else if (ret == 14) {
						break;
					} else if(ret != 13){
						String error = mContext
								.getString(R.string.moving_fail);
						setFailedShowMsg(failedPath, error);
						Log.d(TAG, "Failed move:" + filePath + ", to:" + mDstPath);
						failedPath.add(filePath);
					}

				}
			}
		} else {
			String filePath = mItemPath;
			// With no path, only the message is returned; no path entry is added.
			if (filePath == null) {
				Log.v(TAG, "itempath is null, can not copy.");
				if (mWakeLock != null) {
					Log.e(TAG, "file release wakelock success #1");
					mWakeLock.release();
					mWakeLock = null;
				}
				TaskAlertDialog.setTaskCopyMoveIsRunning(false);
				setFailedShowMsg(failedPath,
						mContext.getString(R.string.filename_empty));
				return failedPath;
			}

			try {
				long copySize = FileUtils.getFileOrFilesSizeWithFork(filePath,
						true);
				if (mListener != null)
					mListener.onOperationStart(copySize);
			} catch (Exception e) {
				if (mWakeLock != null) {
					Log.e(TAG, "file release wakelock success #2");
					mWakeLock.release();
					mWakeLock = null;
				}
				e.printStackTrace();
			}

			Log.e(TAG, "#1 start move file:" + filePath + " to:" + mDstPath);

			File srcFile = new File(filePath);
			File dstFile = new File(mDstPath + File.separator
					+ srcFile.getName());

			int ret = 0;

			// Both sides end in a separator, so /a/b matches /a/b/c/ but not /a/bc/. This subtree
			// check applies only when the source is a directory.
			if (srcFile.isDirectory()
					&& (dstFile.getParent() + File.separator).contains(srcFile
							.getAbsolutePath() + File.separator)) {
				String errorInfo = mContext
						.getString(R.string.folder_to_itself);
				Log.e(TAG, "desFile is srcfile's subDir");
				if (mWakeLock != null) {
					Log.e(TAG, "file release wakelock success #3");
					mWakeLock.release();
					mWakeLock = null;
				}
				setFailedShowMsg(failedPath, errorInfo);
				failedPath.add(filePath);
				TaskAlertDialog.setTaskCopyMoveIsRunning(false);
				return failedPath;
			} else if (srcFile.getAbsolutePath().equals(
					dstFile.getAbsolutePath())) {
				String errorInfo = mContext
						.getString(R.string.folder_to_itself);
				if (mWakeLock != null) {
					Log.e(TAG, "file release wakelock success #4");
					mWakeLock.release();
					mWakeLock = null;
				}
				setFailedShowMsg(failedPath, errorInfo);
				failedPath.add(filePath);
				TaskAlertDialog.setTaskCopyMoveIsRunning(false);
				return failedPath;
			} else {
				if (dstFile.exists()) {
					// Unlike the list branch, the dialog is always shown here. A cancel answer
					// returns without any failure entry.
					dstFile = ShowOverWrite(srcFile, dstFile);
					if (CopMovOverwriteDialogFragment.isMdlgCancel()) {
						if (mWakeLock != null) {
							Log.e(TAG, "file release wakelock success #5");
							mWakeLock.release();
							mWakeLock = null;
						}
						TaskAlertDialog.setTaskCopyMoveIsRunning(false);
						return failedPath;
					}
				}
				if (FileUtils.isSameMountDot(srcFile.getAbsolutePath(),
						dstFile.getAbsolutePath())) {
					ret = FileOptionUtils.moveOnSameMountDot(mContext,
							srcFile, dstFile, mMediaDbHelp, mListener);
					if (ret == 1)
						mMediaDbHelp.addAndRemoveDirList(
								srcFile.getAbsolutePath(),
								dstFile.getAbsolutePath());
				} else if (mListener != null) {
					ret = FileOptionUtils.move(srcFile, dstFile, mMediaDbHelp,
							mListener,deleteFile);
				}
			}

			Log.d(TAG, "moveState = " + ret);
			if (ret == 1) {
				successPath.add(mItemPath);
			} else if (ret == 12) {
				String error = mContext.getString(R.string.canceloption);
				setFailedShowMsg(failedPath, error);
				failedPath.add(mItemPath);
			} else if (ret == 3) {
				Log.v(TAG, "#1 Failed State disk full move:" + mItemPath
						+ ", to:" + mDstPath);
				String value = mContext.getString(R.string.sdcard_full);
				if (StorageDevice.getSDPath() != null
						&& dstFile.getAbsolutePath().startsWith(
								StorageDevice.getSDPath())) {
					Log.d(TAG,
							"compress() dstPath is start with SD path! "
									+ StorageDevice.getSDPath());
				} else if (StorageDevice.getPhonePath() != null
						&& dstFile.getAbsolutePath().startsWith(
								StorageDevice.getPhonePath())) {
					value = mContext.getString(R.string.phone_full);
				} else if (StorageDevice.getDualPath() != null
						&& dstFile.getAbsolutePath().startsWith(
								StorageDevice.getDualPath())) {
					value = mContext
							.getString(
									R.string.storage_full,
									mContext.getString(R.string.dual_drive));
				} else if (StorageDevice.getOTGPath() != null
						&& dstFile.getAbsolutePath().startsWith(
								StorageDevice.getOTGPath())) {
					value = mContext.getString(R.string.storage_full,
							StorageDevice.getOTGDescriptionName(StorageDevice.getOTGPath()));
				}

				if (mListener != null)
					mListener.onShowReasonMessage(4, value);
			} else if(ret != 13 && ret != 14){
				String error = mContext.getString(R.string.moving_fail);
				setFailedShowMsg(failedPath, error);
				Log.d(TAG, "Failed move:" + mItemPath + ", to:" + mDstPath);
				failedPath.add(mItemPath);
			}
		}
		// Single commit of all buffered media changes for the list and single-item paths that
		// reach here; early returns in the single-item branch skip it.
		mMediaDbHelp.commit();

		if (mWakeLock != null) {
			Log.e(TAG, "file release wakelock success #11");
			mWakeLock.release();
			mWakeLock = null;
		}
		TaskAlertDialog.setTaskCopyMoveIsRunning(false);

		try {
			// Waits 300 ms after the lock is released and the running flag is cleared, before the
			// listener gets the results.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (mListener != null)  {
			mListener.setDeleteFiles(deleteFile);
			// The OTG tip is sent only when at least one item moved and the destination lies under
			// the OTG path.
			if(successPath.size() > 0 && StorageDevice.getOTGPath() != null
					&& mDstPath.startsWith(StorageDevice.getOTGPath())){
				String value = mContext.getString(R.string.copy_move_tip);
				mListener.onShowReasonMessage(6,value);
			}
		}
		return failedPath;

	}

	/**
	 * Keeps exactly one message at index 0: the first failure inserts it, and later failures
	 * overwrite it, so only the latest message survives ahead of the failed paths.
	 */
	private void setFailedShowMsg(ArrayList<String> failed, String msg) {
		if (failed.isEmpty())
			failed.add(msg);
		else {
			failed.set(0, msg);
		}
	}

	/**
	 * Returns dstFile unchanged if it does not exist; otherwise it tries numbered names in the
	 * same parent, starting at 1 on each call.
	 */
	private File differentDirRename(File srcFile, File dstFile) {
		File newFile = null;
		String oldName = srcFile.getName();
		int index = 1;
		newFile = dstFile;
		// append "(n)" before the extension until the name is free
		while (newFile.exists()) {
			// Example: "photo.jpg" becomes "photo(1).jpg", then "photo(2).jpg". A name with no
			// dot, or with a leading dot only such as ".cfg", gets the suffix at the end:
			// ".cfg(1)".
			int pos = oldName.lastIndexOf(".");
			String newName;
			if (pos <= 0) {
				newName = oldName + "(" + String.valueOf(index) + ")";
			} else {
				newName = oldName.substring(0, pos) + "("
						+ String.valueOf(index) + ")"
						+ oldName.substring(pos);
			}
			newFile = new File(dstFile.getParent() + "/" + newName);
			index++;
		}

		Log.v(TAG, "newFile = " + newFile.getAbsolutePath());

		return newFile;
	}

	/**
	 * Blocks the worker thread: it posts the question through the listener, then polls every
	 * intevalOfReplace ms. The wait ends only when the dialog's confirm flag becomes true; the
	 * caller reads the answer's other flags afterwards.
	 */
	private File ShowOverWrite(File srcFile, File desFile) {
		String errorInfo = mContext.getString(R.string.file_exist_replace,
				srcFile.getName());
		if (mListener != null)
			mListener.onShowAlertMsgDialog(errorInfo, desFile,
					srcFile.getAbsolutePath());

		// wait until the user answers the overwrite dialog
		while (CopMovOverwriteDialogFragment.isMdlgComfResult() != true) {
			Log.d(TAG, "copy file replace2");
			try {
				Thread.sleep(intevalOfReplace);
			} catch (InterruptedException e) {
				Log.e(TAG, "file system : " + e.toString());
				e.printStackTrace();
			}
		}

		if (CopMovOverwriteDialogFragment.isMdlgRename()) {
			desFile = differentDirRename(srcFile, desFile);
		}

		// Drops any in-memory cached image stored under the target path, since that path is about
		// to hold the moved file.
		AsyncImageLoader.getInstance().removeMemoryCacheItem(
				desFile.getAbsolutePath());

		return desFile;
	}

	/**
	 * Polling interval in milliseconds for the overwrite-dialog wait.
	 */
	static final int intevalOfReplace = 500;
}
