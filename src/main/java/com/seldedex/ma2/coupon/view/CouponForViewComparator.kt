/*
 * Tells DiffUtil when two coupon items are the same entry and when their shown data is unchanged.
 */
package com.seldedex.ma2.coupon.view

import androidx.recyclerview.widget.DiffUtil

object CouponForViewComparator : DiffUtil.ItemCallback<CouponForView>() {
    override fun areItemsTheSame(oldItem: CouponForView, newItem: CouponForView): Boolean {
        // Ids must match, and categories must be the same size with every new id contained in the
        // old, so [1,2] and [2,1] match.
        return oldItem.couponId == newItem.couponId &&
                (oldItem.categoryIds?.isEmpty() != false && newItem.categoryIds?.isEmpty() != false || // null と空のカテゴリID一覧は同じとみなす
                 oldItem.categoryIds?.size == newItem.categoryIds?.size && oldItem.categoryIds?.containsAll(newItem.categoryIds as List<Int>) ?: false)
    }

    override fun areContentsTheSame(oldItem: CouponForView, newItem: CouponForView): Boolean {
        return oldItem == newItem
    }
}
