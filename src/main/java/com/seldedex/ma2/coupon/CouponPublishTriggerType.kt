package com.seldedex.ma2.coupon

/**
 * 応募用クーポン発行トリガー種別; [typeValue] is sent as the publish timing type.
 */
enum class CouponPublishTriggerType(val typeValue: Int) {
    /** アプリ初回ダウンロード */
    APP_DOWNLOAD(1),

    /** クーポンコード */
    COUPON_CODE(2),

    /** 会員カード登録 */
    MEMBER_CARD_REGISTRATION(3),

    /** 機器初期会員登録 */
    INITIAL_MEMBER_REGISTRATION(4),

    /** 景品 */
    PRIZE(5)
}
