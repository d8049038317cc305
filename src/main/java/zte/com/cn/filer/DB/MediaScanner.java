/*
 * Collects paths to rescan and paths that were deleted, then applies both in commit. add(File)
 * walks a directory tree for regular files, while add(String) queues a path as given. remove(File)
 * queues the path plus every MediaStore row below it, and remove(String) queues just the path.
 * commit starts a background thread that drops deleted paths from the favorites through
 * FileMgrDBHelper. It then gives the add list to a MediaScannerHelper, which asks the system
 * scanner to scan every path and broadcasts the action once the last one completes.
 */
package zte.com.cn.filer.DB;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zte.com.cn.filer.DataService;
import zte.com.cn.filer.utils.FileUtils;

public class MediaScanner {

    private static final String TAG = "MediaScanner";
    /**
     * Filled by remove and cleared by the delete thread once the favorites are updated.
     */
    private List<String> mDeleteListPaths = null;
    private List<String> mAddListPaths = null;
    /**
     * Static, so the last constructor given an action sets it for every instance. Scans
     * broadcast the per-instance action instead.
     */
    private static String mMediaScanAction;
    /**
     * Broadcast action for this instance. It moves to the scan helper on the first non-empty scan
     * and is then cleared, so one instance broadcasts at most once.
     */
    private String mAction;
    private Context mContext;
    private ContentResolver mResolver;
    private FileMgrDBHelper FileMgrdB;

      public MediaScanner(Context context) {
          mContext = context.getApplicationContext();
          mResolver = context.getContentResolver();
          FileMgrdB = FileMgrDBHelper.getInstance();
          mDeleteListPaths = new ArrayList<String>();
          mAddListPaths = new ArrayList<String>();
      }

      public MediaScanner(Context context, String action) {
          mContext = context.getApplicationContext();
          mMediaScanAction = action;
          mAction = action;
          mResolver = context.getContentResolver();
          FileMgrdB = FileMgrDBHelper.getInstance();
          mDeleteListPaths = new ArrayList<String>();
          mAddListPaths = new ArrayList<String>();
      }

      public void remove(File path) {
          Log.v(TAG, "remove path = " + path.getAbsolutePath());
          removeFileList(mDeleteListPaths, path);
      }

      public void remove(String path) {
          removeFileList(mDeleteListPaths, path);
      }

      public void add(File path) {
          Log.v(TAG, "add path = " + path.getAbsolutePath());
          recurse_file(mAddListPaths, path);
      }

      public void add(String path) {
          Log.v(TAG, "add path = " + path);
          mAddListPaths.add(path);
      }
      public void addAll(List<String> paths) {
          mAddListPaths.addAll(paths);
      }

      /**
       * Collects regular files below file. Anything under a path containing "/." is skipped, and
       * an unreadable directory adds nothing. An entry with an empty secure name is skipped.
       */
      private void recurse_file(List<String> list, File file) {
          if (file.isDirectory()) {
              if (file.getAbsolutePath().indexOf("/.") != -1)
                  return;
              String[] filelist = file.list();
              if(null == filelist){
                  return;
              }
              for (int i = 0; i < filelist.length; i++) {
                   String path = FileUtils.getSecurePath(filelist[i]);
                  if (TextUtils.isEmpty(path)) {
                      continue;
                  }
                  recurse_file(list, new File (file, path));
              }
          } else {
              if (file.getParent().indexOf("/.") != -1)
                  return;
              list.add(file.getAbsolutePath());
          }
      }

      private void removeFileList(List<String> list, String path) {
          list.add(path);
      }

