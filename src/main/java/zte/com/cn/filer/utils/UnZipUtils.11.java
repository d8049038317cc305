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

	/**
	 * This 2 MiB buffer is allocated anew on each run.
	 */
	private static int CACHE_SIZE = 2 * 1024 * 1024;
	private ExecutorService pool;
	private PowerManager mPm;
	private PowerManager.WakeLock mWakeLock;
	private FilePreViewActivity mFilePreViewActivity;
	private boolean mIsBreak = false; //set flag for break
	boolean mThisOverWrite = false;
	boolean mAllOverWrite = false;
	boolean mThisRename = false;
	boolean mAllRename = false;
	boolean mdlgCancel = false;
	boolean receivedMsg = false;

	public void unZip7zFile(final String zipPath, final String dstPath, final String password, final List<Map<String, ?>> mSelectedFile,
				final boolean allOverWrite, final boolean allRename, final boolean dlgCancel) {
		// Selected entry names are resolved on the caller's thread, before the task is queued.
		final ArrayList<String> mSelectedEntryName = get7zSelectedEntryName(zipPath, mSelectedFile,password);
		// Clears any break left over from an earlier run.
		setBreak(false);
		if (pool == null) {
			setPool(new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
					new MyThreadFactory("unZip7zFileThread")));
		}
		if (mPm == null) {
			setPowerManager((PowerManager) (FileMgrAppImpl.getAppContext().
					getSystemService(Context.POWER_SERVICE)));
		}
		setAllOverWrite(allOverWrite);
		setAllRename(allRename);
		setdlgCancel(dlgCancel);
		pool.submit(new Runnable() {
			@Override
			public void run() {
				Log.d("UnZip", "unZip() zip file:" + zipPath + ", dst path:" + dstPath);
				// A partial wake lock keeps the CPU running while extracting with the screen off.
				// It is released in finally.
				mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
				mWakeLock.acquire();
				MediaScanner mediaScanner = new MediaScanner(FileMgrAppImpl.getAppContext());
				try {
					byte[] datas = new byte[CACHE_SIZE];
					int len = 0;
					long mTotal = 0;
					long handleFile = 0L;
					SevenZFile ze = null;
					SevenZArchiveEntry entry = null;
					String fname;
					String outFName;

					ze = new SevenZFile(new File(FileUtils.getSecurePath(zipPath)), password.toCharArray());

					// get entrylist from sevenZFile
					final String archiveFileClass = "archive";
					final Class<?> archiveClass = ze.getClass();
					final String fileEntryArrayClass = "files";
					Field archiveField = archiveClass.getDeclaredField(archiveFileClass);
					archiveField.setAccessible(true);
					Object archiveObject = archiveField.get(ze);

					Object fileEntryArrayObject = archiveField.get(ze);
					Class<?> classOfcls2 = fileEntryArrayObject.getClass();
					Field fieldcls2 = classOfcls2.getDeclaredField(fileEntryArrayClass);
					fieldcls2.setAccessible(true);
					SevenZArchiveEntry[] valuecls2 = (SevenZArchiveEntry[]) fieldcls2.get(archiveObject);

					mTotal = get7zFileSize(zipPath, password, mSelectedFile);
					entry = ze.getNextEntry();

					boolean skipped=false;
					boolean done=false;
					while (entry != null) {
						if(mIsBreak){
							Log.e("UnZip", "unZip:run() should break!");
							mediaScanner.commit();
							break;
						}

						fname = entry.getName();

						// Unselected entries are passed over without reading their data.
						if(!mSelectedEntryName.contains(fname)){
							entry = ze.getNextEntry();
							continue;
						}

						outFName = dstPath+File.separator+fname;
						outFName = FileUtils.getSecurePath(outFName);
						// An entry whose resolved path leaves dstPath, such as "../x", is skipped
						// and nothing is written for it.
						if (!isWithinDir(dstPath, outFName)) {
							Log.w("UnZip", "unZip:run() entry outside destination skipped:" + fname);
							entry = ze.getNextEntry();
							continue;
						}
						if(!entry.isDirectory()){
							File fileDir = null;
							// outFName always holds a separator because it is built as dstPath
							// plus separator plus name.
							int pos = outFName.lastIndexOf(File.separator);
							String dirPath = outFName.substring(0, pos);
							dirPath = FileUtils.getSecurePath(dirPath);
							fileDir = new File(dirPath);
							if (!fileDir.exists()) {
                                if(fileDir.mkdirs()){
                                    Log.w("UnZip", "fileDirFile.mkdirs()");
                                }
							}

							// Drops the first path element for the progress label, so "a/b/c.txt"
							// becomes "b/c.txt".
							if (fname.contains(File.separator)) {
								fname = fname.substring(fname.indexOf(File.separator) + 1);
							}

							final File entryAlreadyExists = new File(outFName);
							if (entryAlreadyExists.exists()) {
								if (!mAllOverWrite && !mAllRename) {
									Message message = new Message();
									if(mFilePreViewActivity!=null&&isFilePreViewActivityTaskTop())
									{
										message=filePreviewHandler.obtainMessage(0, outFName);
									}else{

										message=handler.obtainMessage(0, outFName);
									}
									message.sendToTarget();
									setReceivedMsg(true);

									// wait until the overwrite/rename dialog has been answered
									while(receivedMsg)
									{
										Thread.sleep(5);
									}
								}
							}else {
								// With no existing file, one per-file flag is always true or an
								// all-flag already is, so one of the write branches below runs.
								setThisOverWrite(!mAllOverWrite);
								setThisRename(!mAllRename);
							}

							long filesize = entry.getSize();
							// Once all files are set to overwrite after a dialog cancel, an
							// existing file of the same size is kept and only counted as progress.
							// A missing file or one of a different size is rewritten.
							if(mAllOverWrite && mdlgCancel){
								if (!entryAlreadyExists.exists() || entryAlreadyExists.length() != filesize) {
									FileOutputStream out = new FileOutputStream(outFName);
									BufferedOutputStream dest = new BufferedOutputStream(out);

									// read returns -1 at the end of the current entry, not the
									// archive.
									while((len = ze.read(datas))!=-1) {
										if(mIsBreak)
										{
											Log.e("UnZip", "unZipAllCancel:run() should break unzip one file!");
											break;
										}

										handleFile += len;
										dest.write(datas, 0, len);

										if (mFilePreViewActivity != null) {
											mFilePreViewActivity.unZipUpdateProgress(handleFile, mTotal, fname);
										}
									}
									dest.close();
									// After a break, the partly written file is deleted so no
									// truncated output is left.
									if(mIsBreak)
									{
										Log.e("UnZip", "unZipAllCancel:run() should break unzip one file end!");
										File fbreak = new File(outFName);
										if (fbreak.exists() && fbreak.delete()){
											Log.w("UnZip", "fbreak.delete()");
										}
										mediaScanner.commit();
									}else{
										mediaScanner.add(new File(outFName));
									}
									done = true;

								} else {
									Log.w("UnZip", "unZipAllCancel:run() file is exists:" + outFName);
									// Skipped bytes still count toward handleFile so progress can
									// reach mTotal.
									handleFile += filesize;
									if(mFilePreViewActivity!=null) {
										mFilePreViewActivity.unZipUpdateProgress(handleFile, mTotal, fname);
									}
									skipped = true;
								}
							}else if((mAllOverWrite || mThisOverWrite)&& !mdlgCancel ){
								Log.e("UnZip", "Unzip or OverWrite");
								FileOutputStream out = new FileOutputStream(outFName);
								BufferedOutputStream dest = new BufferedOutputStream(out);

								while((len = ze.read(datas))!=-1) {
									if(mIsBreak)
									{
										Log.e("UnZip", "unZip:run() should break unzip one file!");
										break;
									}

									handleFile += len;
									dest.write(datas, 0, len);
									if(mFilePreViewActivity!=null) {
										mFilePreViewActivity.unZipUpdateProgress(handleFile, mTotal, fname);
									}
								}
								dest.close();

								if(mIsBreak)
								{
									Log.e("UnZip", "unZip:run() should break unzip one file end!");
									File fbreak = new File(outFName);
									if (fbreak.exists() && fbreak.delete()){
										Log.w("UnZip", "fbreak.delete() 0");
									}

									mediaScanner.commit();
								}else{
									mediaScanner.add(new File(outFName));
								}
								done = true;
							}else if((mAllRename || mThisRename) && !mdlgCancel){
                                Log.e("UnZip", "Unzip or Rename");
                                // Writes to the name from differentDirRename so the existing file
                                // is kept.
                                outFName=differentDirRename(outFName);
                                outFName = FileUtils.getSecurePath(outFName);
								FileOutputStream out = new FileOutputStream(outFName);
								BufferedOutputStream dest = new BufferedOutputStream(out);

								while((len = ze.read(datas))!=-1) {
									if(mIsBreak)
									{
										Log.e("UnZip", "unZip:run() should break unzip one file!");
										break;
									}

									handleFile += len;

									dest.write(datas, 0, len);
									if(mFilePreViewActivity!=null) {
										mFilePreViewActivity.unZipUpdateProgress(handleFile, mTotal, fname);
									}
								}
								dest.close();

								if(mIsBreak)
								{
									Log.e("UnZip", "unZip:run() should break unzip one file end!");
									File fbreak = new File(outFName);
									if (fbreak.exists() && fbreak.delete()){
										Log.w("UnZip", "fbreak.delete() 0");
									}

									mediaScanner.commit();
								}else{
									mediaScanner.add(new File(outFName));
								}
								done = true;
							}
							else if (!mAllOverWrite && !mAllRename && entryAlreadyExists.exists() && entryAlreadyExists.length() == filesize) {
								Log.w("UnZip", "unZip:run() file is exists:" + outFName);
								handleFile += filesize;
								if(mFilePreViewActivity!=null) {
									mFilePreViewActivity.unZipUpdateProgress(handleFile, mTotal, fname);
								}
								skipped = true;
							}
                            // Per-file answers are cleared here, so the next existing file asks
                            // again unless an all-flag is set.
                            if(!mAllOverWrite)
                            {
                                setThisOverWrite(false);
                                setdlgCancel(false);
                            }
                            if(!mAllRename)
                            {
                                setThisRename(false);
                                setdlgCancel(false);
                            }
						}else{
							File fileDir = new File(outFName);
							if (!fileDir.exists() && fileDir.mkdirs()) {
								Log.w("UnZip", "fileDirFile.mkdirs()");
							}
						}
						entry = ze.getNextEntry();
					}

					ze.close();
					if(!mIsBreak){
						// Result 3 means every handled file was skipped and none written. Result 0
						// means otherwise, and result 2 is used on IOException.
						if(skipped && !done){
							if(mFilePreViewActivity!=null) {
								mFilePreViewActivity.unZipShowResult(zipPath, 3, dstPath);
							}
						}
						else{
							if(mFilePreViewActivity!=null) {
								mFilePreViewActivity.unZipShowResult(zipPath, 0, dstPath);
							}
						}
					}
					mediaScanner.commit();

				} catch (IOException e) {
					resetOverWriteValue();

					Log.e("UnZip", "unZip() java.io.IOException e=" + e);
					e.printStackTrace();
					if(mFilePreViewActivity!=null) {
						mFilePreViewActivity.unZipShowResult(zipPath, 2, dstPath);
					}
					mediaScanner.commit();

				} catch (Exception e) {
					resetOverWriteValue();
					e.printStackTrace();
				} finally {
					// The pool is shut down after this single task and set to null, so the next
					// call builds a new executor.
					resetOverWriteValue();
					if (null != mWakeLock) {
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

	/**
	 * Both paths are made canonical, so ".." parts and symlinks are resolved before comparing. The
	 * separator is added to the prefix so that a sibling such as "/sd/outX" does not pass for base
	 * "/sd/out". A path equal to the base counts as inside. A failure to resolve a path throws
	 * IOException, which ends the run with result 2.
	 */
	private static boolean isWithinDir(String baseDir, String path) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

}
