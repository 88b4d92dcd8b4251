package com.seldedex.ma2.coupon.api

import com.squareup.moshi.Json

/**
 * A coupon record of the coupon API. The datetimes are "yyyy-MM-dd'T'HH:mm:ssXXX" texts.
 */
data class CouponApiCommonCouponNormalResponse(
    @Json(name = "coupon_id")
    val couponId: Int,
    @Json(name = "coupon_manage_title")
    val couponManageTitle: String,
    @Json(name = "coupon_image_text")
    val couponImageText: String? = null,
    @Json(name = "coupon_text")
    val couponText: String? = null,
    @Json(name = "notice_text")
    val noticeText: String? = null,
    @Json(name = "release_datetime")
    val releaseDatetime: String,
    @Json(name = "close_datetime")
    val closeDatetime: String? = null,
    @Json(name = "use_start_datetime")
    val useStartDatetime: String? = null,
    @Json(name = "use_end_datetime")
    val useEndDatetime: String? = null,
    @Json(name = "barcode")
    val barcode: String? = null,
    @Json(name = "barcode_image_path")
    val barcodeImagePath: String? = null,
    @Json(name = "coupon_code")
    val couponCode: String? = null,
    @Json(name = "max_sheet")
    val maxSheet: Int? = null,
    @Json(name = "use_type")
    val useType: Int? = null,
    @Json(name = "use_limit")
    val useLimit: Int? = null,
    @Json(name = "category_ids")
    val categoryIds: List<Int>? = null,
    @Json(name = "sort_no")
    val sortNo: Int? = null,
    @Json(name = "searchword")
    val searchWord: String? = null,
    @Json(name = "coupon_image_list")
    val couponImageList: List<CouponImageResponse>? = null,
    @Json(name = "use_datetime")
    val useDatetime: String? = null,
    @Json(name = "coupon_type")
    val couponType: Int? = null,
    @Json(name = "flg_favorite")
    val flagFavorite: Boolean? = null,
    @Json(name = "use_count")
    val useCount: Int? = null,
    @Json(name = "alias")
    val alias: String? = null,
    @Json(name = "exchange_id")
    val exchangeId: Int? = null
)

/**
 * An image of a coupon record.
 */
data class CouponImageResponse(
    @Json(name = "image_path")
    val imagePath: String? = null,
    @Json(name = "aspect_ratio")
    val aspectRatio: Float? = null,
    @Json(name = "sort_no")
    val sortNo: Int? = null
)

/** An item of the common, private and favourite-shop coupon lists: a coupon record. */
typealias CommonCouponListItem = CouponApiCommonCouponNormalResponse

/** An item of the prize coupon list: a coupon record, with its exchange id. */
typealias PrizeCouponListItem = CouponApiCommonCouponNormalResponse
