/*
 * Builds and reads URI query parameters, including the caller_is_syncadapter flag. Building uses
 * Uri.Builder. Reading scans the encoded query string by hand: a name only matches at the start of
 * a parameter. The boolean reader treats a value as false only when it is exactly "0" or "false".
 */
package cn.dradaria.cloud.utils;

import android.net.Uri;
import android.text.TextUtils;

public class ContentUriUtil {
    private static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";

    /**
     * Appends caller_is_syncadapter=true only when the flag is true; otherwise the same Uri is
     * returned unchanged.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean changeDefaultFolder) {
        return changeDefaultFolder ? uri.buildUpon()
                .appendQueryParameter(CALLER_IS_SYNCADAPTER, "true").build() : uri;
    }
    
    
    /**
     * appendQueryParameter adds rather than replaces, so repeated calls create duplicate names;
     * getQueryParameter then returns the first.
     */
    public static Uri addLongParam(Uri uri,String paramname,long paramvalue){
    	return uri.buildUpon().appendQueryParameter(paramname, String.valueOf(paramvalue)).build();
    }
    
    public static Uri addBooleanParam(Uri uri,String paramname,boolean paramvalue){
    	return uri.buildUpon().appendQueryParameter(paramname, String.valueOf(paramvalue)).build();
    }
    
    /**
     * A missing, empty or unparseable value yields defaultVal; for example "12abc" prints a stack
     * trace and returns the default.
     */
    public static long getLongParam(Uri uri,String name,long defaultVal){
    	String ret = getQueryParameter(uri, name);
    	if(!TextUtils.isEmpty(ret)){
    		try {
				return Long.parseLong(ret);
			} catch (Exception e) {
				e.printStackTrace();
				return defaultVal;
			}
    	}else{
    		return defaultVal;
    	}
    }
    
    public static boolean isSyncAdapterParameter(Uri uri) {
        return readBooleanQueryParameter(uri, CALLER_IS_SYNCADAPTER, false);
    }

    /**
     * The key counts only at the start of the query or after '&', and only when followed by '=',
     * '&' or the end of the query. Once found, the result is false only for "=0" or a
     * case-insensitive "=false" that ends the parameter. For example,
     * "caller_is_syncadapter=FALSE" gives false, while "caller_is_syncadapter=no", a bare
     * "caller_is_syncadapter" or "caller_is_syncadapter=" give true.
     */
    public static boolean readBooleanQueryParameter(Uri uri, String key, boolean defaultValue) {
        String encodedQuery = uri.getEncodedQuery();
        if (null == encodedQuery)
            return defaultValue;

        int index = encodedQuery.indexOf(key);
        // Skips occurrences inside other names or values, such as "xcaller_is_syncadapter=1".
        while (index != -1 && !isParameterAt(encodedQuery, index, key.length())) {
            index = encodedQuery.indexOf(key, index + 1);
        }
        if (index == -1) {
            return defaultValue;
        }

        int length = index + key.length();
        return !matchQueryParameter(encodedQuery, length, HAS_0, false)
                && !matchQueryParameter(encodedQuery, length, HAS_FALSE, true);
    }
    
    private static boolean isParameterAt(String encodedQuery, int index, int keyLength) {
        int end = index + keyLength;
        return (index == 0 || encodedQuery.charAt(index - 1) == QUERY_TOKEN)
                && (end == encodedQuery.length()
                        || encodedQuery.charAt(end) == QUERY_PARAM_SPLITER
                        || encodedQuery.charAt(end) == QUERY_TOKEN);
    }

    private static final String HAS_0 = "=0";
    private static final String HAS_FALSE = "=false";
    private static final char QUERY_TOKEN = '&';
    /**
     * The end check stops a prefix from matching, so "=01" is not read as "=0".
     */
    private static boolean matchQueryParameter(String encodedQuery, int index, String checkString,
            boolean ignoreCase) {
        final boolean match = encodedQuery.regionMatches(ignoreCase, index, checkString, 0,
                checkString.length());

        if (match) {
            final int terminalLength = index + checkString.length();

            if (encodedQuery.length() == terminalLength
                    || encodedQuery.charAt(terminalLength) == QUERY_TOKEN) {
                return true;
            }
        }

        return false;
    }
    
    private static final char QUERY_PARAM_SPLITER = '=';
    private static final char QUERY_START = '?';
    /**
     * Returns the URL-decoded value of the first parameter whose name matches exactly; "a=" yields
     * "". When a match is followed by something other than '=', such as "ab=1" when looking for
     * "a", scanning resumes after that occurrence.
     */
    public static String getQueryParameter(Uri uri,String name){
    	String encodedQuery = uri.getEncodedQuery();
        if (null == encodedQuery)
            return null;
        int start=0;
        int querylen =  encodedQuery.length();
        int namelen = name.length();
        while(true){
        	int index = encodedQuery.indexOf(name,start);
        	if(index == -1){
        		return null;
        	}
        	// the name only counts when it starts a parameter
        	if(index >0){
        		char preChar= encodedQuery.charAt(index-1);
        		if(preChar != QUERY_START && preChar != QUERY_TOKEN){
        			start = index+namelen;
        			continue;
        		}
        	}
        	start = index+namelen;
        	// The name ends the query with no '=', so there is no value to return.
        	if(querylen == start){
        		return null;
        	}
        	if(encodedQuery.charAt(start) == QUERY_PARAM_SPLITER){
        		int valuestart = start+1;
        		// The value runs to the next '&' or to the end of the query.
        		int valueend = encodedQuery.indexOf(QUERY_TOKEN, valuestart);
        		return Uri.decode(valueend==-1?encodedQuery.substring(valuestart):encodedQuery.substring(valuestart, valueend));
        	}
        }
    }
}
