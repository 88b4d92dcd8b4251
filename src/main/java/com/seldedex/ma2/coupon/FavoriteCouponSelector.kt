/*
 * Unwraps an index-coupon pair to its coupon, discarding the favorite-list position that
 * FavoriteCouponIndexMapper paired with it.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.coupon.api.CouponApiCommonCouponNormalResponse

internal object FavoriteCouponSelector : (Pair<Int, CouponApiCommonCouponNormalResponse>) -> CouponApiCommonCouponNormalResponse {

    override fun invoke(value: Pair<Int, CouponApiCommonCouponNormalResponse>): CouponApiCommonCouponNormalResponse {
        return value.second
    }
}
