/*
 * Comparator that orders CouponForView items by the single field named by firstSortKey.keyName.
 * The same key picks the field for both sides, so both values always come from the same property.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.coupon.view.CouponForView

import kotlin.comparisons.compareValues

/**
 * 最初のソートキーに関するコンパレータ
 */
internal class CouponForViewKeyComparator(private val firstSortKey: CouponSortKey) :
    Comparator<CouponForView> {
    override fun compare(a: CouponForView, b: CouponForView): Int {
        // compareValues treats null as smaller than any value, so coupons missing the chosen field
        // sort first in ascending order. Two nulls compare as equal.
        return compareValues(
            when (firstSortKey.keyName) {
                CouponSortKey.KeyName.PUBLISH_START_DATE_TIME -> a.releaseDatetime
                CouponSortKey.KeyName.PUBLISH_END_DATE_TIME -> a.closeDatetime
                CouponSortKey.KeyName.USE_START_DATE_TIME -> a.useStartDatetime
                CouponSortKey.KeyName.USE_END_DATE_TIME -> a.useEndDatetime
                CouponSortKey.KeyName.SORT_NUMBER -> a.sortNo
            },
            when (firstSortKey.keyName) {
                CouponSortKey.KeyName.PUBLISH_START_DATE_TIME -> b.releaseDatetime
                CouponSortKey.KeyName.PUBLISH_END_DATE_TIME -> b.closeDatetime
                CouponSortKey.KeyName.USE_START_DATE_TIME -> b.useStartDatetime
                CouponSortKey.KeyName.USE_END_DATE_TIME -> b.useEndDatetime
                CouponSortKey.KeyName.SORT_NUMBER -> b.sortNo
            }
        )
    }
}
