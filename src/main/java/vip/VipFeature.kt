package vip

/**
 * value is the numeric feature id; ids 10 and 11 are not used.
 */
enum class VipFeature(val value: Int) {

    /**
     * ugc个人账户
     */
    UGCYXBJ(0),

    /**
     * ugc 成为个人账户
     */
    UGCPER(1),

    /**
     * 实时语音转文字
     */
    ASR(2),

    BALANCE(3),

    /**
     * 扫描王
     */
    SCANNER_VIP(4),

    /**
     * 素材
     */
    MATERIAL_VIP(5),

    /**
     * 字体
     */
    FONT(6),

    /**
     * 三方图片
     */
    THIRD_IMAGE(7),

    /**
     * ai
     */
    AI_VIP(8),

    /**
     * 课程
     */
    ACADEMY(9),

    /**
     * 印象
     */
    YX_VIP(12),

    /**
     * 限时活动
     */
    TIME_VIP(13)
}
