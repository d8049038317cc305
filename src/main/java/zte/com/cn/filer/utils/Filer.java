/*
 * Two small helpers: one cuts trailing spaces from a file name, the other reports the file and
 * line of its caller for logging.
 */
package zte.com.cn.filer.utils;

public class Filer {

    private static final String TAG = "Filer";

    /**
     * Removes only trailing spaces and stops at index 0, so one character always stays: "ab  "
     * gives "ab", "   " gives " ", and "" is returned unchanged.
     */
    public static String deleteDotAndSpaces(String fileName) {
        if (fileName.length() < 1) {
            return fileName;
        }
        int index = fileName.length() - 1;
        String temp = "" + fileName.charAt(index);
        while (temp.equals(" ") && (index != 0)) {
            index -= 1;
            temp = "" + fileName.charAt(index);
        }
        fileName = fileName.substring(0, index + 1);
        return fileName;
    }

    public static String getLineInfo() {
        // Frame 0 is getLineInfo itself, so frame 1 is the method that called it.
        StackTraceElement ste = new Throwable().getStackTrace()[1];
        return ste.getFileName() + ": Line " + ste.getLineNumber();
    }
}
