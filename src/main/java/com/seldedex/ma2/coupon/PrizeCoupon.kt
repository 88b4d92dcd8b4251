package com.seldedex.ma2.coupon

import android.net.Uri
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * 発行された応募用クーポン. The fields are those of [Coupon]; a prize coupon always has its
 * exchangeId, and its use time is [useDatetime].
 */
data class PrizeCoupon(
    val exchangeId: Int,
    val couponId: Int,
    val couponManageTitle: String,
    val couponImageText: String?,
    val couponText: String?,
    val noticeText: String?,
    val releaseDatetime: NautilusZonedDateTime,
    val closeDatetime: NautilusZonedDateTime?,
    val useStartDatetime: NautilusZonedDateTime?,
    val useEndDatetime: NautilusZonedDateTime?,
    val barcode: String?,
    val barcodeImagePath: Uri?,
    val couponCode: String?,
    val maxSheet: Int?,
    val useType: CouponUseType?,
    val useLimit: Int?,
    val categoryIds: List<Int>?,
    val sortNo: Int?,
    val searchWord: String?,
    val couponImageList: List<CouponImage>?,
    val useDatetime: NautilusZonedDateTime?,
    val couponType: CouponType?,
    val flagFavorite: Boolean?,
    val useCount: Int?,
    val alias: String?
)
