/*
 * Holds one coupon's display data for a recycler list item, mostly optional text and numbers, and
 * derives its view type from barcode and usage fields when built.
 */
package com.seldedex.ma2.coupon.view

import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.view.NautilusRecyclerViewItem

/**
 * flagFavorite is the only mutable field and is part of the generated equals, so changing it
 * alters the comparator's content check.
 */
data class CouponForView(
        override val headerTitle: String? = null,
        val useEndDatetimeText: String? = null,
        val couponState: CouponStateForView,
        val couponId: Int? = null,
        val couponImageText: String? = null,
        val couponText: String? = null,
        val noticeText: String? = null,
        val releaseDatetime: String? = null,
        val closeDatetime: String? = null,
        val useStartDatetime: String? = null,
        val useEndDatetime: String? = null,
        val barcode: String? = null,
        val validEndDatetime: String? = null,
        val barcodeImagePath: String? = null,
        val couponCode: String? = null,
        val maxSheet: Int? = null,
        val useType: Int? = null,
        val useLimit: Int? = null,
        val categoryIds: List<Int>? = null, // カテゴリ選別カテゴリID一覧
        val sortNo: Int? = null,
        val searchWord: String? = null,
        val couponImageList: List<CouponImageForView>? = null,
        val useDatetime: String? = null,
        val couponType: CouponType? = null,
        val exchangeId: Int?,
        var flagFavorite: Boolean? = null) : NautilusRecyclerViewItem {
    /**
     * As a body property it is computed once per construction and left out of equals and hashCode,
     * but copy recomputes it from the new values.
     */
    internal val couponViewType = CouponViewType.decideCouponViewType(barcode, barcodeImagePath, maxSheet, useType, useDatetime)
}
