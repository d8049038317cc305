/*
 * Queues file moves and deletions so that MediaStore and the image cache can be updated in one
 * commit. Callers record moves with addList or addAndRemoveDirList and deletions with remove or
 * removeDirList; remove also drops the path from the memory cache. commit gives each new path to a
 * MediaScanner, clears the move list, hands the batched MediaStore delete to DataLoader and then
 * commits the scanner. The delete list is static and every constructor replaces it, so all
 * instances share one list.
 */
package zte.com.cn.filer.DB;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zte.com.cn.filer.AsyncImageLoader;
import zte.com.cn.filer.DataLoader;

public class MediaDbHelper {
  public static final String TAG = "MediaDbHelper";
   private Context mContext;
   private ContentResolver mResolver;
  public static List<String> mDeleteListPaths = new ArrayList<String>();
  /**
   * Each entry maps OLD_FROM_PATH and NEW_FROM_PATH; only the new path is read, at commit time.
   */
  private List<Map<String, ?>> mDddList;
  /**
   * Passed to the MediaScanner at commit, which broadcasts it after scanning; when null, no
   * broadcast is sent.
   */
  private String mMediaScanAction = null;
  public static final String OLD_FROM_PATH="old_path";
  public static final String NEW_FROM_PATH="new_path";
  /**
   * Deletes reach MediaStore in chunks of at most this size, each one a single bound IN (...)
   * statement.
   */
  public static final int MAX_NUM_FOR_DELETE_COMMIT = 300;
  public static final int MAX_NUM_FOR_COPY_COMMIT = 500;

  public MediaDbHelper(Context context) {
      mContext = context;
      mResolver = context.getContentResolver();
      mDeleteListPaths = new ArrayList<String>();
      mDddList = new ArrayList<Map<String, ?>>();
  }

  public MediaDbHelper(Context context, String action) {
      mContext = context;
      mMediaScanAction = action;
      mResolver = context.getContentResolver();
      mDeleteListPaths = new ArrayList<String>();
      mDddList = new ArrayList<Map<String, ?>>();
  }

  public void addList(String old_path, String new_path) {
      // An empty destination records nothing, but a null old path is still accepted.
      if (TextUtils.isEmpty(new_path)) {
          return;
      }

      Map<String, Object> map = new HashMap<String, Object>();
      map.put(OLD_FROM_PATH, old_path);
      map.put(NEW_FROM_PATH, new_path);
      mDddList.add(map);
  }

  /**
   * Removes every MediaStore row below path, then path itself.
   * Quotes are doubled, % and _ are escaped with '\', and * and ? are stripped, so "/sdcard/a"
   * becomes LIKE '/sdcard/a/%'.
   */
  public void removeDirList(String path){
        String selection = MediaStore.Files.FileColumns.DATA + " LIKE '"
                + path.replace("*", "").replace("?", "").replace("'", "''").replace("%", "\\%")
                        .replace("_", "\\_")
                + "/%'escape '\\'";
        Cursor c = mResolver.query(MediaStore.Files.getContentUri("external"),
                                       new String[] { MediaStore.Files.FileColumns.DATA },
                                       selection, null, null);
        if (c != null) {
             if (c.getCount() > 0 && c.moveToFirst()) {
                 do {
                     remove(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                 } while (c.moveToNext());
             }
             c.close();
          }
         remove(path);
      }

  /**
   * Queues a move for every MediaStore row below oldDir and for oldDir itself, each as an added
   * new path plus a deleted old path. The new path swaps the prefix: with oldDir "/sdcard/a" and
   * newDir "/sdcard/b", the row "/sdcard/a/x.mp3" becomes "/sdcard/b/x.mp3". The LIKE pattern is
   * built the same way as in removeDirList.
   */
  public void addAndRemoveDirList(String oldDir, String newDir) {

    String selection = MediaStore.Files.FileColumns.DATA + " LIKE '"
            + oldDir.replace("*", "").replace("?", "").replace("'", "''").replace("%", "\\%")
                    .replace("_", "\\_")
            + "/%'escape '\\'";

    Cursor c = mResolver.query(MediaStore.Files.getContentUri("external"),
                                   new String[] { MediaStore.Files.FileColumns.DATA },
                                   selection, null, null);
    if (c != null) {
      if (c.getCount() > 0 && c.moveToFirst()) {
        do {
          String oldPath = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));
          String newPath = newDir + oldPath.substring(oldDir.length());
          addList(oldPath, newPath);

          remove(oldPath);
        } while (c.moveToNext());
      }
      c.close();
    }

