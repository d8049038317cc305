/*
 * Copies, moves and deletes files and folders on background worker threads. It reports progress,
 * failures and overwrite prompts through an AlertLog and queues media index changes in a
 * Filer.MediaProviderBatch that is committed after the loop. Each public entry point resets the
 * shared static counters, takes a partial wake lock and starts a worker. The worker walks the
 * top-level paths and recurses through the deep helpers down to per-file copy or delete. Outcomes
 * come back through static flags and the mFilesRealCpMov list, and category bookkeeping runs on a
 * one-thread pool.
 */
package zte.com.cn.filer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import zte.com.cn.filer.service.CategoryScanService;
import zte.com.cn.filer.service.StorageService;
import zte.com.cn.filer.utils.UIConfig;

// To implement deep operate
public class FileSystem {
	/**
	 * Milliseconds the worker sleeps between checks while it waits for the user to answer the
	 * overwrite or rename dialog.
	 */
	static final int intevalOfReplace = 500;
	// copy success or fail
	static boolean copy_result = true;
	// delete success or fail
	static boolean delete_result = true;
	/**
	 * Cleared by file_deepdelete when it finds the operation cancelled. move reads it after
	 * deleting a copied source to choose between recording the move and removing the new copy,
	 * then sets it back to true.
	 */
	static boolean delete_log = true;
	/**
	 * Set by move before its worker starts and reset when that worker ends.
	 */
	static boolean isMove = false;
	/**
	 * Absolute paths of the top-level items that were really copied or moved. initFilesRealCpMov
	 * empties it at the start of copy and move, and only top-level calls with bRecord true add to
	 * it.
	 */
	static ArrayList<String> mFilesRealCpMov;
	/**
	 * The streams of the file being copied right now. They are static so that closeFile and the
	 * finally block of file_deepcopy can close whatever file_copy opened last.
	 */
	static FileInputStream in = null;
	static FileOutputStream out = null;

	/**
	 * Called from the done callback built in deleteFileDialog.
	 */
	public static OnDeleteListener mDeleteListener;

	/**
	 * A single thread, so category database updates run one at a time, in the order they were
	 * submitted, away from the copy or delete worker.
	 */
	private static ThreadPoolExecutor pool = null;

	static PowerManager pm = null;
	/**
	 * Held from the start of an operation until its worker finishes. For copy it is also released
	 * by the cancel listener.
	 */
	static PowerManager.WakeLock mWakeLock = null;

	/**
	 * Number of top-level items in the current operation, used for "(n/total)" prefixes and to
	 * detect the last item.
	 */
	private static int totleFileNum = 0;
	/**
	 * 1-based index of the top-level item being processed. When it equals totleFileNum, the last
	 * item is being handled.
	 */
	private static int currentNum = 0;
	/**
	 * Sum of Filer.disk_usage over all top-level sources, passed to progress_start as the bar's
	 * total.
	 */
	private static long totleFileSize = 0;
	/**
	 * Bytes counted as done so far. Skipped items also add their size so the bar can still reach
	 * the total.
	 */
	private static long currentFileSize = 0;

	public interface OnDeleteListener {
		public void OnDeleteDone();
	}

	static {
		// Runs once when the class loads, so every copy and delete shares this one-thread
		// executor.
		if (pool == null || pool.isShutdown()) {
			pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
		}
	}

	/**
	 * Reuses the existing list when there is one, so callers holding a reference see it emptied
	 * rather than replaced.
	 */
	public static void initFilesRealCpMov() {
		if (mFilesRealCpMov == null) {
			mFilesRealCpMov = new ArrayList<String>();
		} else {
			mFilesRealCpMov.clear();
		}
	}

	/**
	 * Closes the shared streams. Any exception is logged and swallowed so the caller's failure
	 * handling goes on.
	 */
	private static void closeFile() {
		// file close
		try {
			in.close();
			out.close();
		} catch (Exception e) {
			Log.e("lrm", "close file failed! e= " + e.toString());
		}
	}

	private static void stopFileOperation(AlertLog log) {
		// file operation stop
		Log.e("lrm", "progress_stop");
		log.progress_stop();
	}

	private static void sendFailedMessage(Context context, AlertLog log, File src) {
		// notification sdcard operation failed;
		String msg = context.getString(R.string.sdcard_exception);
		log.setFailMessage(src, msg);
	}

	/**
	 * Called when an IOException escapes a top-level copy. The streams are always closed. The
	 * progress dialog is stopped and an SD card error reported only when the source path starts
	 * with the SD path tag; otherwise the error is only logged.
	 */
	private static void SdcardExcOp(Context context, AlertLog log, File src,
			File dest) {
		closeFile();
		if (src.getAbsolutePath().startsWith(StorageService.SD_PATH_TAG)) {
			stopFileOperation(log);
			sendFailedMessage(context, log, src);
		} else {
			Log.d("hex", "failed  " + src.getAbsolutePath());
		}
	}

