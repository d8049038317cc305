/*
 * Produces the date-range query strings for the search screen and tests file timestamps against
 * parsed bounds. getDateString turns a chosen option into "day", "start~end" or "~end" text in
 * yyyy-MM-dd form, which FileSyncFilter parses back into one or two dates. The is* helpers then
 * compare a file's lastModified milliseconds with those midnight-based dates.
 */
package zte.com.cn.filer.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import zte.com.cn.filer.R;

public class SearchDateUtil {
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private static String getTodayString(){
        return sdf.format(new Date());
    }
    
    /**
     * The range runs from seven days before now to today, so both ends are inclusive after
     * parsing.
     */
    private static String getWeekString(){
    	Calendar c = Calendar.getInstance();
    	String endTime = sdf.format(c.getTime());
    	c.add(Calendar.DATE, -7);
    	String startTime = sdf.format(c.getTime());
        return startTime+"~"+endTime;
    }
    
    private static String getMonthString(){
    	Calendar c = Calendar.getInstance();
    	String endTime = sdf.format(c.getTime());
    	c.add(Calendar.MONTH, -1);
    	String startTime = sdf.format(c.getTime());
        return startTime+"~"+endTime;
    }
    
    /**
     * With no start, the query selects the before mode, matching files older than the day one
     * month ago.
     */
    private static String getEarlierString(){
    	Calendar c = Calendar.getInstance();
    	c.add(Calendar.MONTH, -1);
    	String endTime = sdf.format(c.getTime());
        return "~"+endTime;
    }
    
    /**
     * Unknown ids return an empty query.
     */
    public static String getDateString(int id){
    	String ret="";
    	switch (id) {
		case R.id.type_today:
			ret=getTodayString();
			break;
		case R.id.type_week:
			ret = getWeekString();
			break;
		case R.id.type_month:
			ret = getMonthString();
			break;
		case R.id.type_earlier:
			ret = getEarlierString();
			break;
		}
    	return ret;
    }

    public static boolean isTimeMatchToday(long fd, Date d) {

        boolean ret = false;
        if (null != d) {
            long stmp = fd - d.getTime();
            // 24*60*60*1000 = 86,400,000 ms, so a file matches from the day's midnight up to and
            // including the next midnight.
            if (stmp >= 0 && stmp <= (24*60*60*1000)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Moves the end date forward one day so the whole end day counts: d1 is inclusive and the
     * limit is midnight after d2.
     */
    public static boolean isTimeBteween(long fd, Date d1, Date d2) {
    	Calendar c = Calendar.getInstance();
        c.setTime(d2);
        c.add(Calendar.DATE, 1);
        return (fd >= d1.getTime() && fd < c.getTimeInMillis());
    }

    /**
     * Strictly before midnight of d, so files from that day itself are excluded.
     */
    public static boolean isTimeBefore(long fd, Date d) {
        return ((fd - d.getTime()) < 0);
    }
}
