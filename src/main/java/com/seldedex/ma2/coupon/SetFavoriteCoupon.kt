/*
 * Sends one request that can add and remove favorite coupons together, fills app and account
 * identity from NautilusCoupon, and returns the API response as is.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.coupon.api.SetFavoriteCouponRequest
import com.seldedex.ma2.coupon.api.SetFavoriteCouponResponse

/**
 * お気に入り登録・削除ステータス変更 (お気に入りの解除も当APIを使用する)
 */
suspend fun setFavoriteCoupon(addFavoriteCouponIdList: List<Int>?, removeFavoriteCouponIdList: List<Int>?): SetFavoriteCouponResponse {
    // Both id lists pass through unchanged, so either may be null; identity values are read anew
    // on each call.
    return NautilusCoupon.apiClient.setFavoriteCoupon(SetFavoriteCouponRequest(
        NautilusCoupon.nautilusAppInfo.appVersion,
        appLocale = NautilusCoupon.nautilusAppInfo.appLocale,
        osVersion = NautilusCoupon.nautilusAppInfo.osVersion,
        shopAccountAppId = NautilusCoupon.shopAccountAppId,
        cId = NautilusCoupon.cId,
        pId = NautilusCoupon.pId,
        addCouponIdList = addFavoriteCouponIdList,
        deleteCouponIdList = removeFavoriteCouponIdList
    ))
}
