/*
 * Copies one path or a list of paths into the destination directory mDstPath as a thread-pool job
 * and returns the paths that failed. run holds a partial wake lock and sets the shared copy/move
 * running flag in TaskAlertDialog while it works; each return in run releases the lock and clears
 * the flag. For each source, run rejects copying a folder into its own subtree and resolves name
 * clashes through sameDirRename, or through showOverWrite and differentDirRename. It then hands
 * the copy to FileOptionUtils.copy and maps the integer result into the failed list or a listener
 * message. Index 0 of the returned list is a user-facing message written by setFailedShowMsg, and
 * failed source paths follow it.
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
import zte.com.cn.filer.utils.ThreadPool;

public class CopyFileTask extends FileOperationTask implements ThreadPool.Job<ArrayList<String>> {
    private static final String TAG = "CopyFileTask";

	/**
	 * Created on the first run from mMediaScanAction and committed once at the end of run or when
	 * it is cancelled.
	 */
	MediaDbHelper mMediaDbhelper = null;
	private String mMediaScanAction = null;
	/**
	 * Polling period in milliseconds used by showOverWrite while it waits for the overwrite
	 * dialog's answer.
	 */
	private static final int intevalOfReplace = 500;
	private String mDstPath;
	/**
	 * Destination paths gathered by FileOptionUtils.copy and by the SD-card failure branch, handed
	 * to the listener through setDeleteFiles.
	 */
	private ArrayList<String> deleteFile = new ArrayList<String>();
	/**
	 * Static, so these are shared by every instance; run replaces both on start and nulls the lock
	 * after releasing it.
	 */
	static PowerManager pm ;
	static PowerManager.WakeLock mWakeLock ;
	
	public static void setWakeLock(PowerManager.WakeLock mTWakeLock) {
		mWakeLock = mTWakeLock;
	}

	public static void setPowerManager(PowerManager pmr) {
		pm = pmr;
	}

	/**
	 * initial to copy a file
	 * 
	 * @param context
	 *            UI
	 * @param itemPath
	 *            a file
	 * @param listener
	 *            handle copy process
	 * @param dstPath
	 *            destination file
	 */
	public CopyFileTask(Context context, String itemPath,
			FileOperationListener listener, String dstPath) {
		super(context, itemPath, listener);
		mDstPath = dstPath;
	}

	/**
	 * initial to copy a list of files
	 * 
	 * @param context
	 *            UI
	 * @param listPath
	 *            list of file
	 * @param listener
	 *            handle copy process
	 * @param dstPath
	 *            destination file
	 */
	public CopyFileTask(Context context, List<String> listPath,
			FileOperationListener listener, String dstPath) {
		super(context, listPath, listener);
		mDstPath = dstPath;
	}
	/**
	 * Returns this for chaining; it must be called before run, because run builds mMediaDbhelper
	 * from this value.
	 */
	public CopyFileTask setMediaScanAction(String mediaScanAction) {
		this.mMediaScanAction = mediaScanAction;
		return this;
	}
	/**
	 * copy a list of files at specified position
	 *  @param jc
	 *            job context
	 *  @return ArrayList failed copied file item.
	 */
	@Override
	public ArrayList<String> run(ThreadPool.JobContext jc) {
		long start = System.currentTimeMillis();
		jc.setMode(0);
		Log.i(TAG, "Change Copy Task Running State!");
		TaskAlertDialog.setTaskCopyMoveIsRunning(true);
		setPowerManager((PowerManager) mContext
			.getSystemService(Context.POWER_SERVICE));
		setWakeLock(pm.newWakeLock(
			PowerManager.PARTIAL_WAKE_LOCK, "Filer"));
	    if (mWakeLock != null) {
	    	Log.e(TAG,"file acquire wakelock success");
	    	mWakeLock .acquire();
	    }
		// Resets the shared copied-size counter so that progress for this task starts from zero.
		FileOptionUtils.setCopiedSize(0);
		if (mMediaDbhelper == null) {
			mMediaDbhelper = new MediaDbHelper(mContext, mMediaScanAction);
		}
		ArrayList<String> failedFiles = new ArrayList<String>();
		ArrayList<String> fileLists = new ArrayList<String>();
		// Starts at 2, which none of the branches below treats specially, so when mListener is
		// null copy never runs and the item is counted as a generic failure.
		int result = 2;

		if (!isOperateSingleItem()) {
			int fileSize = mListPath.size();
            // Checks for a cancel before any work, so nothing is copied and an empty list comes
            // back.
            if (jc.isCancelled()) {
                mMediaDbhelper.commit();
                if (mWakeLock != null) {
                    Log.e(TAG, "file release wakelock success #5");
                    mWakeLock.release();
                    mWakeLock = null;
                }
                TaskAlertDialog.setTaskCopyMoveIsRunning(false);
                return failedFiles;
            }
			// Aliases mListPath, so remove(0) consumes the task's own list; the loop bound is
			// fileSize, fixed before any removal.
			List<String> listPath = mListPath;
			String itemPath = null;
			File srcFile = null;
			File desFile = null;
			for (int i = 0; i < fileSize; i++) {
				// After this break, control reaches the common tail, which commits and clears the
				// running flag again; the wake lock is already null there, so it is not released
				// twice.
				if(jc.isCancelled()){
					mMediaDbhelper.commit();
					if (mWakeLock != null) {
						Log.e(TAG,"file release wakelock success #7");
						mWakeLock.release();
						mWakeLock = null;
					}
					TaskAlertDialog.setTaskCopyMoveIsRunning(false);
					if (mListener != null) {
                        mListener.setDeleteFiles(deleteFile);
                    }
					break;
				}
				itemPath = listPath.remove(0);
				if (itemPath != null) {
					Log.e(TAG,"#2 start copy file:" + itemPath + " to:"
							+ mDstPath);
					srcFile = new File(itemPath);
					desFile = new File(mDstPath + File.separator
							+ srcFile.getName());
                		// Blocks copying a folder into itself: source /a/b into /a/b/c gives
                		// desFile /a/b/c/b, whose parent "/a/b/c/" contains "/a/b/". The trailing
                		// separator keeps a sibling such as /a/bc from matching.
                		if (srcFile.isDirectory()&&((desFile.getParent()+File.separator).contains(srcFile.getAbsolutePath()+File.separator))) {
                    		String errMsg = mContext.getString(R.string.folder_to_itself);
                    		Log.e(TAG, "desFile is srcfile's subDir");
                    		setFailedShowMsg(failedFiles, errMsg);
                    		failedFiles.add(itemPath);
                    		continue;
                 	}

					// Equal paths mean the folder is being copied into its own parent, so a
					// numbered name is picked instead of prompting.
					if (srcFile.getAbsolutePath().equals(
							desFile.getAbsolutePath())) {
						desFile = sameDirRename(srcFile, desFile);
					} else {
						// The dialog is shown only while the overwrite-checked flag is false; when
						// the flag is set and rename is chosen, differentDirRename runs without a
						// prompt, and a cancel skips just this item.
						if (desFile.exists()) { // if the file names in the destination directory are duplicated
							if (!CopMovOverwriteDialogFragment
									.ismIsOverwriteChecked()) {
								desFile = showOverWrite(srcFile, desFile);
							}
							if (CopMovOverwriteDialogFragment
									.ismIsOverwriteChecked()
									&& CopMovOverwriteDialogFragment
											.isMdlgRename()) {
								desFile = differentDirRename(srcFile, desFile);
							}
							if (CopMovOverwriteDialogFragment.isMdlgCancel()) {
								CopMovOverwriteDialogFragment.setInitStatus();
								continue;
							}
							CopMovOverwriteDialogFragment.setInitStatus();
						}
					}

					// The copy runs only when a listener exists, since FileOptionUtils.copy
					// reports progress through it.
					if (mListener != null) {
						result = FileOptionUtils.copy(srcFile, desFile,
								mMediaDbhelper, mListener, deleteFile);
					}
					// 1 records success; 12 records a cancel message and the path; 3 stops the
					// loop with a disk-full message; 14 stops the loop with nothing recorded; 13
					// skips the item with nothing recorded; every other value is a failure.
					if (result == 1) {
						fileLists.add(itemPath);
					} else if(result == 12){
                        setFailedShowMsg(failedFiles, mContext.getString(R.string.canceloption));
                        failedFiles.add(itemPath);
                    }else {
						if (result == 3) {
							Log.v(TAG,"#2 Failed State disk full move:" + itemPath
									+ ", to:" + mDstPath);
							String errMsg = mContext.getString(R.string.sdcard_full);
							// Picks the message from the storage root that the destination starts
							// with; sdcard_full is kept when the SD root matches or when no root
							// matches.
							if (StorageDevice.getSDPath() != null
									&& desFile.getAbsolutePath().startsWith(
											StorageDevice.getSDPath())) {
								Log.d(TAG,"compress() dstPath is start with SD path! "
												+ StorageDevice.getSDPath());
							} else if (StorageDevice.getPhonePath() != null
									&& desFile.getAbsolutePath().startsWith(
											StorageDevice.getPhonePath())) {
								errMsg = mContext.getString(R.string.phone_full);
							} else if (StorageDevice.getDualPath() != null
									&& desFile.getAbsolutePath().startsWith(
											StorageDevice.getDualPath())) {
								errMsg = mContext.getString(R.string.storage_full,
										mContext.getString(R.string.dual_drive));
							} else if (StorageDevice.getOTGPath() != null
									&& desFile.getAbsolutePath().startsWith(
											StorageDevice.getOTGPath())) {
								errMsg = mContext.getString(R.string.storage_full,
										StorageDevice.getOTGDescriptionName(StorageDevice.getOTGPath()));
							}
							if (mListener != null) {
								mListener.onShowReasonMessage(
										4, errMsg);
							}
							break;
						} else if(result == 14){
							break;
						} else if(result != 13){
							// A failed file (not directory) on the SD card is queued for deletion
							// and reported as a full SD card; other failures get the generic
							// copy-failed message.
							if (StorageDevice.getSDPath() != null
									&& desFile.getAbsolutePath().startsWith(
											StorageDevice.getSDPath())) {

								if (!desFile.isDirectory()) {
									deleteFile.add(desFile.getAbsolutePath());
									Log.d(TAG,"copyFail dstPath is start with SD path! #2"+ StorageDevice.getSDPath());
									String errMsg = mContext.getString(
											R.string.storage_full, mContext.getString(R.string.sdcard_desc));
									setFailedShowMsg(failedFiles, errMsg);
								} else {
									setFailedShowMsg(failedFiles, mContext.getString(R.string.copying_fail));
								}
							} else {
								setFailedShowMsg(failedFiles, mContext.getString(R.string.copying_fail));
							}
							Log.e(TAG,"#2 Failed copy:" + itemPath + ", to:" + mDstPath);
							failedFiles.add(itemPath);
						}
					}
				}
			}
		} else {
			// With no path, only the message goes into the list, so index 0 holds it and no path
			// follows.
			if (mItemPath == null) {
				Log.d(TAG,"itempath is null, can not copy.");
				if (mWakeLock != null) {
					Log.e(TAG,"file release wakelock success #1");
					mWakeLock.release();
					mWakeLock = null;
				}
				TaskAlertDialog.setTaskCopyMoveIsRunning(false);
				setFailedShowMsg(failedFiles,
						mContext.getString(R.string.filename_empty));
				return failedFiles;
			}
			String itemPath = mItemPath;
			Log.e(TAG,"#1 start copy file:" + itemPath + " to:" + mDstPath);
			File srcFile = new File(itemPath);
			File desFile = new File(mDstPath + File.separator
					+ srcFile.getName());
               		 // Same self-nesting check as the list branch, but here it ends the task at
               		 // once.
               		 if (srcFile.isDirectory()&&((desFile.getParent()+File.separator).contains(srcFile.getAbsolutePath()+File.separator))) {
                    		String errMsg = mContext.getString(R.string.folder_to_itself);
                    		Log.e(TAG, "desFile is srcfile's subDir");
                    		if (mWakeLock != null) {
						Log.e(TAG,"file release wakelock success #3");
                        	mWakeLock.release();
                        	mWakeLock = null;
                  	  	}
                    		setFailedShowMsg(failedFiles, errMsg);
                    		failedFiles.add(itemPath);
                    		TaskAlertDialog.setTaskCopyMoveIsRunning(false);
                    		return failedFiles;
                	}
			if (srcFile.getAbsolutePath()
					.equals(desFile.getAbsolutePath())) {
				desFile = sameDirRename(srcFile, desFile);
			} else {
				// Unlike the list branch, the dialog is shown on every clash; a rename choice has
				// already been applied inside showOverWrite.
				if (desFile.exists()) {
					desFile = showOverWrite(srcFile, desFile);
					if (CopMovOverwriteDialogFragment.isMdlgCancel()) {
						if (mWakeLock != null) {
							Log.e(TAG,"file release wakelock success #4");
							mWakeLock.release();
							mWakeLock = null;
						}
						TaskAlertDialog.setTaskCopyMoveIsRunning(false);
						return failedFiles;
					}
				}
			}
			if (mListener != null) {
				result = FileOptionUtils.copy(srcFile, desFile, mMediaDbhelper,
						mListener, deleteFile);
			}
			// In the single-item branch, 3 only shows the message and adds nothing to failedFiles,
			// and 13 and 14 are both silent.
			if (result == 1) {
				fileLists.add(itemPath);
			} else if(result == 12){
                setFailedShowMsg(failedFiles, mContext.getString(R.string.canceloption));
                failedFiles.add(itemPath);
            }else if (result == 3) {
				Log.d(TAG,"#1 Failed State disk full move:" + itemPath + ", to:"
						+ mDstPath);
				String errMsg = mContext.getString(R.string.sdcard_full);
				if (StorageDevice.getSDPath() != null
						&& desFile.getAbsolutePath().startsWith(StorageDevice.getSDPath())) {
					Log.d(TAG,"compress() dstPath is start with SD path! "
							+ StorageDevice.getSDPath());
				} else if (StorageDevice.getPhonePath() != null
						&& desFile.getAbsolutePath().startsWith(StorageDevice.getPhonePath())) {
					errMsg = mContext.getString(R.string.phone_full);
				} else if (StorageDevice.getDualPath() != null
						&& desFile.getAbsolutePath().startsWith(StorageDevice.getDualPath())) {
					errMsg = mContext.getString(R.string.storage_full, mContext.getString(R.string.dual_drive));
				} else if (StorageDevice.getOTGPath() != null
						&& desFile.getAbsolutePath().startsWith(StorageDevice.getOTGPath())) {
					errMsg = mContext.getString(R.string.storage_full, StorageDevice.getOTGDescriptionName(StorageDevice.getOTGPath()));
				}
				if (mListener != null) {
					mListener.onShowReasonMessage(4, errMsg);
				}
			}else if(result != 13 && result != 14){
				setFailedShowMsg(failedFiles, mContext.getString(R.string.copying_fail));
				Log.d(TAG,"#1 Failed copy:" + itemPath + ", to:" + mDstPath);
				failedFiles.add(itemPath);
			}
		}
		// Common tail for the list and single-item branches once the copy work ends.
		mMediaDbhelper.commit();
		if (mWakeLock != null) {
			Log.e(TAG,"file release wakelock success #10");
			mWakeLock.release();
			mWakeLock = null;
		}
		TaskAlertDialog.setTaskCopyMoveIsRunning(false);
		Log.v(TAG,"time = " + (System.currentTimeMillis() - start));
		if (mListener != null) {
			mListener.setDeleteFiles(deleteFile);	
			// The tip (code 6) is shown only if at least one copy succeeded and the destination is
			// under the OTG root.
			if (fileLists.size() > 0) {
				if ((StorageDevice.getOTGPath() != null)
						&& mDstPath.startsWith(StorageDevice.getOTGPath())) {
					String message = mContext
							.getString(R.string.copy_move_tip);
					mListener.onShowReasonMessage(6,
							message);
				}
			}
		}
		return failedFiles;
	}

	/**
	 * a file in same directory rename name
	 * 
	 * @param srcFile
	 *            source file path
	 * @param desFile
	 *            destination path
	 */
	private File sameDirRename(File srcFile, File desFile) {
		// Renames only when the paths are equal, counting up from 1: "a.txt" becomes "a (1).txt",
		// then "a (2).txt" if that exists. A leading-dot name such as ".rc" has dotIndex 0 and
		// becomes ".rc (1)".
		if (desFile.getAbsolutePath().equals(srcFile.getAbsolutePath())) {
			boolean diskSame = desFile.exists();
			String currName = srcFile.getName();
			int dotIndex = currName.lastIndexOf(".");
			String newFileName = null;
			int i = 1;
			while (diskSame) {
				newFileName = dotIndex > 0 ? currName.substring(0, dotIndex)
						+ " (" + String.valueOf(i) + ")"
						+ currName.substring(dotIndex) : currName + " ("
						+ String.valueOf(i) + ")";
				desFile = new File(desFile.getParent() + "/" + newFileName);
				if (!desFile.exists()) {
					diskSame = false;
				} else {
					i++;
				}
			}
		}
		Log.v(TAG,"newFile = " + desFile.getAbsolutePath());
		return desFile;
	}

	/**
	 * a file in diffrent directory rename name
	 * 
	 * @param srcFile
	 *            source file path
	 * @param desFile
	 *            destination path
	 */
	private File differentDirRename(File srcFile, File desFile) {
		// Same numbering as sameDirRename but with no path-equality check; if desFile does not
		// exist, it comes back unchanged.
		boolean diskSame = desFile.exists();
		String currName = srcFile.getName();
		int dotIndex = currName.lastIndexOf(".");
		String newFileName = null;
		int i = 1;
		while (diskSame) {
			newFileName = dotIndex > 0 ? currName.substring(0, dotIndex) + " ("
					+ String.valueOf(i) + ")" + currName.substring(dotIndex)
					: currName + " (" + String.valueOf(i) + ")";
			desFile = new File(desFile.getParent() + "/" + newFileName);
			if (!desFile.exists()) {
				diskSame = false;
			} else {
				i++;
			}
		}
		Log.v(TAG,"newFile = " + desFile.getAbsolutePath());
		return desFile;
	}

	/**
	 * put the failure message at the head of the failed list
	 * 
	 * @param failedFiles
	 *            ArrayList lists of failed files
	 * @param showMessage
	 *            message which asks user
	 */
	private void setFailedShowMsg(ArrayList<String> failedFiles,
			String showMessage) {
		// Index 0 is always the latest message: the first call appends it ahead of any path, and
		// later calls overwrite it, so the list looks like [message, path1, path2].
		if (failedFiles.isEmpty()) {
			failedFiles.add(showMessage);
		} else {
			failedFiles.set(0, showMessage);
		}
	}

	/**
	 * replace files which are duplicated
	 * 
	 * @param srcFile
	 *            souce file path
	 * @param desFile
	 *            destination file path
	 */
	private File showOverWrite(File srcFile, File desFile) {
		// Blocks the worker thread: it asks the listener to show the dialog, then sleeps in steps
		// of intevalOfReplace until the dialog sets its confirm result. An interrupt is only
		// logged, and polling goes on.
		String message = mContext.getString(R.string.file_exist_replace, srcFile.getName());
		if (mListener != null) {
			mListener.onShowAlertMsgDialog(message, desFile, srcFile.getAbsolutePath());
		}
		while (!CopMovOverwriteDialogFragment.isMdlgComfResult()) {
			Log.d(TAG,"copy file replace2");
			try {
				Thread.sleep(intevalOfReplace);
			} catch (InterruptedException e) {
				Log.e(TAG,"file system : " + e.toString());
	            e.printStackTrace();
			}
		}
		if (CopMovOverwriteDialogFragment.isMdlgRename()) {
			desFile = differentDirRename(srcFile, desFile);
		}
		// Evicts the cached image for the final path so that a thumbnail of the replaced file is
		// not shown for the new content.
		AsyncImageLoader.getInstance().removeMemoryCacheItem(desFile.getAbsolutePath());
		return desFile;
	}
}
