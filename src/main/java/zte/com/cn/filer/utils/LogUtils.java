package zte.com.cn.filer.utils;

public class LogUtils {

    /**
     * 输出打印信息所在的文件和行数
     */
    public static String getLineInfo() {
        // Index 1 is this method's caller, so the file and line reported are the caller's.
        StackTraceElement ste = new Throwable().getStackTrace()[1];
        return ste.getFileName() + ": Line " + ste.getLineNumber();
    }
}
