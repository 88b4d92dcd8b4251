package com.seldedex.ma2.coupon.api

import com.seldedex.ma2.coupon.CouponType
import com.squareup.moshi.Json

/**
 * [UseCouponMultiRequest]の一部
 * @property couponId Int
 * @property exchangeId Int?
 * @property couponType Int
 */
data class UseCouponTargetId(
    @Json(name = "n_coupon_id") val couponId: Int,
    @Json(name = "n_exchange_id") val exchangeId: Int? = null,
    @Json(name = "n_coupon_type") val couponType: Int
) {
    /**
     * Only the prize factory sets exchangeId. The common, private and favorite-shop factories
     * build identical objects with exchangeId left null, which Moshi omits from the JSON unless
     * the adapter serializes nulls. Each factory stores couponType.typeValue rather than the enum
     * itself, and none checks that the given CouponType matches the kind its name suggests.
     */
    companion object {
        /**
         * 共通クーポン生成
         * @param couponId Int
         * @param couponType [CouponType]
         * @return [UseCouponTargetId]
         */
        @JvmStatic
        fun createUseCommonCouponTargetId(
            couponId: Int,
            couponType: CouponType
        ): UseCouponTargetId =
            UseCouponTargetId(couponId = couponId, couponType = couponType.typeValue)

        /**
         * プライベートクーポン生成
         * @param couponId Int
         * @param couponType [CouponType]
         * @return [UseCouponTargetId]
         */
        @JvmStatic
        fun createUsePrivateCouponTargetId(
            couponId: Int,
            couponType: CouponType
        ): UseCouponTargetId =
            UseCouponTargetId(couponId = couponId, couponType = couponType.typeValue)

        /**
         * お気に入り店舗クーポン生成
         * @param couponId Int
         * @param couponType [CouponType]
         * @return [UseCouponTargetId]
         */
        @JvmStatic
        fun createUseFavoriteShopCouponTargetId(
            couponId: Int,
            couponType: CouponType
        ): UseCouponTargetId =
            UseCouponTargetId(couponId = couponId, couponType = couponType.typeValue)

        /**
         * プライズクーポン生成
         * @param couponId Int
         * @param exchangeId Int
         * @param couponType [CouponType]
         * @return [UseCouponTargetId]
         */
        @JvmStatic
        fun createUsePrizeCouponTargetId(
            couponId: Int,
            exchangeId: Int,
            couponType: CouponType
        ): UseCouponTargetId =
            UseCouponTargetId(
                couponId = couponId,
                exchangeId = exchangeId,
                couponType = couponType.typeValue
            )
    }
}
