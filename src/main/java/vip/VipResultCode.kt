/*
 * Names the outcomes of VIP payment and agreement operations, each tied to a fixed integer code
 * from 0 to 16.
 */
package vip

/**
 * Declaration order differs from code order: UN_SIGN_AGREEMENT_FAILED (11) is listed before
 * ALREADY_UN_SIGN_AGREEMENT (10), so ordinal must not be used in place of code.
 */
enum class VipResultCode(val code: Int) {
    /**
     * 未知错误
     */
    UNKNOWN(0),

    /**
     * 成功
     */
    SUCCESS(1),

    /**
     * 请求参数错误
     */
    INVALID_PARAM(2),

    /**
     * 无权访问
     */
    PERMISSION_DENIED(3),

    /**
     * 对应的三方数据不存在
     */
    NOT_EXIST(4),

    /**
     * 已经存在（包年，签约等）
     */
    EXISTED(5),

    /**
     * 操作太频繁了
     */
    TOO_OFTEN(6),

    /**
     * 达到限额
     */
    RATE_LIMIT_REACHED(7),

    /**
     * 支付失败
     */
    PAY_FAILED(8),
    /**
     * 签约失败
     */
    SIGN_AGREEMENT_FAILED(9),
    /**
     * 解约失败
     */
    UN_SIGN_AGREEMENT_FAILED(11),

    /**
     * 已经解约
     */
    ALREADY_UN_SIGN_AGREEMENT(10),

    /**
     * 不支持苹果手机解除自动续订
     */
    NOT_SUPPORT_UN_SGIN_ITUNES(12),

    /**
     * 自动扣款失败
     */
    AUTO_CHARGE_FAILED(13),

    /**
     * 扣款失败
     */
    FAIL(14),

    /**
     * 不支持扣款
     */
    NOT_SUPPORT_AUTO_CHARGE(15),

    /**
     * 扣款正在处理中
     */
    CHARGE_ACCEPT(16),
}
