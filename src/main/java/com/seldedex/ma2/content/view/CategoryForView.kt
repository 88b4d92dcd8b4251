/*
 * Node of a category tree. Children are appended to childCategoryList, and each read of
 * sortedChildCategoryList returns a new copy ordered by ascending sortNo.
 */
package com.seldedex.ma2.content.view

class CategoryForView(
    val hierarchy: Int,
    val parentCategoryId: Int?,
    val categoryId: Int?,
    val categoryName: String,
    val sortNo: Int,
    val alias: String,
) {
    val childCategoryList: MutableList<CategoryForView> = mutableListOf()

    val sortedChildCategoryList: List<CategoryForView> get() {
        return childCategoryList.sortedBy { it.sortNo }
    }
}
