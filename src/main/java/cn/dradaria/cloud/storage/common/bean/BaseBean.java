package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;

/**
 * Result code and message shared by every result bean. Parcel layout is code, msg, taskId; the
 * subclasses write their own fields after these.
 */
public class BaseBean {
    public int code;
    public String msg;
    public String taskId;

    public BaseBean() {
    }

    public BaseBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public void init(BaseBean bean) {
        this.code = bean.code;
        this.msg = bean.msg;
        this.taskId = bean.taskId;
    }

    public void readFromParcel(Parcel in) {
        code = in.readInt();
        msg = in.readString();
        taskId = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        out.writeString(msg);
        out.writeString(taskId);
    }

    @Override
    public String toString() {
        return "code:" + code + " msg:" + msg;
    }
}
