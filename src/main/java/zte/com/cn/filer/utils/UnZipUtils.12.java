package zte.com.cn.filer.utils;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import zte.com.cn.filer.BaseActivity;
import zte.com.cn.filer.DB.MediaScanner;
import zte.com.cn.filer.FileMgrAppImpl;
import zte.com.cn.filer.FilePreViewActivity;

/**
 * <Desc> 解压缩工具接口 </Desc>
 *
 */
public class UnZipUtils  {

	/**
	 * 1024 * 2048 = 2,097,152 bytes, which is 2 MiB.
	 */
	private static int CACHE_SIZE = 1024 * 2048;
	private boolean mIsBreak = false;
	private PowerManager.WakeLock mWakeLock;
	private PowerManager mPm;
	private FilePreViewActivity mFilePreViewActivity;
	private BaseActivity mBaseActivity;
	private ExecutorService pool;

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing, so an entry like "../x" is
	 * judged by where it really lands.
	 */
	private static boolean isInsideDir(String dirPath, String path) throws IOException {
		String base = new File(dirPath + File.separator).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator keeps a sibling such as "/sd/out2" from matching base "/sd/out".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}


	/**
	 * <Desc> 解压rar文件，写入到指定的路径 </Desc>
	 */
	public void unRarFile(final String rarPath, final String dstPath) {
		// Clears any earlier cancel so this run starts fresh.
		setBreak(false);
		if (pool == null) {
			setPool(new ThreadPoolExecutor(8, 8, 10, TimeUnit.SECONDS,
					new LinkedBlockingDeque<Runnable>(),
					new MyThreadFactory("unRarFileThread")));
		}
		if(mPm == null){
			setPowerManager((PowerManager) FileMgrAppImpl.getAppContext()
					.getSystemService(Context.POWER_SERVICE));
		}
		pool.submit(new Runnable() {
			@Override
			public void run() {
				Log.d("UnZip", "unRar() rar file:" + rarPath + ", dst path:" + dstPath);
				// The partial wake lock keeps the CPU running with the screen off until finally
				// releases it.
				mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnZip");
				mWakeLock.acquire();
				byte[] buf = new byte[CACHE_SIZE];
				MediaScanner mScanner = new MediaScanner(FileMgrAppImpl.getAppContext());
				if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop()){
					mFilePreViewActivity.unZipUpdateProgress(0,0,null);
				} else if (mBaseActivity != null){
					mBaseActivity.unZipUpdateProgress(0,0,null);
				}
				try {
					String securePath = FileUtils.getSecurePath(rarPath);
					Archive archive = new Archive(new File(securePath));
					FileHeader fh = archive.nextFileHeader();
					String entryFileName;
					// The total is the sum of unpacked sizes over all headers, including
					// directories. For example, 3 + 5 bytes gives a total of 8.
					int fileTotal = archive.getFileHeaders().size();
					long current = 0;
					long total = 0;
					for(int i=0; i < fileTotal; i++){
						total = total + archive.getFileHeaders().get(i).getFullUnpackSize();
					}
					if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop()){
						mFilePreViewActivity.unZipUpdateProgress(current,total,null);
					} else if (mBaseActivity != null){
						mBaseActivity.unZipUpdateProgress(current,total,null);
					}
					// An archive with no headers is reported through the catch below with result
					// code 2.
					if (fh == null) {
						throw new RarException(RarException.RarExceptionType.notRarArchive);
					}
					while (fh != null ) {
						// Cancellation is checked before each entry; the scanner is committed so
						// earlier files stay indexed.
						if(!mIsBreak) {

							if (fh.isUnicode()) {
								entryFileName = (fh.getFileNameW().trim());
							} else {
								entryFileName = (fh.getFileNameString().trim());
							}
							// Backslash separators become "/" so those entries nest as
							// subdirectories and still pass the isInsideDir check.
							String entryPath = entryFileName.replaceAll("\\\\", "/");
							String smbPath = dstPath + File.separator + entryPath;
							String securePath2 = FileUtils.getSecurePath(smbPath);
							if (!isInsideDir(dstPath, securePath2)) {
								Log.w("UnZip", "unRar() skip entry outside dst path: " + entryPath);
								// The header must advance before continue, or the loop would test
								// the same skipped entry forever.
								fh = archive.nextFileHeader();
								continue;
							}
							File decompressDirFile;
							if (fh.isDirectory()) {

								decompressDirFile = new File(securePath2);
								if (!decompressDirFile.exists()) {
									if (decompressDirFile.mkdirs()) {
										Log.w("UnZip", "decompressDirFile.mkdirs();");
									}
								}
							} else {
								//ensure the directory is exist.
								String secContent = securePath2.substring(0, securePath2.lastIndexOf(File.separator));
								String securePath3 = FileUtils.getSecurePath(secContent);
								File fileDirFile = new File(securePath3);
								if (!fileDirFile.exists()) {
									if (fileDirFile.mkdirs()) {
										Log.w("UnZip", "fileDirFile.mkdirs();");
									}
								}


								//Ensure filename could be showed.
								if(entryFileName.contains(File.separator)){
									// This only trims the name used for progress; everything up to
									// the first separator is removed.
									int index = entryFileName.indexOf(File.separator);
									entryFileName = entryFileName.substring(index + 1);

								}

								//Ensure not duplicate file.
								File f = new File(securePath2);
								securePath2 = duplicateRename(f);
								long unpackedSize = fh.getFullUnpackSize();
								FileOutputStream fos = new FileOutputStream(securePath2);
								// The count advances before extraction, so the progress shown
								// already includes this entry.
								current = current + unpackedSize;
								archive.extractFile(fh, fos);
								if (mFilePreViewActivity != null && isFilePreViewActivityTaskTop()) {
									mFilePreViewActivity.unZipUpdateProgress(current, total, entryFileName);
								} else if (mBaseActivity != null) {
									mBaseActivity.unZipUpdateProgress(current, total, entryFileName);
								}
								fos.close();
								// A cancel during extraction deletes the file just written instead
								// of adding it to the scanner.
								if (mIsBreak) {
									Log.e("UnZip", "unRar:run() should break unrar one file end!");
									File fbreak = new File(securePath2);
									if (fbreak.exists()) {
										if (fbreak.delete()) {
											Log.w("UnZip", "fbreak.delete();");
										}
									}
									mScanner.commit();
								} else {
									//Add it to database.
									File f3 = new File(securePath2);
									mScanner.add(f3);
								}
							}
						} else{
							Log.e("UnZip", "unRar:run() should break!");
							mScanner.commit();
							break;
						}
						fh = archive.nextFileHeader();
					}


					archive.close();
					if (!mIsBreak) {
						if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop()){
							mFilePreViewActivity.unZipShowResult(rarPath, 0, dstPath);
						} else if (mBaseActivity != null){
							mBaseActivity.unZipShowResult(rarPath, 0, dstPath);
						}
					}
					mScanner.commit();
				} catch (IOException e) {
					Log.e("UnZip", "unRar() java.io.IOException e=" + e);
					if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop()){
						mFilePreViewActivity.unZipShowResult(rarPath, 2, dstPath);
					} else if (mBaseActivity != null){
						mBaseActivity.unZipShowResult(rarPath, 2, dstPath);
					}
				} catch (Exception e){
					if(mFilePreViewActivity != null && isFilePreViewActivityTaskTop()){
						mFilePreViewActivity.unZipShowResult(rarPath, 2, dstPath);
					} else if (mBaseActivity != null){
						mBaseActivity.unZipShowResult(rarPath, 2, dstPath);
					}
					e.printStackTrace();
				} finally{
					// The pool is shut down and nulled after each job, so the next call builds a
					// new one.
					if(mWakeLock!=null){
						mWakeLock.release();
						mWakeLock = null;
					}
					if (pool != null) {
						pool.shutdown();
						pool = null;
					}
				}
			}

			
		});
	}
}
