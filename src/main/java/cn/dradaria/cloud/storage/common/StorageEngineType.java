/*
 * Maps each storage engine kind to a numeric id and an action string, with lookups in both
 * directions that fall back to UNKNOWN.
 */
package cn.dradaria.cloud.storage.common;

public enum StorageEngineType {
    /**未知网盘*/
    UNKNOWN(0,""),
    /**Nubia网盘*/
    NUBIA_PCS(1,"nubia.cloud.action.NubiaPCSEngine"),
    /**百度网盘*/
    BAIDU_PCS(2,"nubia.cloud.action.BaiduPCSEngine"),
    /**七牛网盘*/
    QINIU_PCS(3,"nubia.cloud.action.QiNiuPCSEngine"),
    /**阿里网盘*/
    ALI_PCS(4,"nubia.cloud.action.ALiPCSEngine");

    private final int mValue;
    private final String mAction;
    StorageEngineType(int value,String action){
        mValue = value;
        mAction = action;
    }

    /**
     * 网盘标识
     * @return 返回int值
     */
    public int intValue(){
        return mValue;
    }

    /**
     * 网盘action
     * @return 返回action
     */
    public String getAction(){
        return mAction;
    }

    /**
     * 从int转换
     * @param type 要转换成的类型
     * @return 返回对应的枚举值
     */
    public static StorageEngineType valueOf(int type){
        // Linear scan over the five constants; an unmatched id such as 9 returns UNKNOWN instead
        // of throwing.
        for(StorageEngineType tmp : values()){
            if(tmp.mValue == type){
                return tmp;
            }
        }
        return StorageEngineType.UNKNOWN;
    }

    /**
     * 从Action转换
     * @param action 要转换成的类型
     * @return 返回对应的枚举值
     */
    public static StorageEngineType valueOfAction(String action){
        for(StorageEngineType tmp : StorageEngineType.values()){
            // A null action is rejected inside the loop and so falls through to UNKNOWN; matching
            // is exact and case-sensitive.
            if(action != null && action.equals(tmp.mAction)){
                return tmp;
            }
        }
        return StorageEngineType.UNKNOWN;
    }
}
