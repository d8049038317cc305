/*
 * Extraction runs in a fixed order: sizes are totalled before progress_start, then the folder and
 * free space are checked, then entries are written. mCurrentSize and mOverwrite carry state from
 * one entry to the next. The finally block always calls progress_finish and closes the zip before
 * the thread reaches waitForIt.
 */
package zte.com.cn.filer.utils;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import zte.com.cn.filer.AlertLog;
import zte.com.cn.filer.Filer;
import zte.com.cn.filer.R;

/**
 * Extracts a zip archive into a folder on a worker thread, started by the constructor, and reports
 * through the AlertLog like ZipCompress: progress in MiB, one overwrite question at the first
 * entry that exists (its answer holds for the rest; cancel stops), failures, and waitForIt at the
 * end, which calls the log's done listener.
 */
public class UnZip {
	private static final String TAG = "UnZip";
	private static final int ANSWER_POLL_MS = 500;

	private final Activity mContext;
	private final AlertLog log;
	private final String mSrc;
	private final File mDest;
	private long mCurrentSize = 0;
	private Boolean mOverwrite = null;

	public UnZip(Activity context, AlertLog log, String src, String destDir) {
		this.mContext = context;
		this.log = log;
		this.mSrc = src;
		this.mDest = new File(destDir);
		new Thread(TAG) {
			@Override
			public void run() {
				unzip();
				log.waitForIt();
			}
		}.start();
	}

	private void unzip() {
		ZipFile zip = null;
		try {
			zip = new ZipFile(mSrc);
			long total = 0;
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				long size = e.nextElement().getSize();
				// getSize gives -1 when the size is unknown, so such entries add nothing to the
				// total.
				total += size > 0 ? size : 0;
			}
			String name = new File(mSrc).getName();
			log.progress_start(mContext.getString(R.string.extract_title), name, total);
			if (!mDest.isDirectory() && !mDest.mkdirs()) {
				log.setFailMessage(mDest, mContext.getString(R.string.extract_failed));
				return;
			}
			if (!Filer.canCopyToData(new File(mSrc), mDest)) {
				log.setFailMessage(new File(mSrc), mContext.getString(R.string.memory_full));
				return;
			}
			// The trailing separator stops a sibling such as /sdcard/outX from matching
			// /sdcard/out/. An entry named ../x resolves to /sdcard/x/, fails the check on the
			// next lines, and is reported and skipped.
			String destRoot = mDest.getCanonicalPath() + File.separator;
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				if (log.isCancelled()) {
					break;
				}
				ZipEntry entry = e.nextElement();
				File out = new File(mDest, entry.getName());
				if (!(out.getCanonicalPath() + File.separator).startsWith(destRoot)) {
					log.setFailMessage(out, mContext.getString(R.string.extract_failed));
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// A refused or cancelled overwrite ends the whole extraction, not only this entry.
				if (out.exists() && !overwrite(out)) {
					break;
				}
				log.progress_update_msg(entry.getName());
				extract(zip, entry, out);
			}
		} catch (IOException e) {
			Log.d(TAG, "extract failed: " + mSrc + " " + e);
			log.setFailMessage(new File(mSrc), mContext.getString(R.string.extract_failed));
		} finally {
			log.progress_finish();
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					Log.d(TAG, "close: " + e);
				}
			}
		}
	}

	/** Asks once whether existing files are overwritten; false when the user cancels. */
	private boolean overwrite(File out) {
		if (mOverwrite == null) {
			// The answered flag is reset first so that the poll waits for this question's answer
			// and not an earlier one.
			log.setdlgComfResult(false);
			log.extractComfirm(mContext.getString(R.string.file_exist_replace, out.getName()));
			while (!log.getdlgComfResult()) {
				try {
					// The dialog is polled every 500 ms; an interrupt counts as a refusal.
					Thread.sleep(ANSWER_POLL_MS);
				} catch (InterruptedException e) {
					return false;
				}
			}
			// The first answer is kept and reused for every later existing file.
			mOverwrite = log.getOk();
		}
		return mOverwrite && !log.isCancelled();
	}

	private void extract(ZipFile zip, ZipEntry entry, File out) throws IOException {
		File parent = out.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		InputStream in = zip.getInputStream(entry);
		OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
		try {
			byte[] buf = new byte[64 * 1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				if (log.isCancelled()) {
					break;
				}
				os.write(buf, 0, n);
				mCurrentSize += n;
				// mCurrentSize accumulates across all entries, so progress is in whole MiB of the
				// archive, e.g. 3,500,000 bytes written gives 3.
				log.progress_update((int) (mCurrentSize / (1024 * 1024)));
			}
		} finally {
			os.close();
			in.close();
		}
		if (log.isCancelled()) {
			// On cancel the partly written file is removed.
			out.delete();
		}
	}
}
