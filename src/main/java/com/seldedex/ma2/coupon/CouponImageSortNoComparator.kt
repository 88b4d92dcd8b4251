/*
 * Orders coupon images in ascending order of sortNo.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.coupon.view.CouponImageForView

import kotlin.comparisons.compareValues

/**
 *  クーポン画像のsortNoに関するコンパレータ
 *  画像はsortNoの値で昇順にソートされる。
 */
internal class CouponImageSortNoComparator: Comparator<CouponImageForView> {
    override fun compare(a: CouponImageForView, b: CouponImageForView): Int {
        // For example, a sortNo of 2 against 5 gives a negative result, and equal values give 0.
        return compareValues(a.sortNo, b.sortNo)
    }
}
