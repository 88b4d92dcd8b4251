/*
 * Lists the kinds of coupon request, each with a distinct integer code from 1 to 15. fromTypeValue
 * maps such a code back to its constant.
 */
package com.seldedex.ma2.coupon.view

/**
 * クーポン情報のリクエストの種別
 */
enum class CouponRequestType(val typeValue: Int) {

    /**
     * 一般クーポンリスト
     */
    GET_COMMON_COUPON_LIST(1),

    /**
     * 一般クーポンカウント
     */
    GET_COMMON_COUPON_COUNT(2),

    /**
     * プライベートクーポンリスト
     */
    GET_PRIVATE_COUPON_LIST(3),

    /**
     * プライベートクーポンカウント
     */
    GET_PRIVATE_COUPON_COUNT(4),

    /**
     * お気に入り店舗のクーポンリスト
     */
    GET_FAVORITE_SHOP_COUPON_LIST(5),

    /**
     * お気に入り店舗のクーポンカウント
     */
    GET_FAVORITE_SHOP_COUPON_COUNT(6),

    /**
     * 懸賞クーポンリスト
     */
    GET_PRIZE_COUPON_LIST(7),

    /**
     * 懸賞クーポンカウント
     */
    GET_PRIZE_COUPON_COUNT(8),

    /**
     * クーポン使用結果
     */
    USE_COUPON(9),

    /**
     * お気に入りをセットした際のAPI。
     */
    SET_FAVORITE_COUPON(10),

    /**
     * お気に入りを解除したい場合のAPI。
     */
    DELETE_FAVORITE_COUPON(11),

    /**
     * 指定した顧客IDのお気に入りクーポン情報を取得(一括取得)
     */
    GET_FAVORITE_COUPON_LIST(12),

    /**
     * カテゴリ情報を取得
     */
    GET_CATEGORY_LIST(13),

    /**
     * 懸賞クーポンの懸賞処理
     */
    PUBLISH_PRIZE_COUPON(14),

    /**
     * クーポン閲覧履歴の記録
     */
    SET_COUPON_VIEW_LOG(15);

    companion object {
        fun fromTypeValue(value: Int): CouponRequestType? {
            // A linear scan over all constants in which 9 gives USE_COUPON, while a code with no
            // match, such as 0 or 16, gives null.
            return values().firstOrNull { it.typeValue == value }
        }
    }
}
