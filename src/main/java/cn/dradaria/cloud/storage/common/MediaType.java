package cn.dradaria.cloud.storage.common;

/**
 * Each constant has its own explicit code, so the codes do not depend on declaration order.
 */
public enum MediaType {

    /**
     *未知
     */
    UNKNOWN(0),

    /**
     * 图片
     */
    IMAGE(1),

    /**
     * 音频
     */
    AUDIO(2),

    /**
     * 视频
     */
    VIDEO(3),

    /**
     * 文档
     */
    DOC(4),

    /**
     * 应用
     */
    APP(5),

    /**
     * 压缩包
     */
    ZIP(6);

    private final int mValue;

    MediaType(int mValue) {
        this.mValue = mValue;
    }

    /**
     * 获取int值
     * @return 返回int值
     */
    public int intValue(){
        return mValue;
    }

    /**
     * 从int转换
     * @param mediaType 要转换成的值
     * @return 返回对应的枚举值
     */
    public static MediaType valueOf(int mediaType){
        // Any code with no match, including negative ones, maps to UNKNOWN instead of throwing.
        for (MediaType tmp : MediaType.values()) {
            if(tmp.mValue == mediaType){
                return tmp;
            }
        }
        return MediaType.UNKNOWN;
    }
}