    addList(oldDir, newDir);
    remove(oldDir);
  }

  public void remove(String path){
      AsyncImageLoader.getInstance().removeMemoryCacheItem(path);
      mDeleteListPaths.add(path);
  }

  private void deleteDBCommit() {
    // The shared list itself is handed over. deleteAllFromMedia copies it when the task runs and
    // removes only what it copied, so paths queued in the meantime stay for a later commit.
    final List<String> paths = mDeleteListPaths;
    DataLoader.getInstance().addExecuteTask(new Runnable() {
         @Override
         public void run() {
             deleteAllFromMedia(paths);
         }
       });
  }

  private void deleteAllFromMedia(List<String> paths) {
      ArrayList<String> list = new ArrayList<String>();
      list.addAll(paths);

      // limit bounds the number of passes beyond the first. 650 paths give limit 2 and chunks
      // 0-300, 300-600 and 600-650. 600 paths give the same limit, but the third start equals the
      // size and is skipped. 100 paths give limit 1 and a single chunk.
      int limit = 1;
      if (list.size() > MAX_NUM_FOR_DELETE_COMMIT) {
          limit = list.size() / MAX_NUM_FOR_DELETE_COMMIT;
      }

      for (int i = 0; i <= limit; i++) {
          int start =  i * MAX_NUM_FOR_DELETE_COMMIT;
          if (start < list.size()) {
              int end = start + MAX_NUM_FOR_DELETE_COMMIT;
              if (end >= list.size()) {
                  end =  list.size();
              }
              ArrayList<String> subList = new ArrayList<String>(list.subList(start, end));
              deleteFileFromMediaStore(subList);
          }
      }
      paths.removeAll(list);
  }

  private int deleteFileFromMediaStore(ArrayList<String> list) {
      long oldT = System.currentTimeMillis();
      String where = MediaStore.Files.FileColumns.DATA + composeInString(list);
      String[] inVals = new String[list.size()];
      list.toArray(inVals);
      int cnt = 0;
      try {
          // A failure is printed and counted as zero deleted rows; the paths still leave the queue
          // afterwards.
          cnt = mResolver.delete(MediaStore.Files.getContentUri("external"), where, inVals);
      } catch (Exception e) {
          e.printStackTrace();
      }
      Log.v(TAG, "deleteFileFromMediaStore time = " + (System.currentTimeMillis() - oldT));
      return cnt;
  }

  /**
   * Builds the placeholder list for a bound IN clause, e.g. three ids give " in (?,?,?)"; null ids
   * give null.
   */
  private String composeInString(List<String> ids) {
      String result = null;

      if (ids == null) {
          return result;
      }

      StringBuffer strBuff = new StringBuffer();
      strBuff.append(" in (");
      for (int i = 0; i < ids.size(); i++) {
          if (ids.size() == i + 1) {
              strBuff.append("?");
              strBuff.append(")");
          } else {
              strBuff.append("?");
              strBuff.append(",");
          }
      }
      result = strBuff.toString();
      return result;
  }

  public void commit() {
      // The scanner is built with this helper's action, so its broadcast after scanning carries
      // that action.
      MediaScanner scanner = new MediaScanner(mContext, mMediaScanAction);
      if (mDddList.size() > 0) {

          for (int i = 0; i < mDddList.size(); i++) {
              scanner.add((String) mDddList.get(i).get(NEW_FROM_PATH));
          }

          updateDbCommit();
      }

      if (mDeleteListPaths.size() > 0) {
          deleteDBCommit();
      }

      // Committed last; the deletes were handed to DataLoader rather than run here.
      scanner.commit();
  }

  /**
   * Only clears the move list, whose new paths were already given to the scanner.
   */
  private void updateDbCommit() {

          mDddList.clear();
          Log.d("MediaScannerHelper", "MediaScannerDisconnected() ===mCx is Null? " + (mContext == null));
  }

}
