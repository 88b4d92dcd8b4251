package com.seldedex.ma2.coupon

import com.seldedex.ma2.coupon.api.CouponApiCommonCouponNormalResponse
import com.seldedex.ma2.coupon.api.FavoriteCouponId

// Pairs a coupon with its position in the favorite list, or -1 when it is not a favorite
internal class FavoriteCouponIndexMapper(private val favoriteCouponIdList: List<FavoriteCouponId>): (CouponApiCommonCouponNormalResponse) -> Pair<Int, CouponApiCommonCouponNormalResponse> {

    override fun invoke(coupon: CouponApiCommonCouponNormalResponse): Pair<Int, CouponApiCommonCouponNormalResponse> {
        // Uses the first matching position, so a duplicated favorite id maps to its earliest
        // index. For example, favorites [7, 3] give coupon 3 the index 1.
        return favoriteCouponIdList.indexOfFirst { favoriteCouponId -> favoriteCouponId.couponId == coupon.couponId } to coupon
    }
}
