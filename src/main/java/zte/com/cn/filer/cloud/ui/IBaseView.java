/*
 * Lets a view receive its presenter of type T after construction.
 */
package zte.com.cn.filer.cloud.ui;

public interface IBaseView<T extends IBasePresenter> {
    public abstract void setPresenter(T presenter);
}
