package zte.com.cn.filer.utils;

import android.content.Context;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;

public class UnZipUtils {
	/**
	 * 2 MiB (2097152 bytes) read buffer, allocated once per extraction task.
	 */
	private static int CACHE_SIZE = 1024 * 1024 * 2;
	private BaseActivity mBaseActivity ;
	private FilePreViewActivity mFilePreViewActivity;
	private PowerManager mPm;
	private PowerManager.WakeLock mWakeLock;
	private ExecutorService pool;
	private boolean mIsBreak = false;
	boolean mThisOverWrite = false;
	boolean mAllOverWrite = false;
	boolean mThisRename = false;
	boolean mAllRename = false;
	boolean mdlgCancel = false;
	boolean receivedMsg = false;

	private static boolean isInsideDir(String dir, String path) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
		// stops "/sdcard/out2/x" from counting as inside "/sdcard/out".
		return target.equals(base) || target.startsWith(prefix);
	}
	
	/**
	 * @param zipPath
	 *            this parameter is file path string for zip
	 * @param dstPath
	 *            the directory the entries are extracted into
	 * @param overWriteAll
	 *            overwrite every existing file
	 * @param renameAll
	 *            rename every extracted file that already exists
	 * @param dlgCancel
	 *            the conflict dialog was cancelled
	 */
	public void unZip7zFile(final String zipPath, final String dstPath,boolean overWriteAll, boolean renameAll,boolean dlgCancel) {
		// Clears a stop request left from an earlier extraction before starting.
		setBreak(false);
		if (pool == null) {
			// Eight threads over an unbounded queue, so submissions are never rejected. Each task
			// shuts the pool down when it finishes, and the next call builds a new one.
			setPool(new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS,
					new LinkedBlockingDeque<Runnable>(),
					new MyThreadFactory("unZip7zFileThread")));
		}
		if (mPm == null) {
			setPowerManager((PowerManager) FileMgrAppImpl.getAppContext()
					.getSystemService(Context.POWER_SERVICE));
		}
		setAllOverWrite(overWriteAll);
		setAllRename(renameAll);
		setdlgCancel(dlgCancel);
		
		pool.submit(new Runnable() {
			boolean isOnlyFolder = false;

			@Override
			public void run() {
				Log.d("UnZip","unZip() zip file:" + zipPath + ", dst path:" + dstPath);
				
				// A partial wake lock keeps the CPU running with the screen off. It is released in
				// finally.
				mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"UnZip");
				mWakeLock.acquire();
				MediaScanner scanner = new MediaScanner(FileMgrAppImpl.getAppContext());
				try {
					byte[] buf = new byte[CACHE_SIZE];
					String srcPath = FileUtils.getSecurePath(zipPath);
					SevenZFile sevenFile = new SevenZFile(new File(srcPath));
					// read the entry list through reflection to get the total size up front
					Field archive_field = sevenFile.getClass().getDeclaredField("archive");
					archive_field.setAccessible(true);
					Object archive_object = archive_field.get(sevenFile);
					Field files_field = archive_field.get(sevenFile).getClass().getDeclaredField("files");
					files_field.setAccessible(true);
					SevenZArchiveEntry[] sevenZArchiveEntries = (SevenZArchiveEntry[]) files_field.get(archive_object);
					int length = sevenZArchiveEntries.length;
					boolean unZipFile = false;
					long fileLength = 0;
					long current = 0;
					// Progress total: entries of 3 MB and 5 MB give 8 MB. Entries skipped as
					// outside dstPath never add to current, so progress can end below this total.
					for (int i = 0; i < length; i++) {
						fileLength += sevenZArchiveEntries[i].getSize();
					}

					SevenZArchiveEntry entry = null;
					entry = sevenFile.getNextEntry();
					while (entry != null) {
						if(!mIsBreak){
							
							String entryName = entry.getName();
							String fileName = FileUtils.getSecurePath(dstPath + File.separator + entryName);
							if (!isInsideDir(dstPath, fileName)) {
								Log.w("UnZip", "unZip:run() skip entry outside dst path:" + entryName);
								entry = sevenFile.getNextEntry();
								continue;
							}
							if (entry.isDirectory()) {
								File fileDirFile = new File(fileName);
								if (!fileDirFile.exists()) {
									if (fileDirFile.mkdirs()) {
										Log.w("UnZip", "fileDirFile.mkdirs()");
									}
								}
								entry = sevenFile.getNextEntry();
								continue;
							}
							
							// Creates the parent folder for file entries, since archives may omit
							// directory entries.
							String dirPaths = FileUtils.getSecurePath(fileName.substring(0, fileName.lastIndexOf(File.separator)));
							File fileDirFile = new File(dirPaths);
							if (!fileDirFile.exists()) {
								if (fileDirFile.mkdirs()) {
									Log.w("UnZip", "fileDirFile.mkdirs()");
								}
							}
							// Only the progress label changes here: "a/b/c.txt" shows as
							// "b/c.txt". The output path in fileName was built before this.
							if(entryName.contains(File.separator)){
								entryName = entryName.substring(entryName.indexOf(File.separator)+1);
							}
							File mFile = new File(fileName);
							if (mFile.exists()) {
								// An "all" choice already decides this file, so no dialog is
								// shown.
								if(mAllOverWrite || mAllRename) {
								} else {
									// ask the user what to do and wait for the answer
									Message msg = new Message();
									// The dialog and progress go to the preview activity only
									// while its task is on top. Otherwise they go to the base
									// activity.
									if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()){
										msg = filePreviewHandler.obtainMessage(0, fileName);
									}else{
										msg = handler.obtainMessage(0, fileName);
									}
									msg.sendToTarget();
									// The flag is raised after the message is sent. The loop then
									// blocks this worker thread, polling every 5 ms, until
									// receivedMsg is cleared with the user's answer.
									setReceivedMsg(true);
									while (receivedMsg){
										Thread.sleep(5);
									}
								}
							} else {
								// A new file gets the opposite of the "all" flags. With neither
								// flag set, mThisOverWrite is true, so the new file takes the
								// plain write branch below rather than the rename one.
								setThisOverWrite(!mAllOverWrite);
								setThisRename(!mAllRename);
							}
							long fileSize = entry.getSize();
							// With overwrite-all and a cancelled dialog, an existing file of the
							// same size is kept and counted as done. Any other file is written
							// over.
							if ((mAllOverWrite && mdlgCancel)) {
								if (mFile.exists() && mFile.length() == fileSize) {
									Log.w("UnZip", "unZipAllCancel:run() file is exists:" + fileName);
									isOnlyFolder = true;
									current += fileSize;
									if (null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
										mFilePreViewActivity.unZipUpdateProgress(current, fileLength, entryName);
									} else if (mBaseActivity != null) {
										mBaseActivity.unZipUpdateProgress(current, fileLength, entryName);
									}
								} else {
									FileOutputStream fos = new FileOutputStream(fileName);
									BufferedOutputStream bos = new BufferedOutputStream(fos);
									int readSize = 0;
									readSize = sevenFile.read(buf);
									while (readSize != -1) {
										if(!mIsBreak){
											current += readSize;
											bos.write(buf, 0, readSize);
											if (null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
												mFilePreViewActivity.unZipUpdateProgress(current, fileLength, entryName);
											} else if (mBaseActivity != null) {
												mBaseActivity.unZipUpdateProgress(current, fileLength, entryName);
											}
											readSize = sevenFile.read(buf);
										} else {
											Log.e("UnZip", "unZipAllCancel:run() should break unzip one file!");
											break;	
										}
									}
									bos.close();
									// An interrupted entry leaves a partial file. It is deleted
									// rather than handed to the scanner.
									if(mIsBreak){
										Log.e("UnZip", "unZipAllCancel:run() should break unzip one file end!");
										File fbreak = new File(fileName);
										if(fbreak.exists()){
											if(fbreak.delete()){
												Log.w("UnZip", "fbreak.delete()");
											}
										}
										scanner.commit();
									} else {
										scanner.add(new File(fileName));
									}
									unZipFile = true;
								}
							}else if (mAllOverWrite || mThisOverWrite  && !mdlgCancel){
								Log.e("UnZip", "Unzip or OverWrite");
								FileOutputStream fos = new FileOutputStream(fileName);
								BufferedOutputStream bos = new BufferedOutputStream(fos);
								int readSize = 0;
								readSize = sevenFile.read(buf);
								while (readSize != -1) {
									if(!mIsBreak){
										current += readSize;
										bos.write(buf, 0, readSize);
										if (null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
											mFilePreViewActivity.unZipUpdateProgress(current, fileLength, entryName);
										} else if (mBaseActivity != null) {
											mBaseActivity.unZipUpdateProgress(current, fileLength, entryName);
										}
										readSize = sevenFile.read(buf);
									} else {
										Log.e("UnZip", "unZip:run() should break unzip one file!");
										break;
									}
								}
								bos.close();
								if(mIsBreak){
									Log.e("UnZip", "unZip:run() should break unzip one file end!");
									File fbreak = new File(fileName);
									if(fbreak.exists()){
										if(fbreak.delete()){
											Log.w("UnZip", "fbreak.delete() 0");
										}
									}
									scanner.commit();
								} else {
									scanner.add(new File(fileName));
								}
								unZipFile = true;
							} else {
								if((mAllRename || mThisRename) && !mdlgCancel){
									Log.e("UnZip", "Unzip or Rename");
									fileName = FileUtils.getSecurePath(differentDirRename(fileName));
									FileOutputStream fos = new FileOutputStream(fileName);
									BufferedOutputStream bos = new BufferedOutputStream(fos);
									int readSize = 0;
									readSize = sevenFile.read(buf);
									while (readSize != -1) {
										if(!mIsBreak){
											current += readSize;
											bos.write(buf, 0, readSize);
											if (null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
												mFilePreViewActivity.unZipUpdateProgress(current, fileLength, entryName);
											} else if (mBaseActivity != null) {
												mBaseActivity.unZipUpdateProgress(current, fileLength, entryName);
											}
											readSize = sevenFile.read(buf);
										} else {
											Log.e("UnZip", "unZip:run() should break unzip one file!");
											break;
										}
									}
									bos.close();
									if(mIsBreak){
										Log.e("UnZip", "unZip:run() should break unzip one file end!");
										File fbreak = new File(fileName);
										if(fbreak.exists()){
											if(fbreak.delete()){
												Log.w("UnZip", "fbreak.delete() 0");
											}
										}
										scanner.commit();
									} else {
										scanner.add(new File(fileName));
									}
									unZipFile = true;
								} else if (mFile.exists() && mFile.length() == fileSize && !mAllOverWrite && !mAllRename) {												
									Log.w("UnZip", "unZip:run() file is exists:" + fileName);
									current += fileSize;
									if (null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
										mFilePreViewActivity.unZipUpdateProgress(current, fileLength, entryName);
									} else if (mBaseActivity != null) {
										mBaseActivity.unZipUpdateProgress(current, fileLength, entryName);
									}
									isOnlyFolder = true;
								}
							}
							// A per-file answer applies to one entry only. It is cleared unless an
							// "all" choice stays in force.
							if (!mAllOverWrite ) {
								setThisOverWrite(false);
								setdlgCancel(false);
							}
							if (!mAllRename) {
								setThisRename(false);
								setdlgCancel(false);
							}
						} else {
							Log.e("UnZip", "unZip:run() should break!");								
							scanner.commit();
							break;
						}
						entry = sevenFile.getNextEntry();
					}
					sevenFile.close();
					if (!mIsBreak) {
						// Result 3 when entries were only skipped and none written. Otherwise
						// result 0. An IOException reports 2.
						if (isOnlyFolder && !unZipFile) {
							if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()){
								mFilePreViewActivity.unZipShowResult(zipPath,3,dstPath);
										 
							}else if (mBaseActivity != null) {
								mBaseActivity.unZipShowResult(zipPath,3,dstPath);
							}
						} else {
							if(null != mFilePreViewActivity && isFilePreViewActivityTaskTop()){
								mFilePreViewActivity.unZipShowResult(zipPath,0,dstPath);
										 
							}else if (mBaseActivity != null) {
								mBaseActivity.unZipShowResult(zipPath,0,dstPath);
							}
						}
					}
					scanner.commit();
					
				} catch (IOException e) {
					resetOverWriteValue();
					Log.e("UnZip", "unZip() java.io.IOException e=" + e);
					e.printStackTrace();
					if (null != mFilePreViewActivity && isFilePreViewActivityTaskTop()) {
						mFilePreViewActivity.unZipShowResult(zipPath,2,dstPath);
					} else if (mBaseActivity != null) {
						mBaseActivity.unZipShowResult(zipPath, 2, dstPath); 
					}
					scanner.commit();
				} catch (Exception e) {
					resetOverWriteValue();
					e.printStackTrace();
				} finally {
					// Runs on success and on failure, so the overwrite flags and the wake lock
					// never outlive the task.
					resetOverWriteValue();
					if(mWakeLock != null){
						mWakeLock.release();
						mWakeLock = null;
					}
					Log.e("UnZip", "unZip() finally &&& ");
					if(pool !=null){
						pool.shutdown();
						pool = null;
					}
					
				}
			
			}
		});
	}

}