      private void removeFileList(List<String> list, File path) {
          // A bound LIKE with an explicit escape. The backslash is doubled first so the escapes
          // added after it are not doubled, e.g. "/sdcard/my_dir" becomes "/sdcard/my\_dir/%". The
          // pattern matches only descendants, so the path itself is added directly.
          String selection = MediaStore.Files.FileColumns.DATA + " LIKE ? ESCAPE '\\'";
          String escaped = path.getAbsolutePath().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");

          Cursor c = mResolver.query(MediaStore.Files.getContentUri("external"),
                                         new String[] { MediaStore.Files.FileColumns.DATA },
                                         selection, new String[] { escaped + "/%" }, null);
          list.add(path.getAbsolutePath());
          if (c != null) {
              if (c.getCount() > 0 && c.moveToFirst()) {
                  do {
                      list.add(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                  } while (c.moveToNext());
              }
              c.close();
          }
      }


      /**
       * Intersects the favorites with the deleted paths and removes all matches in one call.
       */
      private void deleteFavandRec() {
          long oldT = System.currentTimeMillis();
          List<String> favlist = FileMgrdB.queryFav(mContext, DataService.ViewType.VIEW_FAV);
          List<String> tmpList = new ArrayList<String>();
          for (int i = 0; i < favlist.size(); i++) {
              if (mDeleteListPaths.contains(favlist.get(i))) {
                  tmpList.add(favlist.get(i));
              }
          }
          // drop deleted files from the favorites
          if (tmpList.size() > 0) {
              FileMgrdB.deleteFavItem(tmpList);
          }
          Log.v(TAG, "deleteFavandRec time = " + (System.currentTimeMillis() - oldT));
      }

      private void deleteCommit() {
          // Runs off the caller's thread and reads and clears the same list that remove keeps
          // filling.
          Thread thread = new Thread(){
              @Override
              public void run() {
                  Log.v (TAG, "commit mDeleteListPaths.size = " + mDeleteListPaths.size());
                  if (mDeleteListPaths.size() > 0) {
                      deleteFavandRec();
                      mDeleteListPaths.clear();
                  }
              }
          };
          thread.start();
      }

      public void commit() {
          deleteCommit();
          scanCommit();
      }

      /**
       * An exception while starting the scan is printed and not rethrown, so commit still returns
       * normally.
       */
      private void scanCommit() {
          try {
              if (mAddListPaths != null) {
                  Log.d(TAG, "commit mAddListPaths.size = " + mAddListPaths.size())    ;
                  if (mAddListPaths.size() > 0) {
                      MediaScannerHelper scannerHelper = new MediaScannerHelper(mContext, mAddListPaths);
                      // The helper takes the action and this instance forgets it, so a later
                      // commit on the same instance scans without broadcasting.
                      scannerHelper.mAction = mAction;
                      mAction = null;
                      scannerHelper.scan();
                  }
              }
              Log.d("MediaScannerHelper", "MediaScannerDisconnected() ===mCx is Null? " + (mContext == null));
          } catch (Exception e) {
              e.printStackTrace();
          }
      }

      private static final class MediaScannerHelper implements MediaScannerConnection.MediaScannerConnectionClient {
          private static final String TAG = "MediaScannerHelper";
          private String[] paths;
          private int mCount;
          private List<String> mList;
          private Context mCx;
          private String mAction;

          /**
           * Copies the list into paths and then clears the caller's list, so the scanner's add
           * list is empty again and mList refers to that emptied list.
           */
          public MediaScannerHelper(Context cx, List<String> list) {
              mList = list;
              paths = new String[list.size()];
              list.toArray(paths);
              list.clear();
              mCx = cx;
              Log.d(TAG, "mList.size = " + mList.size() + " paths = " + paths.length);
          }

          @Override
          public void onMediaScannerConnected() {
              Log.d(TAG, "onMediaScannerConnected start");
              Log.d(TAG, "paths.size = " + paths.length);
          }

          /**
           * Called once per scanned path. The action is broadcast only when the count reaches
           * paths.length, then this helper's action is cleared so it is sent once. If any
           * path never completes, no broadcast is sent.
           */
          @Override
          public void onScanCompleted(String path, Uri uri) {
              Log.d(TAG, "path = " + path);
              Log.d(TAG, "uri = " + uri);
              mCount++;

              if (mAction != null) {
                  if (mCount == paths.length) {
                      Intent intent = new Intent();
                      intent.setAction(mAction);
                      mCx.sendBroadcast(intent);
                      mAction = null;
                  }
              }
          }

          public void doScanFile() {
              extracted();
          }

          private void extracted() {
              Log.d(TAG, "extracted paths = " + paths.length);
              // Null MIME types let the system infer them from the file extensions; this helper
              // receives each completion callback.
              MediaScannerConnection.scanFile(mCx, paths, null, this);
          }

          public void scan() {
              Log.d(TAG, "scan");
              doScanFile();
          }
      }


}
