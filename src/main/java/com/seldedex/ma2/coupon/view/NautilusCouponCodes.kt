package com.seldedex.ma2.coupon.view

/**
 * NautilusCoupon module Codes
 */
object NautilusCouponCodes {
    /**
     * コンテンツ管理指定のCouponId引数用キー
     */
    const val ARG_COUPON_ID = "couponId"

    /**
     * コンテンツ管理指定のCouponType引数用キー
     */
    const val ARG_COUPON_TYPE = "couponType"

    /**
     * クーポン詳細画面用ActivityResultRegister指定用KEY
     */
    const val REGISTER_KEY_COUPON_DETAIL = "couponDetail"

    /**
     * お気に入りクーポン一覧用ActivityResultRegister指定用KEY
     */
    const val REGISTER_KEY_FAVORITE_COUPON_LIST = "favoriteCouponList"
}
