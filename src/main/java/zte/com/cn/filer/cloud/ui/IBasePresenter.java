/*
 * Start and stop lifecycle calls shared by every presenter contract in ICloudContract.
 */
package zte.com.cn.filer.cloud.ui;

public interface IBasePresenter {
    public void start();

    public void stop();
}
