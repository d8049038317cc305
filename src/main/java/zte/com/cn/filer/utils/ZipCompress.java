/*
 * Packs a list of files and directories into one zip file at a destination path on a background
 * thread. compress first asks Filer.canCompress whether the destination has room and how many
 * bytes are involved. If there is no room, it shows a storage-full toast; otherwise it starts a
 * thread that drives AlertLog's progress dialog and builds a buffered, Adler32-checked
 * ZipOutputStream. The thread then walks each source recursively through zip and fileZip, with
 * entry names taken relative to each source's parent folder. Dot-named entries are skipped unless
 * FilerActivity.showDot is set. The outcome goes back as a toast through a Handler, and
 * cancellation through the log is checked per source, per directory child and per read chunk.
 */
package zte.com.cn.filer.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import zte.com.cn.filer.AlertLog;
import zte.com.cn.filer.Filer;
import zte.com.cn.filer.FilerActivity;
import zte.com.cn.filer.R;
import zte.com.cn.filer.service.StorageService;

/**
 * Each instance carries the running totals and output stream of one compression job.
 */
public class ZipCompress {// 实现文件批量压缩

	private static final String TAG = "ZipCompress";
	private AlertLog log;
	private Context mContext;
	private ArrayList<String> filePathList;
	private String root;
	private String dest;
	private ZipOutputStream out = null;
	/**
	 * Overall outcome written by the worker thread and read when deciding which result message to
	 * send.
	 */
	boolean zip_result = true;
	long totleSize = 0;
	/**
	 * Bytes read so far, summed over all files of the job; it drives progress updates.
	 */
	long currentSize = 0;
	private static final int MSG_COMP_SUCCESS = 769;
	private static final int MSG_COMP_FAIAL = 770;

	/**
	 * The path list is copied, so later changes to the caller's list do not affect this job.
	 */
	public ZipCompress(AlertLog _log, List<String> _filePathList, String _dest,
			String _root, Context context) {
		this.log = _log;
		this.filePathList = new ArrayList<String>();
		this.filePathList.addAll(_filePathList);
		this.dest = _dest;
		this.root = _root;
		this.mContext = context;
	}

