package zte.com.cn.filer.utils;

import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;

public class UnZipUtils {

	private boolean mIsBreak = false;
	private static int CACHE_SIZE = 2097152;
	private PowerManager.WakeLock mWakeLock;
	private ExecutorService pool;
	private PowerManager mPm;
	private FilePreViewActivity mFilePreViewActivity;
	boolean mThisOverWrite = false;
	boolean mAllOverWrite = false;
	boolean mThisRename = false;
	boolean mAllRename = false;
	boolean mdlgCancel = false;
	boolean receivedMsg = false;

	/**
	 * Canonical paths resolve "..", "." and symbolic links before comparing. The separator is
	 * appended so that "/sdcard/out" does not accept "/sdcard/outx/f". A target equal to the base
	 * directory itself also counts as inside.
	 */
	private static boolean isInsideDir(String dirPath, String path) throws IOException {
		String base = new File(dirPath).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return target.startsWith(base) || (target + File.separator).equals(base);
	}
	
	public void unZip7zFile(final String zipPath, final String dstPath, final List<Map<String, ?>> mSelectedFile,
			boolean mAllOverWrite_, boolean mAllRename_, boolean mdlgCancel_) {
		final ArrayList<String> selectedList = get7zSelectedEntryName(zipPath, mSelectedFile, null);
		// Clears a cancel left over from an earlier run before the task is queued.
		setBreak(false);
		if (pool == null)
			setPool(new ThreadPoolExecutor(8, 8, 10L, TimeUnit.SECONDS, new LinkedBlockingDeque(), new MyThreadFactory("unZip7zFileThread")));
		if (mPm == null)
			setPowerManager((PowerManager) FileMgrAppImpl.getAppContext().getSystemService("power"));
		setAllOverWrite(mAllOverWrite_);
		setAllRename(mAllRename_);
		setdlgCancel(mdlgCancel_);
		pool.submit(new Runnable() {

			public void run() {
				Log.d("UnZip", (new StringBuilder()).append("unZip() zip file:").append(zipPath).append(", dst path:").append(dstPath).toString());
				// Level 1 is a partial wake lock, which keeps the CPU running while the screen is
				// off during extraction.
				mWakeLock = mPm.newWakeLock(1, "UnZip");
				mWakeLock.acquire();
				boolean needBreak;
				long currentFileSize;
				long totalSize;
				MediaScanner scaner;
				int overWriteOrSkipCount;
				int unzipCount;
				scaner = new MediaScanner(FileMgrAppImpl.getAppContext());
				needBreak = false;
				overWriteOrSkipCount = 0;
				currentFileSize = 0L;
			    unzipCount = 0;
				try {
					// The 2 MiB buffer (2 × 1024 × 1024) is allocated once per run.
					byte buff[] = new byte[CACHE_SIZE];
					String un7zZipPath = FileUtils.getSecurePath(zipPath);
					SevenZFile zzf = new SevenZFile(new File(un7zZipPath));
					
					// Reads the archive's entry table through reflection
				    final Field archive = zzf.getClass().getDeclaredField("archive");  
				    archive.setAccessible(true);  
				    final Object obj = archive.get(zzf);  
				    final Field files = archive.get(zzf).getClass().getDeclaredField("files");  
				    files.setAccessible(true);  
				    final SevenZArchiveEntry[] entries = (SevenZArchiveEntry[]) files.get(obj);  
					
					totalSize = get7zFileSize(zipPath, null, mSelectedFile);
					// The entry only advances inside the not-broken branch. A break runs the else
					// branch, which sets needBreak and so ends the loop.
					for (SevenZArchiveEntry zze = zzf.getNextEntry(); zze != null && !needBreak;)
					   if(!mIsBreak) {
						needBreak = false;
						String mEntryName = zze.getName();
						if(selectedList.contains(mEntryName)){
							String entryName = FileUtils.getSecurePath((new StringBuilder()).append(dstPath).append(File.separator).append(mEntryName).toString());
							// This check runs before any directory or file is created, so an entry
							// name that climbs out of dstPath writes nothing.
							if (!isInsideDir(dstPath, entryName)) {
								Log.w("UnZip", (new StringBuilder()).append("unZip:run() entry outside dst path skipped:").append(mEntryName).toString());
							} else if (zze.isDirectory()) {
								File fileDirFile = new File(entryName);
								if (!fileDirFile.exists())
									if (fileDirFile.mkdirs())
										Log.w("UnZip", "fileDirFile.mkdirs()");
							} else {
								// The parent directory is created before the output stream is
								// opened.
								int idx = entryName.lastIndexOf(File.separator);
								String directoryName = entryName.substring(0, idx);
								String securePath = FileUtils.getSecurePath(directoryName);
								File dirFileDir = new File(securePath);
								if (!dirFileDir.exists()) {
									if (dirFileDir.mkdirs()) 
										Log.w("UnZip", "fileDirFile.mkdirs()");
								}
								// Name shown in the progress display
								if (mEntryName.contains(File.separator)) 
									mEntryName = mEntryName.substring(mEntryName.indexOf(File.separator) + 1);
								File f = new File(entryName);
										
								// A new file gets the per-file overwrite flag unless overwrite-all
								// is on, so it is written by the overwrite branch below. That
								// branch is checked before rename.
								if (!f.exists()) {
									setThisOverWrite(!mAllOverWrite);
									setThisRename(!mAllRename);
								} else if (!mAllOverWrite && !mAllRename) {
									Message msg = new Message();
									Message msgPre;
									// The question goes to the preview handler only while the
									// preview activity is on top of its task.
									if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop())
										msgPre = filePreviewHandler.obtainMessage(0, entryName);
									else
										msgPre = handler.obtainMessage(0, entryName);
									msgPre.sendToTarget();
									setReceivedMsg(true);
									// Waits until the confirm dialog has been answered
									while(receivedMsg)
										Thread.sleep(5);
								}
								
								long enSize = zze.getSize();
								if (mAllOverWrite) {
									// With overwrite-all plus dialog cancel, only same-size files
									// are skipped and the rest are written here. The branch below
									// excludes this case through !mdlgCancel.
									if (mdlgCancel) {
										// An existing file of the same length as the entry counts
										// as already extracted. Its size is still added to the
										// progress, so currentFileSize can reach totalSize.
										if (f.exists() && f.length() == enSize) {
											Log.w("UnZip", (new StringBuilder()).append("unZipAllCancel:run() file is exists:").append(entryName).toString());
											currentFileSize = currentFileSize + enSize;
											overWriteOrSkipCount++;
											if (mFilePreViewActivity != null)
												mFilePreViewActivity.unZipUpdateProgress(currentFileSize, totalSize, mEntryName);
										} else {
											FileOutputStream out = new FileOutputStream(entryName);
											BufferedOutputStream Bout = new BufferedOutputStream(out);
											// SevenZFile.read returns data of the current entry
											// only and -1 at its end.
											int b = zzf.read(buff);
											while (b != -1) {
												if (mIsBreak) {
													Log.e("UnZip", "unZipAllCancel:run() should break unzip one file!");
													break;
												}
												currentFileSize += b;
												Bout.write(buff, 0, b);
												if (mFilePreViewActivity != null)
													mFilePreViewActivity.unZipUpdateProgress(currentFileSize, totalSize, mEntryName);
												b = zzf.read(buff);
											} 
											Bout.close();
											// A cancelled file is left partly written, so it is
											// deleted. commit flushes the files already added to
											// the scanner.
											if (mIsBreak) {
												Log.e("UnZip", "unZipAllCancel:run() should break unzip one file end!");
												File fbreak = new File(entryName);
												if (fbreak.exists()) {
													if (fbreak.delete())
														Log.w("UnZip", "fbreak.delete()");
												}
												scaner.commit();
											} else {
												scaner.add(new File(entryName));
											}
											unzipCount++;
										}
									}
								}

								if ((mAllOverWrite || mThisOverWrite) && !mdlgCancel) {
									Log.e("UnZip", "Unzip or OverWrite");
									FileOutputStream out = new FileOutputStream(entryName);
									BufferedOutputStream Bout = new BufferedOutputStream(out);
									int b = zzf.read(buff);
									while (b != -1) {
										if (mIsBreak) {
											Log.e("UnZip", "unZip:run() should break unzip one file!");
											break;
										}
										currentFileSize += b;
										Bout.write(buff, 0, b);
										if (mFilePreViewActivity != null)
											mFilePreViewActivity.unZipUpdateProgress(currentFileSize, totalSize, mEntryName);
										b = zzf.read(buff);
									} 
									Bout.close();
									if (mIsBreak) {
										Log.e("UnZip", "unZip:run() should break unzip one file end!");
										File fbreak = new File(entryName);
										if (fbreak.exists()){
										    if(fbreak.delete()){									
									      Log.w("UnZip", "fbreak.delete() 0");
										    }
										}
										scaner.commit();
									} else {
										File cFile = new File(entryName);
										scaner.add(cFile);
									}
									unzipCount++;
								} else if ((mAllRename || mThisRename) && !mdlgCancel) {
									String reFile;
									Log.e("UnZip", "Unzip or Rename");
									// Writes to a new name beside the existing file, and the
									// existing file stays untouched.
									reFile = differentDirRename(entryName);
									String renameFile = FileUtils.getSecurePath(reFile);
								    FileOutputStream out = new FileOutputStream(renameFile);
									BufferedOutputStream Bout = new BufferedOutputStream(out);
									int b = zzf.read(buff);
									while (b != -1) {
										if (mIsBreak) {
											Log.e("UnZip", "unZip:run() should break unzip one file!");
											break;
										}
										currentFileSize += b;
										Bout.write(buff, 0, b);
										if (mFilePreViewActivity != null)
											mFilePreViewActivity.unZipUpdateProgress(currentFileSize, totalSize, mEntryName);
										b = zzf.read(buff);
									} 
									Bout.close();
									if (mIsBreak) {
										Log.e("UnZip", "unZip:run() should break unzip one file end!");
										File fbreak = new File(renameFile);
										if (fbreak.exists()){
										    if(fbreak.delete()){									
										      Log.w("UnZip", "fbreak.delete() 0");
											}
										
										}
										scaner.commit();
									} else {
										File cFile = new File(renameFile);
										scaner.add(cFile);
									}
									unzipCount++;
								} else if (!mAllOverWrite && !mAllRename) {
									if (f.exists() && f.length() == enSize) {
										Log.w("UnZip", (new StringBuilder()).append("unZip:run() file is exists:").append(entryName).toString());
										currentFileSize = currentFileSize + enSize;
										overWriteOrSkipCount++;
										if (mFilePreViewActivity != null)
											mFilePreViewActivity.unZipUpdateProgress(currentFileSize, totalSize, mEntryName);
									}
								}
								// Per-file choices are cleared unless an "all" option is set, so
								// one dialog answer applies to one file only.
								if (!mAllOverWrite) {
									setThisOverWrite(false);
									setdlgCancel(false);
								}
								if (!mAllRename) {
									setThisRename(false);
									setdlgCancel(false);
								}
							}
						}
						zze = zzf.getNextEntry();
					} else {
						Log.e("UnZip", "unZip:run() should break!");
						scaner.commit();
						needBreak = true;
					}
					zzf.close();
					if (!mIsBreak) {
						// Result 3: every selected file already existed and was skipped
						if (overWriteOrSkipCount != 0 && unzipCount == 0) {
							if (mFilePreViewActivity != null)
								mFilePreViewActivity.unZipShowResult(zipPath, 3, dstPath);
						} else {
							if (mFilePreViewActivity != null)
								mFilePreViewActivity.unZipShowResult(zipPath, 0, dstPath);
						}
					}
					scaner.commit();
				} catch (IOException e) {
					resetOverWriteValue();
					Log.e("UnZip", (new StringBuilder()).append("unZip() java.io.IOException e=").append(e).toString());
					e.printStackTrace();
					if (mFilePreViewActivity != null)
						mFilePreViewActivity.unZipShowResult(zipPath, 2, dstPath);
					scaner.commit();
				} catch (Exception e) {
					resetOverWriteValue();
					e.printStackTrace();
				} finally {
					// Always releases the wake lock and clears the per-file and "all" choices,
					// whether the run ended normally or by exception.
					resetOverWriteValue();
					if (mWakeLock != null) {
						mWakeLock.release();
						mWakeLock = null;
					}
					Log.e("UnZip", "unZip() finally &&& ");
					if (pool != null) {
						pool.shutdown();
						pool = null;
					}
				}
			}
		});
	}
}
