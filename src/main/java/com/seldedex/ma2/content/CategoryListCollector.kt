/*
 * Turns a category list response into view categories and adds them to a caller-owned mutable
 * list. Each one is passed to ContentUtil.appendParentNode, ordered by hierarchy and then by
 * sortNo.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.content.api.CategoryListResponse
import com.seldedex.ma2.content.util.ContentUtil
import com.seldedex.ma2.content.view.CategoryForView
import kotlinx.coroutines.flow.FlowCollector

internal class CategoryListCollector(
    private val categoryList: MutableList<CategoryForView>
) : FlowCollector<CategoryListResponse> {
    override suspend fun emit(value: CategoryListResponse) {
        // A null items list skips every step, so categoryList is left unchanged.
        value.items?.map {
            CategoryForView(
                hierarchy = it.hierarchy,
                parentCategoryId = it.parentCategoryId,
                categoryId = it.categoryId,
                categoryName = it.categoryName,
                sortNo = it.sortNo,
                alias = it.alias,
            )
        }?.sortedWith(
            compareBy(
                CategoryForView::hierarchy,
                CategoryForView::sortNo
            )
        )?.forEach {
            // Because of the sort, lower hierarchy values reach appendParentNode first. For
            // example, hierarchy 1 entries come before hierarchy 2, and within a level sortNo 1
            // comes before sortNo 2.
            ContentUtil.appendParentNode(it, categoryList)
        }
    }
}
