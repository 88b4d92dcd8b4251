/*
 * Keeps only pairs whose index is not -1, meaning the coupon was found among the favorites.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.coupon.api.CouponApiCommonCouponNormalResponse

internal object FavoriteCouponFoundFilter : (Pair<Int, CouponApiCommonCouponNormalResponse>) -> Boolean {

    override fun invoke(pair: Pair<Int, CouponApiCommonCouponNormalResponse>): Boolean {
        return pair.first != -1
    }
}
