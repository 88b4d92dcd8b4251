/*
 * Converts each category list response into view categories, sorts them by hierarchy and then by
 * sortNo, and passes them one at a time to CouponUtil.appendParentNode with the constructor's list
 * as the target. That same list is reused for every emitted value.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.coupon.api.CategoryListResponse
import com.seldedex.ma2.coupon.util.CouponUtil
import com.seldedex.ma2.content.view.CategoryForView

import kotlin.comparisons.compareBy

import kotlinx.coroutines.flow.FlowCollector

/**
 * カテゴリリスト要求FlowのCollector
 */
internal class CategoryListCollector(private val categoryList: MutableList<CategoryForView>)
    : FlowCollector<CategoryListResponse> {
    override suspend fun emit(value: CategoryListResponse) {
        // A response whose items is null leaves the list unchanged.
        value.items?.map {
            CategoryForView(hierarchy = it.hierarchy ,
                    parentCategoryId = it.parentCategoryId,
                    categoryId = it.categoryId,
                    categoryName = it.categoryName,
                    sortNo = it.sortNo,
                    alias = it.alias)
        }?.sortedWith(compareBy({it.hierarchy},{it.sortNo}))?.forEach {
            // Because hierarchy is sorted first, lower hierarchy values reach appendParentNode
            // before higher ones. Within one hierarchy, smaller sortNo values come first.
            CouponUtil.appendParentNode(it, target = categoryList)
        }
    }
}
