package com.seldedex.ma2.coupon.view

/**
 * クーポン閲覧ログの参照元区分; [typeValue] is sent as the view log's view type.
 */
enum class CouponBrowseType(val typeValue: Int) {
    /** クーポン詳細の閲覧 */
    DETAIL(1),

    /** クーポン本文のURLのタップ */
    TAP_URL(2)
}
