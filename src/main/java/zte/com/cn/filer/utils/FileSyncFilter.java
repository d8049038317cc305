/*
 * Runs file searches off the calling thread, reports hits to an Android Handler, and builds
 * highlighted file names for display. filter stores the query in a shared field, parses it into
 * date bounds for date searches, cancels the previous task and submits a new recursive scan to a
 * single background thread. The scan walks directories depth first and posts message 4098 with the
 * absolute path of each match. It stops once the shared query no longer refers to the string it
 * started with. Date queries use the text forms from SearchDateUtil.getDateString and are tested
 * with its range helpers.
 */
package zte.com.cn.filer.utils;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import zte.com.cn.filer.FilerActivity;
import zte.com.cn.filer.domain.StorageItem;
import zte.com.cn.filer.service.StorageService;

public class FileSyncFilter{
    /**
     * A single worker thread runs scans one at a time, so a new scan starts only after the
     * cancelled one returns.
     */
    private static ExecutorService transThread = Executors.newSingleThreadExecutor();
    private static Future<?> transPending;
    /**
     * Identifies the current search; running scans compare it by reference with their own string
     * to know when they are stale.
     */
    private static volatile String mSearchString = "";

    private static volatile Date d1 = null;
    private static volatile Date d2 = null;
    private static final int DATE_TYPE_ONDAY = 0x20001;
    private static final int DATE_TYPE_BETWEEN = 0x20002;
    private static final int DATE_TYPE_BEFORE = 0x20003;
    private static volatile int queryDateType = DATE_TYPE_ONDAY;
    /**
     * Each call replaces the current query and date bounds before the old task is cancelled, and
     * cancel(true) only interrupts, so the old scan ends at its next reference check.
     */
    public static synchronized void filter(final File rootFile, String searchString, final Handler handler, final boolean searchGlobal, final boolean searchName){
        mSearchString = searchString;
        formatQueryString(searchName);

        if (transPending != null) {
            transPending.cancel(true);
        }
        transPending = transThread.submit(new Runnable() {
            public void run() {
                if (searchGlobal){
                    // A global search walks every entry of StorageService.rootPaths in list order
                    // and sends no 4099 message afterwards; only the single-root branch signals
                    // completion with 4099.
                    for (StorageItem storageItem : StorageService.rootPaths) {
                        doScan(new File(storageItem.getRootPath()), searchString, handler, searchName);
                    }
                } else {
                    doScan(rootFile, searchString, handler, searchName);
                    handler.sendEmptyMessage(4099);
                }
            }
        });
    }

    private static void doScan(File rootFile, String searchString, Handler handler, boolean nameSearch){
		// Reference comparison: a later filter call that stores a different String object makes
		// this scan return at the next check.
		if(mSearchString != searchString)
			return;
		
        if (null != rootFile) {
            File[] files = rootFile.listFiles();
            // unreadable or missing directories yield no listing
            if (files == null)
                return;
            for (File file : files) {
            	if (mSearchString != searchString)
            		return;
            	
                // Hidden names are skipped together with their whole subtree unless
                // FilerActivity.showDot is set.
                if (!file.getName().startsWith(".") || FilerActivity.showDot) {
                    if (file.isDirectory()) {
                        // Children are scanned before the directory itself is tested, so matches
                        // inside a folder are posted before the folder.
                        doScan(file, searchString, handler, nameSearch);
                    }

                    boolean isMatch = false;
                    if (nameSearch) {
                    	// Case-insensitive substring match, so "read" matches "ReadMe.txt".
                    	if(file.getName().toLowerCase().contains(searchString.toLowerCase())){
                    		if(mSearchString != searchString)
                    			return;
                    		else 
                    			isMatch = true;
                    	}
                    } else {
                    	if(mSearchString != searchString)
                			return;
                        // With no date parsed, the mode stays on-day with d1 null, and
                        // isTimeMatchToday then rejects every file.
                        switch (queryDateType) {
                        case DATE_TYPE_ONDAY:
                            if (SearchDateUtil.isTimeMatchToday(file.lastModified(), d1)) {
                                isMatch = true;
                            }
                            break;

                        case DATE_TYPE_BETWEEN:
                            if (SearchDateUtil.isTimeBteween(file.lastModified(), d1, d2)) {
                                isMatch = true;
                            }
                            break;

                        case DATE_TYPE_BEFORE:
                            if (SearchDateUtil.isTimeBefore(file.lastModified(), d2)) {
                                isMatch = true;
                            }
                            break;
                        }
                    }

                    if (isMatch) {
                        Message msg = handler.obtainMessage(4098);
                        msg.obj = file.getAbsolutePath();
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Highlights in red each exact-case occurrence of the text first found case-insensitively; an
     * empty highlight text returns the name unchanged.
     */
    public static CharSequence getFormatName(String name, String hightText){
        CharSequence hightname = name;
        if (!hightText.equals("") && !TextUtils.isEmpty(hightText)) {
        	String tmpName = name.toLowerCase();
        	String tmpHightText = hightText.toLowerCase();
        	int start = tmpName.indexOf(tmpHightText);
        	if (start != -1){
        		int end = start + tmpHightText.length();
        		String rpStr = name.substring(start, end);
				StringBuilder sb = new StringBuilder();
				// Splits on the literal text with its original case and keeps empty parts (limit
				// -1). For example, "ReadMe.read" with "read" gives rpStr "Read" and parts ["",
				// "Me.read"], so only the leading "Read" is colored.
				String[] parts = name.split(Pattern.quote(rpStr), -1);
				for (int i = 0; i < parts.length; i++) {
					if (i > 0) {
						sb.append("<font color='#ff0000'>").append(TextUtils.htmlEncode(rpStr)).append("</font>");
					}
					// Every part is HTML-escaped so characters such as < in file names are not
					// parsed as markup by Html.fromHtml.
					sb.append(TextUtils.htmlEncode(parts[i]));
				}
				String ret = sb.toString();
				hightname = Html.fromHtml(ret);
        	}
        }
        return hightname;
    }
    
    /**
     * Resets the bounds, then chooses the mode from which sides parse: "a~b" gives between, "a"
     * gives on-day, and "~b" gives before, because the empty left side fails to parse.
     */
    private static void formatQueryString(boolean nameSearch) {
        d1 = null;
        d2 = null;
        queryDateType = DATE_TYPE_ONDAY;
        if (!nameSearch) {
            // Parsed dates are midnight of that day in the default time zone; any part that fails
            // to parse leaves its date null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String[] strs = getTimeBlock();
            try {
                d1 = sdf.parse(strs[0]);
            } catch (Exception e) {
            }
            try {
                d2 = sdf.parse(strs[1]);
            } catch (Exception e) {
            }

            if(d1 != null && d2 == null){
            	queryDateType = DATE_TYPE_ONDAY;
            } else if (d1 != null && d2 != null) {
                queryDateType = DATE_TYPE_BETWEEN;
            } else if (d1 == null && d2 != null) {
                queryDateType = DATE_TYPE_BEFORE;
            }
        }
    }

    /**
     * Splits at the first "~" and trims both sides; without "~", the whole trimmed query is the
     * first part and the second is null.
     */
    private static String[] getTimeBlock() {
        String[] ret = new String[2];
        if (mSearchString.contains("~")) {
            ret[0] = mSearchString.substring(0, mSearchString.indexOf("~")).trim();
            ret[1] = mSearchString.substring(mSearchString.indexOf("~") + 1).trim();
        } else {
            ret[0] = mSearchString.trim();
            ret[1] = null;
        }
        return ret;
    }
}
