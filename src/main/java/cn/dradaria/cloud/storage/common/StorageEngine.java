package cn.dradaria.cloud.storage.common;

import android.os.Bundle;

import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;

/**
 * An IStorage that can also be configured with account info and a Bundle of parameters.
 */
public interface StorageEngine extends IStorage{
    /**
     * engine配置
     * @param accountInfo 账号信息
     * @param parms 参数
     */
    void setupWithConfig(PCSAccountInfo accountInfo, Bundle parms);
}
