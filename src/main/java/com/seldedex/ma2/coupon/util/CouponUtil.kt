/*
 * Helpers that build a category tree and look up category names for coupons. appendParentNode
 * places one category either at the root or under its parent, searching the tree recursively.
 * convertCategoryNameList maps a coupon's category IDs to names using a flat category list.
 */
package com.seldedex.ma2.coupon.util

import com.seldedex.ma2.content.view.CategoryForView
import com.seldedex.ma2.coupon.view.CouponForView

object CouponUtil {

    internal fun appendParentNode(item: CategoryForView, target: MutableList<CategoryForView>): Boolean {
        // A category whose parentCategoryId equals its own categoryId counts as a root, but only
        // at hierarchy 1; a self-parented item at any other level is rejected with false.
        if (item.parentCategoryId == item.categoryId) {
            if (item.hierarchy == 1) {
                target.add(item)
                if (target.size > 1) {
                    target.sortWith(Comparator { o1, o2 -> compareValues(o1.sortNo, o2.sortNo) })
                }
                return true
            } else {
                return false
            }
        } else {
            if (item.hierarchy > 1) {
                // Only a direct parent one level up qualifies, for example hierarchy 3 under
                // hierarchy 2.
                val parent = target.firstOrNull { item.parentCategoryId == it.categoryId && (item.hierarchy - it.hierarchy == 1) }
                if (parent != null) {
                    parent.childCategoryList.add(item)
                    if (parent.childCategoryList.size > 1) {
                        parent.childCategoryList.sortWith(Comparator { o1, o2 -> compareValues(o1.sortNo, o2.sortNo) })
                    }
                    return true
                } else {
                    // Recurses into every child list, because map does not stop at the first true.
                    // For example, an item with id 5, parent 2 and hierarchy 3 is not found in a
                    // target that holds only root 1; it is then attached under 1's child 2.
                    // Parents must already be inserted, or this returns false.
                    return target.map { p ->
                        appendParentNode(
                            item,
                            p.childCategoryList
                        )
                    }.any { it }
                }
            } else {
                return false
            }
        }
    }

    /**
     * Returns an empty list for a null or empty ID list or an empty category list.
     */
    internal fun convertCategoryNameList(coupon: CouponForView, categoryList: List<CategoryForView>): List<String> {
        coupon.categoryIds.let { idList ->
            return if (idList.isNullOrEmpty() || categoryList.isEmpty()) {
                emptyList()
            } else {
                val nameList = mutableListOf<String>()
                // Names follow the order of the IDs. IDs with no match add nothing, and several
                // categories sharing an ID all contribute their names. Only the top level of
                // categoryList is searched, not childCategoryList.
                idList.forEach { couponCategoryId ->
                    nameList.addAll(
                        categoryList.filter { couponCategoryId == it.categoryId }
                            .map { it.categoryName }
                    )
                }
                nameList
            }
        }
    }

}