	/**
	 * Starts an asynchronous copy of every path in src into the directory dest. Counters are reset
	 * here on the calling thread, before the worker exists.
	 */
	public static void copy(final Context context, final AlertLog log,
			final String[] src, final File dest) {
		totleFileSize = 0;
		currentFileSize = 0;
		totleFileNum = src.length;
		initFilesRealCpMov();
		// When dest is missing or is not a directory, no worker starts and the log gets no
		// progress or result.
		if (dest.exists() && dest.isDirectory()) {
			pm = (PowerManager) context.getSystemService(context.POWER_SERVICE);

			// running is cleared by the cancel listener and is checked only between top-level
			// items. Work inside a single file stops through log.isCancelled().
			class CopyThread extends Thread {
				public boolean running = true;

				@Override
				public void run() {
					Log.e(FilerActivity.getLineInfo(), "copy start");
					Filer.MediaProviderBatch batch = new Filer.MediaProviderBatch(
							context);
					boolean replace = false;
					boolean isRename = false;
					String destName = "";
					String msg = "";
					int i = 0;
					// Reset before the first possible prompt so the wait loop below blocks until
					// the dialog records an answer.
					log.setdlgComfResult(false);
					long tmpTimeStamp=System.currentTimeMillis();
					// First pass: sum the sizes so progress_start gets the full total before any
					// byte is copied.
					for (i = 0; running && i < src.length; i++) {
						totleFileSize += Filer.disk_usage(new File(
								src[i]));
					}
					log.progress_start(context.getString(R.string.copy_here),
							msg, totleFileSize);

					for (i = 0; running && i < src.length; i++) {
						currentNum = i + 1;
						if (log.isCancelled()) {
							break;
						}
						File fsrc = new File(src[i]);
						String currentMsgStr;
						// Example: item 2 of 5 named a.txt shows "(2/5)a.txt"; a single item shows
						// only its name.
						if (totleFileNum > 1) {
							currentMsgStr = "(" + currentNum + "/" + totleFileNum + ")"
									+ fsrc.getName();
						} else {
							currentMsgStr = fsrc.getName();
						}
						log.progress_update_msg(currentMsgStr);
						// Refuses copying a folder into itself or into its own subfolder. With
						// source "/sdcard/a" (length 9), dest "/sdcard/a/b" has '/' at index 9 and
						// is refused, while "/sdcard/ab" has 'b' there and is allowed.
						if (dest.getAbsolutePath().startsWith(
								fsrc.getAbsolutePath())) {
							if (dest.getAbsolutePath().equals(
									fsrc.getAbsolutePath())) { // copy dir to
																// itself
								msg = context.getString(
										R.string.folder_to_itself,
										fsrc.getName());
								log.setFailMessage(fsrc, msg);
								currentFileSize += Filer.disk_usage(fsrc);
								continue;
							} else {
								// copy to subfolder within dir
								if (dest.getAbsolutePath().charAt(
										fsrc.getAbsolutePath().length()) == '/') {
									msg = context.getString(
											R.string.folder_to_itself,fsrc.getName());
									log.setFailMessage(fsrc, msg);
									currentFileSize += Filer.disk_usage(fsrc);
									continue;
								}
							}
						}
						// A missing source is reported and the loop moves on to the next item.
						if (!fsrc.exists()) {
							msg = context.getString(
									R.string.file_not_found, fsrc.getName());
							log.setFailMessage(fsrc, msg);
						} else {
							File fnew = new File(dest, fsrc.getName());
							if (fnew.exists()) {
								// Equal paths mean dest is the source's own folder. Instead of
								// prompting, up to nine "copy of" names are tried in turn, the
								// first without a number and the rest with "(2)" to "(9)".
								if (fnew.getPath().equals(fsrc.getPath())) {
									fsrc.getName();
									// copy into the same folder: pick a "copy of" name
									for (int j = 1; j < 10
											&& fnew.exists(); j++) {
										String newName;
										if (j == 1) {
											newName = context.getString(R.string.copy_of_file_fir) + " "
											+ fsrc.getName();
										} else {
											newName = context.getString(R.string.copy_of_file, "(" + String.valueOf(j) + ")")
											+ " " + fsrc.getName();
										}
										fnew = new File(dest, newName);
									}

								} else {
									Log.d("wangna",
											"copy file replace1"
													+ fnew.getName());
									// The "replace" wording is used when several items are being
									// copied, so the dialog can offer to apply the answer to all.
									int msgRes = R.string.file_exist;
									if(src.length > 1) {
										msgRes = R.string.file_exist_replace;
									}
									String message = context
									.getString(msgRes, fsrc
											.getName());
									// When the dialog's checked result is set, no new dialog is
									// shown and the result flag stays true. The answer kept in
									// replace, isRename and destName from an earlier item is then
									// reused, because those locals live outside the loop.
									if (!log.getCheckedResult()) {
										log.comfirm(message, src.length,
												fnew);
										log.setdlgComfResult(false);
									}
									Log
											.d("wangna",
													"log.getdlgComfResult()"
															+ log
																	.getdlgComfResult());
									// Blocks the worker, polling every intevalOfReplace ms, until
									// the dialog records an answer. An interrupt only logs and
									// polling goes on.
									if (log.getdlgComfResult() == false) {
										// wait for the user's answer in the confirm dialog
										while (log.getdlgComfResult() == false) {
											Log.d("wangna",
													"copy file replace2");
											try {
												Thread
														.sleep(intevalOfReplace);
											} catch (InterruptedException e) {
												Log.e("wangna",
														"file system : "
																+ e.toString());
												e.printStackTrace();
											}
										}
										replace = log.getOk();
										isRename = log.getRenameStatus();
										destName = log.getRenameName();
										Log
												.d("wangna",
														"log.getOk()"
																+ log.getOk());
									} else {
										Log.e("wangna", "copy file replace3");
									}

									// Replace deletes nothing first. The deep copy writes over
									// existing files and merges into an existing folder.
									if (replace) {
										if (fnew.isDirectory()) {
											if (!fsrc.getAbsolutePath()
													.startsWith(
															fnew
																	.getAbsolutePath())) {
												Log
														.d(
																FilerActivity.getLineInfo(),
																"merage directory");
											}
										} else {
											Log.d(
															FilerActivity.getLineInfo(),
															"replace file");
										}
									} else {
										// Rename: the typed name is cleaned with
										// deleteDotAndSpaces and trimmed. If it is invalid or
										// already taken, the item is reported and skipped.
										if (isRename) {
											destName = Filer
													.deleteDotAndSpaces(destName)
													.trim();
											fnew = new File(fnew
													.getParentFile(), destName);
											boolean validFilename = Filer
													.isValidFilename(destName);
											if (!validFilename) {
												String msg2 = context
														.getString(
																R.string.filename_invalid,
																destName);
												log.setFailMessage(fsrc, msg2);
												currentFileSize += Filer.disk_usage(fsrc);
												continue;
											} else if (fnew.exists()) {
												String msg2 = context
														.getString(
																R.string.file_exists,
																destName);
												log.setFailMessage(fsrc, msg2);
												currentFileSize += Filer.disk_usage(fsrc);
												continue;
											}
										} else {
											// Skipping the last item finishes the progress display
											// right away. The item's size still counts toward the
											// bar.
											if (currentNum == totleFileNum) {
												log.progress_finish();
											}
											currentFileSize += Filer.disk_usage(fsrc);;
											continue;
										}
									}
								}

							}
							try {
								Log.e("src", "copy file src=" + fsrc.getPath());
								Log.e("new", "copy file new=" + fnew.getPath());
								 // Called with bRecord true, so only this top-level item goes into
								 // mFilesRealCpMov. Failures anywhere in its tree show up as
								 // copy_result false.
								 FileSystem.file_deepcopy(context, log, fsrc,
								 fnew,true);

								if (!copy_result) {
									// The full-storage message depends on where fnew lives: under
									// the SD path tag, or equal to it ignoring case, means SD
									// card, anything else means phone storage.
									if (fnew.getAbsolutePath().startsWith(
											StorageService.SD_PATH_TAG + "/") || fnew.getAbsolutePath().equalsIgnoreCase(StorageService.SD_PATH_TAG)) {
										msg = context
												.getString(R.string.sdcard_full);
									} else {
										msg = context.getString(R.string.phone_storage_full);
									}
									log.setFailMessage(fsrc, msg);
									// Reset so the next item starts with a clean result.
									copy_result = true;
								}
								// The destination is queued for the media index even after a
								// reported failure.
								batch.add(fnew);
							} catch (IOException e) {
								SdcardExcOp(context, log, fsrc, fnew);
							}
							// drop an incompletely copied file
							if (!fnew.isDirectory()) {
								// A plain destination file shorter than its source, for example
								// after a cancel in the middle of a file, is deleted. Folders are
								// not checked.
								if (fnew.length() < fsrc.length()) {
									fnew.delete();
									Log.e("lrm", "delete file " + fnew.getAbsolutePath());
								}
							}

						}
					}

					Log.d("FileSystem","copy end:"+(System.currentTimeMillis()-tmpTimeStamp));
					tmpTimeStamp=System.currentTimeMillis();
					// The batch is committed once, after all items, then progress is finished and
					// the wake lock released before waiting on the log.
					batch.commit();
					log.progress_finish();
					Log.d("FileSystem","media commit:"+(System.currentTimeMillis()-tmpTimeStamp));
					tmpTimeStamp=System.currentTimeMillis();
					if (copy_result == false) {
						copy_result = true;
					}
					if (mWakeLock != null) {
						Log.e("zy", "copy file release wakelock success 1");
						mWakeLock.release();
						mWakeLock = null;
					}
					Log.d("FileSystem","release mWakeLock:"+(System.currentTimeMillis()-tmpTimeStamp));
					tmpTimeStamp=System.currentTimeMillis();
					log.waitForIt();
					Log.d("FileSystem","waitForIt:"+(System.currentTimeMillis()-tmpTimeStamp));
					tmpTimeStamp=System.currentTimeMillis();
				}
			}
			final CopyThread thread = new CopyThread();
			// Cancelling frees the wake lock at once and stops the top-level loop. The interrupt
			// can also wake the worker from its sleep in the dialog wait.
			log.setCancelListener(new AlertLog.CancelListener() {
				@Override
				public void cancel() {
					if (mWakeLock != null) {
						Log.e("zy", "copy file release wakelock success 2");
						mWakeLock.release();
						mWakeLock = null;
					}
					thread.running = false;
					thread.interrupt();
				}
			});

			// Acquired on the calling thread before the worker starts, so the device stays awake
			// for the whole copy.
			mWakeLock = pm
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Filer");
			mWakeLock.acquire();
			Log.e("zy", "copy file apply wakelock success");
			thread.start();
		}
	}

