package com.seldedex.ma2.coupon

/**
 * 使用クーポン情報
 *
 * @property coupon 使用するクーポン
 * @property exchangeId 交換ID, needed for a prize coupon
 */
data class CouponUseInfo(
    val coupon: Coupon,
    val exchangeId: Int? = null
)
