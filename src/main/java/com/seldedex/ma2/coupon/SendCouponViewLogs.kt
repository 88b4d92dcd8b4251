/*
 * Suspending entry point that hands the given coupon view logs to NautilusCoupon.setCouponViewLog.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.coupon.api.CouponViewLog

/**
 * クーポン閲覧のアクセスログを送信する.
 *
 * @param couponViewLogList クーポン閲覧のログリスト
 */
suspend fun sendCouponViewLogs(couponViewLogList: List<CouponViewLog>) {
    NautilusCoupon.setCouponViewLog(couponViewLogList)
}
