package com.seldedex.ma2.banner

/**
 * バナーカテゴリ. A top category is its own parent and has hierarchy 1; [childCategoryList] holds
 * the categories one level below, sorted by sortNo (see BannerUtil.appendParentNode).
 */
data class BannerCategory(
    val hierarchy: Int,
    val parentCategoryId: Int,
    val categoryId: Int,
    val categoryName: String,
    val sortNo: Int,
    val alias: String
) {
    val childCategoryList: MutableList<BannerCategory> = mutableListOf()
}