	/**
	 * Recursive entry for folder children. bRecord is false so children are never recorded. An
	 * IOException from one child is logged, so its siblings are still copied, and the shared
	 * streams are closed afterwards.
	 */
	private static void file_deepcopy(Context context, AlertLog log, File src,
			File dest) {
		try {
			try {
				file_deepcopy(context, log, src, dest, false);
			} catch (IOException e) {
				Log.e(FilerActivity.getLineInfo(),
						"file system copy exception : " + e.toString());
			}
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	private static void file_deepcopy(Context context, AlertLog log, File src,
			File dest, boolean bRecord) throws IOException {
		// A cancelled operation returns before touching this entry or any of its children.
		if (log.isCancelled()) {
			return;
		}

		if (src.isDirectory()) {
			// A destination folder that already exists is merged into. It is neither created nor
			// recorded, and only its children are copied.
			if (!dest.exists()) {
				if (!Filer.canCopyToData(dest)) {
					copy_result = false;
					return;
				} else {
					// A failed mkdirs marks the copy as failed, but the children are still tried.
					if (!dest.mkdirs()) {
						copy_result = false;
					}
					String startTag = "";
					if (totleFileNum > 1) {
						startTag = "(" + currentNum + "/" + totleFileNum + ") ";
					}
					log.setDialogMessage(startTag + src.getName());
					if (bRecord) {
						// Add copy file to record list
						mFilesRealCpMov.add(src.getAbsolutePath());
					} else {
						Log.d("deep_copy", "not to record");
					}
				}
			}

			// list() can return null, for example for an unreadable folder; the loop then copies
			// nothing.
			String[] ls = src.list();
			for (int i = 0; ls != null && i < ls.length; i++) {
				file_deepcopy(context, log, new File(src, ls[i]), new File(
						dest, ls[i]));
			}
		} else {
			// A file is recorded only when file_copy reports success and this is a top-level call.
			if (file_copy(context, log, src, dest)) {
				if (bRecord) {
					// Add copy file to record list
					mFilesRealCpMov.add(src.getAbsolutePath());
				} else {
					Log.e("deep_copy", "not to record");
				}
			} else {
				Log.e("deep_copy", "file copy failed");
				copy_result = false;
			}
		}

	}

	/**
	 * Copies one file in 1 MiB chunks. It returns false when Filer.canCopyToData refuses, when a
	 * SecurityException stops the open, or when a write fails. A missing source is rethrown as
	 * FileNotFoundException, and read errors propagate.
	 */
	private static boolean file_copy(final Context context, AlertLog log, File src,
			final File dest) throws IOException {
		boolean ret = false;
		Log.e("copy_file", "copy file = " + src.getAbsolutePath() + " => "
				+ dest.getAbsolutePath());
		if (!Filer.canCopyToData(src, dest)) {
			return ret;
		}

		try
		{
			in=new FileInputStream(src);
		}
		catch(FileNotFoundException e)
		{
			Log.e("exception","FileNotFoundException");
			throw e;
		}
		catch (SecurityException e)
		{
			Log.e("exception", "SecurityException");
			return ret;
		}
		out=new FileOutputStream(dest);
		int red=0;
		// 1048576 bytes is 1 MiB, the same unit the progress bar uses.
		byte[] buf=new byte[1048576];
		
		boolean copyright=true;
		while(log.isCancelled()==false)
		{
			int len=in.read(buf);
			if(len<=0)
				break;
			red+=len;
			currentFileSize += len;
			// Progress is the cumulative byte count over all files in MiB. For example, 3.5 MiB
			// done shows 3.
			log.progress_update((int)(currentFileSize/1048576));
			try
			{
				out.write(buf, 0, len);			
			}
			catch(IOException e)
			{
				// A write error, for example on a full disk, stops this file and the partial
				// destination is deleted below.
				copyright=false;
				break;
			}
		}
		if(!copyright)
		{
			Log.e("copy_file", "copy file exception");
			dest.delete();
		}
		else
		{
			if(Filer.isCateResFile(dest.getName()))
			{
				// Category bookkeeping runs on the pool so the copy worker does not wait for the
				// database and broadcast.
				pool.execute(new Runnable(){

					@Override
					public void run() {
						CategoryScanService s = new CategoryScanService();
						s.insertRes(context, dest.getAbsolutePath(),Filer.getFileCatId(dest.getName()));
						Intent mIntent = new Intent("talletia.com.cn.filer.cateSizeChange");
						mIntent.putExtra("cate_id", Filer.getFileCatId(dest.getName()));
						// The size extra is the fixed value -2 rather than the file's length.
						mIntent.putExtra("cate_size", -2);
						context.sendBroadcast(mIntent);
					}
					
				});
			}
			ret=true;

		}
		in.close();
		out.close();
		if (currentNum == totleFileNum) {
		}

		return ret;
	}

	/**
	 * Recursive entry for folder children with bRecord false. An IOException is logged so the
	 * caller goes on.
	 */
	private static void file_deepmove(Context context, AlertLog log, File src,
			File dest) {
		try {
			file_deepmove(context, log, src, dest, false);
		} catch (IOException e) {
			Log.e("gzh", "file system move exception : " + e.toString());
		}
	}

	/**
	 * Moves a tree by copying with file_move. The source folder is removed only after all its
	 * children, since deleting a non-empty folder fails.
	 */
	private static void file_deepmove(Context context, AlertLog log, File src,
			File dest, boolean bRecord) throws IOException {
		if (log.isCancelled()) {
			return;
		}

		if (src.isDirectory()) {
			if (!dest.exists()) {
				if (!Filer.canCopyToData(dest)) {
					copy_result = false;
					return;
				} else {
					// A failed mkdirs marks the move as failed, but the children are still tried.
					if (!dest.mkdirs()) {
						copy_result = false;
					}
					// add multiple files prompt to dialog
					String msg = src.getName();
					if (totleFileNum > 1) {
						msg = "(" + currentNum + "/" + totleFileNum + ")"
								+ src.getName();
					}
					log.setDialogMessage(msg);
					if (bRecord) {
						// Add copy file to record list
						mFilesRealCpMov.add(src.getAbsolutePath());
					} else {
						Log.d("gzh", "not to record");
					}
				}
			}
			String[] ls = src.list();
			for (int i = 0; ls != null && i < ls.length; i++) {
				file_deepmove(context, log, new File(src, ls[i]), new File(
						dest, ls[i]));
			}
			// This delete succeeds only if every child was removed.
			src.delete();
		} else {
			if (file_move(context, log, src, dest)) {
				if (bRecord) {
					// Add move file to record list
					mFilesRealCpMov.add(src.getAbsolutePath());
				} else {
					Log.d("gzh", "not to record");
				}
				// The source file is deleted only after file_move succeeded.
				src.delete();
			} else {
				Log.e("gzh", "file move failed");
				copy_result = false;
			}
		}

	}
	
	// moves a single file by copying its content
	private static boolean file_move(Context context, AlertLog log, File src,
			File dest) throws IOException {
		// Copies one file and returns true when every write succeeded. Deleting the source is left
		// to the caller.
		boolean ret = false;
		Log.e("gzh", "move file = " + src + " => " + dest.getAbsolutePath());

		if (!Filer.canCopyToData(src, dest)) {
			return false;
		}
		try {
			in = new FileInputStream(src);
		} catch (FileNotFoundException e) {
			Log.e("gzh", "FileNotFoundException");
		} catch (SecurityException e) {
			Log.e("gzh", "SecurityException");
		}
		in = new FileInputStream(src);
		out = new FileOutputStream(dest);
		int red = 0;
		byte[] buf = new byte[1048576];
		boolean copyright = true;
		int i = 0;
		String msg;
		if (totleFileNum > 1) {
			msg = "(" + currentNum + "/" + totleFileNum + ")" + src.getName();
		} else {
			msg = src.getName();
		}
		log.setDialogMessage(msg);
		// Restarts the progress display for this single file, with the file length as its total.
		log.progress_start(context.getString(R.string.move_here), msg, src
				.length());
		while (log.isCancelled() == false) {
			int len = in.read(buf);
			if (len <= 0)
				break;
			red += len;
			try {
				out.write(buf, 0, len);
			} catch (IOException e) {
				Log.e("gzh", e.toString());
				copyright = false;
				break;
			}
			i++;
			// Progress is refreshed every 200 reads with bytes read from this file in MiB. For
			// example, 200 full 1 MiB reads shows 200.
			if (i % 200 == 0) {
				log.progress_update(red / 1048576);
			}
		}
		if (!copyright) {
			dest.delete();
		} else {
			ret = true;
		}
		in.close();
		out.close();

		// Finishes the progress display when the last top-level item has been handled.
		if (currentNum == totleFileNum) {
			log.progress_finish();
		}
		return ret;
	}

	// moves by rename on the same storage, otherwise by copy and delete
	public static void move(final Context context, final AlertLog log,
			final String[] src, final File dest) {
		// Shared state is reset on the calling thread. isMove is raised before the destination
		// check.
		totleFileSize = 0;
		currentFileSize = 0;
		Log.e(FilerActivity.getLineInfo(), "move start");
		totleFileNum = src.length;
		isMove = true;
		initFilesRealCpMov();
		// With no valid destination folder, no worker starts.
		if (!dest.exists() || !dest.isDirectory()) {
			return;
		}

		pm = (PowerManager) context.getSystemService(context.POWER_SERVICE);

		Thread thread = new Thread() {
			@Override
			public void run() {
				Filer.MediaProviderBatch batch = new Filer.MediaProviderBatch(
						context);
				String msg = "";
				boolean replace = false;
				boolean isRename = false;
				String destName = "";
				log.setdlgComfResult(false);
				int i = 0;
				// No running flag here. Only log.isCancelled() ends the item loop early.
				for (i = 0; i < src.length; i++) {
					totleFileSize += Filer.disk_usage(new File(src[i]));
				}
				log.progress_start(context.getString(R.string.move_here), msg,
						totleFileSize);
				for (i = 0; i < src.length; i++) {
					currentNum = i + 1;
					if (log.isCancelled()) {
						break;
					}
					File fsrc = new File(src[i]);
					Log.e("src", "file move src name = " + fsrc.getAbsolutePath());
					Log.e("dest", "file move dest name = " + dest.getAbsolutePath());
					String currentMsgStr;
					if (totleFileNum > 1) {
						currentMsgStr = "(" + currentNum + "/" + totleFileNum + ")"
								+ fsrc.getName();
					} else {
						currentMsgStr = fsrc.getName();
					}
					log.progress_update_msg(currentMsgStr);
					// Same self-nesting check as in copy: the destination equal to the source or
					// inside it, as a path followed by '/', is refused.
					if (dest.getAbsolutePath().startsWith(
							fsrc.getAbsolutePath())) {
						if (dest.getAbsolutePath().equals(
								fsrc.getAbsolutePath())) { // move dir to
															// itself
							msg = context.getString(
									R.string.folder_to_itself, fsrc
											.getName());
							log.setFailMessage(fsrc, msg);
							currentFileSize += Filer.disk_usage(fsrc);
							continue;
						} else {
							// move to subfolder within dir
							if (dest.getAbsolutePath().charAt(
									fsrc.getAbsolutePath().length()) == '/') {
								msg = context.getString(
										R.string.folder_to_itself, fsrc
												.getName());
								log.setFailMessage(fsrc, msg);
								currentFileSize += Filer.disk_usage(fsrc);
								continue;
							}
						}
					}
					if (!fsrc.exists()) {
						msg = context.getString(
								R.string.file_not_found, fsrc.getName());
						log.setFailMessage(fsrc, msg);
					} else {
						File fnew = new File(dest, fsrc.getName());
						if (fnew.exists()) {
							// Moving an item onto itself is reported as a failure rather than
							// renamed.
							if (fnew.getPath().equals(fsrc.getPath())) {
								if (fsrc.isDirectory()) {
									msg = context
											.getString(R.string.source_folder_same_dest);
								} else {
									msg = context
											.getString(R.string.source_file_same_dest);
								}
								log.setFailMessage(fnew, msg);
								currentFileSize += Filer.disk_usage(fsrc);
								continue;
							} else {
								int msgRes = R.string.file_exist;
								if(src.length > 1) {
									msgRes = R.string.file_exist_replace;
								}
								String message = context.getString(msgRes, fsrc
										.getName());

								if (!log.getCheckedResult()) {
									log.comfirm(message, src.length, fnew);
									log.setdlgComfResult(false);

								}
								if (log.getdlgComfResult() == false) {
									// wait for the user's answer in the confirm dialog
									while (log.getdlgComfResult() == false) {
										try {
											Thread.sleep(intevalOfReplace);
										} catch (InterruptedException e) {
											Log.e("wangna",
													"file system : "
															+ e.toString());
											e.printStackTrace();
										}
									}
									replace = log.getOk();
									isRename = log.getRenameStatus();
									destName = log.getRenameName();
									Log.d("wangna", "log.getOk()" + log.getOk());
								} else {
									Log.e("wangna", "copy file replace3");
								}

								if (replace) {
									// Replacing a folder deletes the existing destination tree
									// first, without recording its removal, unless the source lies
									// inside it. An existing file is left in place for the rename
									// or copy to take over.
									if (fnew.isDirectory()) {
										if (!fsrc.getAbsolutePath()
												.startsWith(
														fnew
																.getAbsolutePath())) {
											Log.e(FilerActivity.getLineInfo(), "move dir replace");
											file_deepdelete(context, log, fnew, false, null);
										}
									} else {
										Log.e(FilerActivity.getLineInfo(), "move file replace");
									}
								} else {
									if (isRename) {
										destName = Filer
												.deleteDotAndSpaces(destName)
												.trim();
										fnew = new File(fnew.getParentFile(),
												destName);
										boolean validFilename = Filer
												.isValidFilename(destName);
										if (!validFilename) {
											String msg2 = context
													.getString(
															R.string.filename_invalid,
															destName);
											log.setFailMessage(fsrc, msg2);
											currentFileSize += Filer.disk_usage(fsrc);
											continue;
										} else if (fnew.exists()) {
											String msg2 = context.getString(
													R.string.file_exists,
													destName);
											log.setFailMessage(fsrc, msg2);
											currentFileSize += Filer.disk_usage(fsrc);
											continue;
										}

									} else {
										// A skipped item is not added to currentFileSize here,
										// unlike the other skips.
										if (currentNum == totleFileNum) {
											log.progress_finish();
										}
										continue;
									}
								}
							}
						}

						String tmpSrc = fsrc.getAbsolutePath();
						msg = fsrc.getName();
						if (totleFileNum > 1) {
							// add multiple files prompt
							msg = "(" + currentNum + "/" + totleFileNum + ") "
									+ msg;
						}
						log.setDialogMessage(msg);

						// When the batch reports that media entries cannot be removed, the failure
						// is shown and all remaining items are abandoned.
						if (batch.canNotDelMediaFile()) {
							Log.i("qh", "move fail : !canNotDelMediaFile");
							log.setFailMessage(fsrc, context
									.getString(R.string.phone_storage_full_op_fail));
							break;
						}
						// Defaults to a rename; the conditions below switch to copy and delete.
						// For example, a source under UDISK_PATH_TAG moved to a destination
						// outside it gives a mismatch and is copied.
						boolean isInSamedisk = true;
						try {
							// Moving SD to phone, phone to SD, or between UDISK and other storage goes
							// through copy and delete. Every other pair is tried as a rename.
							if ((StorageService.SD_PATH_TAG != null && src[i].startsWith(StorageService.SD_PATH_TAG) && dest.getAbsolutePath()
									.startsWith(StorageService.PHONE_PATH_TAG))
									|| (StorageService.SD_PATH_TAG != null && src[i]
											.startsWith(StorageService.PHONE_PATH_TAG) && dest
											.getAbsolutePath().startsWith(StorageService.SD_PATH_TAG))
									|| (src[i].startsWith(StorageService.UDISK_PATH_TAG) != dest
											.getAbsolutePath().startsWith(StorageService.UDISK_PATH_TAG))) {
								Log.e("lrm", "rootSdcardPath = " + StorageService.SD_PATH_TAG);
								Log.e("lrm", "rootUsbPath = " + StorageService.PHONE_PATH_TAG);
								isInSamedisk = false;
							}
							if (isInSamedisk) {
								// After a rename, the old path is removed from the media batch and
								// the new one is added after the try block. The category entry is
								// re-pointed on the pool.
								if (fsrc.renameTo(fnew)) {
									batch.remove(new File(tmpSrc));
									Log.e("zy_move", "move success 0");
									mFilesRealCpMov.add(tmpSrc);
									final String newFileName = fnew.getName();
									final String oldFilePath = fsrc.getAbsolutePath();
									final String newFilePath = fnew.getAbsolutePath();
									pool.execute(new Runnable() {
									
										@Override
										public void run() {
											if (Filer.isCateResFile(newFileName)) {
												CategoryScanService s = new CategoryScanService();
												s.renameRes(context, newFilePath, oldFilePath);
											}
										}
									
									});
								} else {
									// If the rename fails, whatever is at the destination is
									// deleted without reporting and the rename is tried once more.
									// A second failure is reported for the item.
									file_deepdelete(context, log, fnew,
											false, null);
									if (fsrc.renameTo(fnew)) {
										batch.remove(new File(tmpSrc));
										Log.e("zy_move", "again move success 1");
										mFilesRealCpMov.add(tmpSrc);
									} else {
										Log.e("zy_move", "again move failed 1");
										sendFailedMessage(context, log, fsrc);
									}
								}
								// The size is read from the new location because the source path
								// no longer exists after a rename.
								currentFileSize += Filer.disk_usage(fnew);
								log.progress_update((int) (currentFileSize / 1048576));
								if (currentNum == totleFileNum) {
									log.progress_finish();
								}
							} else {
								// Across storages: copy the whole tree with recording on, then
								// delete the source only if the copy fully succeeded.
								file_deepcopy(context, log, fsrc, fnew, true);
								if (!copy_result) {
									Log.e("lrm", "no success");
									// A cancelled move is not reported as a full-storage error.
									// copy_result is still reset for the next item.
									if (!log.isCancelled()) {
										Log.e("lrm", "sdcard_full");
										if (fnew.getAbsolutePath().startsWith(
												StorageService.SD_PATH_TAG + "/") || fnew.getAbsolutePath().equalsIgnoreCase(StorageService.SD_PATH_TAG)) {
											msg = context
													.getString(R.string.sdcard_full);
										} else {
											msg = context
													.getString(R.string.phone_storage_full);
										}
										log.setFailMessage(fsrc, msg);
									}
									copy_result = true;
								} else {
									// delete source file after a successful copy
									file_deepdelete(context, log, fsrc, null);
									// delete_log stays true unless deletion of the source saw a
									// cancel. A cancel leaves the copy unrecorded and removes the
									// new entry instead, which File.delete can do only for a file
									// or an empty folder.
									if (delete_log) {
										batch.remove(fsrc);
										mFilesRealCpMov.add(tmpSrc);
									} else // clear the delete_log for next copy.
									{
										fnew.delete();
										delete_log = true;
									}
								}

							}
						} catch (Exception e) {
							// Any exception reports this item and skips adding its destination to
							// the media batch.
							Log.e(FilerActivity.getLineInfo(), "file system move exception: " + e.toString());
							sendFailedMessage(context, log, fsrc);
							continue;
						}

						batch.add(fnew);
					}
				}
				// Commit, finish, wake lock release and waitForIt run in the same order as in
				// copy. isMove is reset only after waitForIt returns.
				batch.commit();
				log.progress_finish();
				if (copy_result == false) {
					copy_result = true;
				}
				if (mWakeLock != null) {
					Log.e("zy", "move file release wakelock success");
					mWakeLock.release();
					mWakeLock = null;
				}
				log.waitForIt();
				FileSystem.isMove = false;
			}
		};
		// Acquired on the calling thread before the worker starts.
		mWakeLock = pm
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Filer");
		mWakeLock.acquire();
		Log.e("zy", "move file apply wakelock success");
		thread.start();
		Log.d("move_file", "move file end");
	}

	public static void moveByCopy(Context context, AlertLog log, String[] src, File dest) {
	}

	/**
	 * Deletes each path in src on a worker. recursive selects deleting whole trees over refusing
	 * non-empty folders. Only the item counter is reset here, not the byte counters.
	 */
	public static void delete(final Context context, final AlertLog log,
			final String[] src, final boolean recursive) {
		Log.e("delete_file", "delete start");
		totleFileNum = src.length;
		
		pm = (PowerManager) context.getSystemService(context.POWER_SERVICE);
		Thread thread = new Thread() {
			@Override
			public void run() {
				Filer.MediaProviderBatch batch = new Filer.MediaProviderBatch(
						context);
				// Each item either fails with a message or is deleted. delete_result is checked
				// and reset after every item.
				for (int i = 0; i < src.length; i++) {
					currentNum = i + 1;
					if (log.isCancelled()) {
						Log.d("zx", "delete process cancelled");
						break;
					}
					File fsrc = new File(src[i]);
					Log.e("delete_file", "delete name = " + fsrc.getAbsolutePath());
					String startTag = "";
					if(totleFileNum > 1) {
						startTag = "(" + currentNum + "/" + totleFileNum + ")";
					}
					log.setDialogMessage(startTag + fsrc.getName());
					if (!fsrc.exists()) {
						String msg = context.getString(
								R.string.file_not_found, fsrc.getName());
						log.setFailMessage(fsrc, msg);

					} else {
						if (recursive) {
							// This check runs before the tree delete. A true result abandons all
							// remaining items.
							if (batch.canNotDelMediaFile()) {
								Log.i("qh", "delete fail : !canNotDelMediaFile");
								log.setFailMessage(fsrc, context
										.getString(R.string.phone_storage_full_op_fail));
								break;
							}
							try {
								// Uses the shared batch, so removals are committed once after the
								// loop.
								file_deepdelete(context, log, fsrc, batch);
							} catch (Exception e) {
								Log.e("delete_file",
										"Error Filer initialfilesList ");
								String msg = context
										.getString(
												R.string.deleting_fail,
												fsrc.getName());
								log.setFailMessage(fsrc, msg);
							}
						} else if (fsrc.isDirectory() && fsrc.list().length > 0) {
							String msg = context.getString(
									R.string.directory_not_empty, fsrc
											.getName());
							log.setFailMessage(fsrc, msg);
						} else {
							try {
								// The media entry is queued before the delete is tried, and the
								// batch is checked right after queuing.
								batch.remove(fsrc);
								if (batch.canNotDelMediaFile()) {
									Log.i("qh", "delete fail : !canNotDelMediaFile");
									log.setFailMessage(fsrc, context
											.getString(R.string.phone_storage_full_op_fail));
									break;
								}
								// file_delete is called without a batch, so it builds and commits
								// its own batch for this one file.
								file_delete(context, log, fsrc);
							} catch (Exception e) {
								Log.e("delete_file",
										"Error Filer batch.remove(fsrc) ");
								String msg = context
										.getString(
												R.string.deleting_fail,
												fsrc.getName());
								log.setFailMessage(fsrc, msg);
							}
						}
						// delete_result is cleared by file_delete when a logged delete fails
						// anywhere in the item's tree.
						if (!delete_result) {
							Log.e("zx", "delete fail");
							String msg = context.getString(
									R.string.file_no_deleted, fsrc.getName());
							log.setFailMessage(fsrc, msg);
							delete_result = true;
						}
					}

				}
				try {
					// The commit happens only when UIConfig.isResLoaded is true.
					if (UIConfig.isResLoaded) {
						batch.commit();
					}
				} catch (Exception e) {
					Log.e("delete_file", "Error Filer initialfilesList ");
					// A commit failure is shown as a toast posted to the main looper, since this
					// runs on the worker thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context,context.getString(R.string.deleting_fail), Toast.LENGTH_LONG).show();
						}
					});
				}
				if (mWakeLock != null) {
					Log.e("zy", "delete file release wakelock success");
					mWakeLock.release();
					mWakeLock = null;
				}
				// Waits on the log once the wake lock is released, as copy and move do.
				log.waitForIt();
			}
		};
		mWakeLock = pm
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Filer");
		mWakeLock.acquire();
		Log.e("zy", "delete file apply wakelock success");
		thread.start();
	}

	/**
	 * Deletes a tree with logging on. When this item is the last top-level one, a broadcast asks
	 * for the category counts to be queried again.
	 */
	private static void file_deepdelete(Context context, AlertLog log,
			File src, Filer.MediaProviderBatch batch) {
		file_deepdelete(context, log, src, true, batch);
		if(currentNum == totleFileNum)
		{
			Intent mIntent = new Intent("talletia.com.cn.filer.resCateQuery");
			context.sendBroadcast(mIntent);// ask for the category counts to be queried again
		}
	}

	/**
	 * Deletes one entry with logging on and no batch, so it commits a batch of its own.
	 */
	private static void file_delete(Context context, AlertLog log, File src) {
		file_delete(context, log, src, true, null);
	}

	/**
	 * A cancel clears delete_log and deletes nothing. Otherwise children go first, because
	 * File.delete removes a folder only when it is empty, and the entry itself last.
	 */
	private static void file_deepdelete(Context context, AlertLog log,
			File src, boolean showLog, Filer.MediaProviderBatch batch) {
		if (log.isCancelled()) {
			Log.d("delete_file", "deep delete file process cancel");
			delete_log = false;
		} else {
			Log.d(FilerActivity.getLineInfo(), "deep delete");
			if (src.isDirectory()) {
				String[] ls = src.list();
				for (int i = 0; ls != null && i < ls.length; i++) {
					// A failure in one child is caught and shown, so its siblings are still
					// deleted.
					try {
						file_deepdelete(context, log, new File(src, ls[i]),
								showLog, batch);
					} catch (Exception e) {
						Log.e("delete_file", "Error Filer file_deepdelete");
						Toast.makeText(context, context.getString(R.string.phone_storage_full_op_fail), Toast.LENGTH_LONG).show();
					}

				}
			}

			file_delete(context, log, src, showLog, batch);
		}
	}

	/**
	 * Deletes a single entry. When batch is null, a temporary batch is built and committed right
	 * after this file. On success, the category entry is dropped on the pool and the media entry
	 * is queued when showLog is set. On failure, delete_result is cleared only when showLog is
	 * set.
	 */
	private static void file_delete(final Context context, AlertLog log, final File src,
			boolean showLog, Filer.MediaProviderBatch batch)
	{
		Filer.MediaProviderBatch tmpBatch = null;
		if (batch == null) {
			tmpBatch = new Filer.MediaProviderBatch(context);
		}
		if (log.isCancelled()) {
			Log.d("zx", "delete file process canceled");
		} else {
			Log.d("delete_file", "file delete");
			System.gc();
			
			if(!src.exists()){
				Log.e("zx", src.getAbsolutePath()+ ": delete file not exist");
			}
			
			if (src.delete()) {
				if (Filer.isCateResFile(src.getName())) {
					pool.execute(new Runnable() {

						@Override
						public void run() {
							// isResLoaded is read when the pool task runs, not when the file was
							// deleted.
							if (UIConfig.isResLoaded) {
								CategoryScanService s = new CategoryScanService();
								s.deleteRes(context, src.getAbsolutePath());
							}

						}

					});
				}

				if (showLog) {
					if (!isMove) {
					}
					if (batch == null) {
						tmpBatch.remove(src);
					} else {
						batch.remove(src);
					}
				}
			} else {
				// The log records read and write permission to help tell why the delete failed.
				Log.e("delete_file", "delete wrong, file can read = " + src.canRead() + ", file can write = "+src.canWrite());
				if (showLog)
					delete_result = false;
			}
			// Only the temporary batch is committed here. A caller-supplied batch is left for its
			// owner to commit.
			if (batch == null) {
				tmpBatch.commit();
			}

		}
	}

	/**
	 * Shows a confirm dialog. OK starts delete with a new AlertLog whose done callback dismisses
	 * the dialog and calls mDeleteListener without a null check, so setDeleteDoneListener must
	 * have been called first.
	 */
	public static void deleteFileDialog(final Context context, String message, final String[] src, final boolean recursive) {
		new AlertDialog.Builder(context).setTitle(R.string.dialog_delete_buffer_title).setMessage(message)
				.setIcon(UIConfig.getIcon(R.drawable.ic_menu_delete_holo_light, context)).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i("Filer", "dialog delete clicked negative button");
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						Log.i("Filer", "context delete onClick");
						final DialogInterface dia = dialog;
						AlertLog log = new AlertLog(context, R.string.deleting_fail, R.string.delete_title, R.drawable.ic_menu_delete_holo_light);
						log.setDoneListener(new AlertLog.DoneListener() {

							@Override
							public void done() {
								dia.dismiss();
								mDeleteListener.OnDeleteDone();
							}
						});
						delete(context, log, src, recursive);
					}
				}).show();
	}

	/**
	 * Holds a single listener; each call replaces the previous one.
	 */
	public static void setDeleteDoneListener(OnDeleteListener listener) {
		mDeleteListener = listener;
	}
}
