package com.seldedex.ma2.coupon.api

import com.squareup.moshi.Json

/** クーポン使用APIのレスポンス (one coupon or several); only its arrival is used. */
data class UseCouponResponse(
    @Json(name = "date") val date: String? = null
)

/** お気に入り登録APIのレスポンス; only its arrival is used. */
data class SetFavoriteCouponResponse(
    @Json(name = "date") val date: String? = null
)

/** クーポン閲覧ログ登録APIのレスポンス; only its arrival is used. */
data class SetCouponViewLogResponse(
    @Json(name = "date") val date: String? = null
)

/** 応募用クーポン発行APIのレスポンス: the coupons published, each with its exchange id. */
data class PublishPrizeCouponResponse(
    @Json(name = "items") val items: List<CouponApiCommonCouponNormalResponse>? = null
)

/** カテゴリ一覧取得APIのレスポンス */
data class CategoryListResponse(
    @Json(name = "items") val items: List<Category>? = null
)
