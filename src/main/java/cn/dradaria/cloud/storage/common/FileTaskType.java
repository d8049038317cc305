/*
 * Maps file task kinds to integer codes and back; valueOf(int) scans the constants and throws
 * IllegalArgumentException for any code other than 0, 1 or 2.
 */
package cn.dradaria.cloud.storage.common;

public enum FileTaskType {
    ALL(0), DOWNLOAD(1), UPLOAD(2);
    private final int mValue;

    private FileTaskType(final int v) {
        mValue = v;
    }

    public int intValue() {
        return mValue;
    }

    public static FileTaskType valueOf(final int type) {
        for (final FileTaskType taskType : FileTaskType.values()) {
            if (taskType.intValue() == type) {
                return taskType;
            }
        }
        throw new IllegalArgumentException("unknown task type:" + type);
    }
}