	public void compress() {
		final Bundle data = Filer.canCompress(filePathList, dest);
		// A no-argument Handler binds to the calling thread's Looper, so compress must run on a
		// thread that has one, normally the UI thread, where the toasts then appear.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_COMP_SUCCESS:
					Toast.makeText(mContext, R.string.compress_success,
							Toast.LENGTH_LONG).show();
					break;
				case MSG_COMP_FAIAL:
					Toast.makeText(mContext, R.string.compress_fail,
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		// When the space check fails, the disk name defaults to the SD card description and
		// changes to the phone description only for destinations under the phone path prefix.
		if (!data.getBoolean("can_compress", false)) {
			String diskName = "";
			diskName = mContext.getString(R.string.sdcard_desc);
			if (dest.startsWith(StorageService.SD_PATH_TAG)) {
				diskName = mContext.getString(R.string.sdcard_desc);
			} else if (dest.startsWith(StorageService.PHONE_PATH_TAG)) {
				diskName = mContext.getString(R.string.phone_desc);
			}

			Toast.makeText(mContext,
					mContext.getString(R.string.storage_full, diskName),
					Toast.LENGTH_LONG).show();
		} else {

			new Thread() {

				@Override
				public void run() {
					// The total from canCompress sets the progress maximum before any bytes are
					// read.
					totleSize = data.getLong("totle_size", 0);
					String title = mContext.getString(R.string.compress_title);
					String msg = mContext.getString(R.string.compress_file);
					log.setDialogMessage(msg);
					log.progress_start(title, msg, totleSize);

					try {
						FileOutputStream dest_stream = new FileOutputStream(dest);
						BufferedOutputStream buffer = new BufferedOutputStream(
								dest_stream);
						// The chain runs zip stream → Adler32 checksum → buffer → file; closing
						// the outer stream finishes the archive and closes the file.
						CheckedOutputStream checkedoustream = new CheckedOutputStream(
								buffer, new Adler32());
						out = new ZipOutputStream(checkedoustream);

						try {
							zip_result = zip(filePathList, out,
									root);
						} catch (Exception e1) {
							zip_result = false;
							Log.e(TAG, e1.getMessage(), e1);
						} finally {
							// Closing happens even after a zip failure; an error while finishing
							// the archive also turns the result into failure.
							try {
								out.close();
							} catch (IOException e) {
								zip_result = false;
								e.printStackTrace();
							}
							if (zip_result) {
								handler.sendEmptyMessage(MSG_COMP_SUCCESS);
							} else {
								handler.sendEmptyMessage(MSG_COMP_FAIAL);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(MSG_COMP_FAIAL);
						log.progress_finish();
					}
					log.waitForIt();
				}

			}.start();
		}
	}

	private void calFileSize(File file) {

		if(FilerActivity.showDot ||(!file.getName().startsWith(".")))
		{
		if (file.isFile()) {
			totleSize = totleSize + file.length();
		} else if (file.isDirectory()) {
			File[] fileLit = file.listFiles();
			for (File ff : fileLit) {
				calFileSize(ff);
			}
		}
		}
	}

	/**
	 * @param sourceFileList
	 *            需要压缩的文件列表
	 * @param out
	 *            压缩输出流
	 * @return 全部压缩成功时为 true
	 */
	@SuppressWarnings("resource")
	private boolean zip(List<String> sourceFileList, ZipOutputStream out,
			String targetFolder) {
		// A failing source does not stop the loop; later sources are still added, and only
		// cancellation breaks out.
		boolean zip_result = true;
		for (String file : sourceFileList) {
			if (log.isCancelled()) {
				zip_result = false;
				break;
			}
			File tmpFile = new File(file);
			if (FilerActivity.showDot ||
					!tmpFile.getName().startsWith(".")) {

				// Using the source's parent as base keeps the source's own name in entry paths:
				// directory /sdcard/docs/pics with base /sdcard/docs yields "/pics/" and
				// "/pics/x.jpg".
				String parent = new File(file).getParent();
				boolean tmpbool = fileZip(new File(file), out, parent);
				if (!tmpbool) {
					zip_result = false;
				}
			}
		}
		log.progress_finish();
		return zip_result;
	}

	/**
	 * Returns true when the entry and everything below it were written; paths that are neither
	 * file nor directory return false.
	 */
	private boolean fileZip(File sourceFile, ZipOutputStream out, String base) {
		boolean tmpbool = false;
		// A skipped hidden entry counts as success, so hiding dot files never fails the archive.
		if (!FilerActivity.showDot && sourceFile.getName().startsWith(".")) {
			tmpbool = true;
		} else {
			try {
				if (sourceFile.isFile()) {
					out.putNextEntry(new ZipEntry(getRelPath(sourceFile
							.getAbsolutePath(), base)));
					BufferedInputStream fi = new BufferedInputStream(
							new FileInputStream(sourceFile));
					int chunk = -1;
					// Data is copied in 1 MiB chunks and flushed after each write.
					byte data[] = new byte[1024 * 1024];
					try {
						while ((chunk = fi.read(data)) != -1) {
							if (log.isCancelled()) {
								break;
							}
							currentSize += chunk;
							// Progress is reported in whole mebibytes of the cumulative count:
							// after 3,500,000 bytes it reports 3.
							log.progress_update((int) (currentSize / (1024 * 1024)));
							out.write(data, 0, chunk);
							out.flush();
						}
						// A cancel breaks out before end of stream, leaving chunk positive, so the
						// file is reported as failed.
						tmpbool = chunk == -1;
					} finally {
						fi.close();
					}
				} else if (sourceFile.isDirectory()) {
					File[] files = sourceFile.listFiles();
					// listFiles returns null when the directory cannot be read; throwing here
					// routes that into the catch, which logs it and returns false.
					if (files == null) {
						throw new IOException("Cannot list " + sourceFile.getAbsolutePath());
					}
					// The trailing separator marks the entry as a directory in the archive, so
					// empty folders are kept.
					out.putNextEntry(new ZipEntry(getRelPath(
							sourceFile.getAbsolutePath(), base)
							+ File.separator));
					tmpbool = true;
					for (File f : files) {
						if (log.isCancelled()) {
							break;
						}
						// Children use the same base as their top-level source, so nested entries
						// keep the full path below that source's parent.
						if (!fileZip(f, out, base)) {
							tmpbool = false;
						}
					}
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
				tmpbool = false;
			}
		}
		return tmpbool;
	}

	/**
	 * Assumes filePath starts with base and strips that prefix. For example,
	 * "/sdcard/docs/a.txt" with base "/sdcard/docs" gives "/a.txt".
	 */
	private String getRelPath(String filePath, String base) {
		return filePath.substring(base.length());
	}
}
