/*
 * Helpers that build category trees and label content with category names.
 */
package com.seldedex.ma2.content.util

import com.seldedex.ma2.content.view.CategoryForView
import com.seldedex.ma2.content.view.ContentForView

object ContentUtil {
     /**
      * Places item in a tree kept ordered by sortNo and reports whether it was placed. A
      * self-parented item is a root and is accepted only at hierarchy 1. Any other item needs a
      * parent exactly one level up, searched in target and then in every subtree, so parents must
      * be added before their children.
      */
     internal fun appendParentNode(item: CategoryForView, target: MutableList<CategoryForView>): Boolean {
         // ネストの階層を探索し、親ノードに追加 親ノードが見つからない場合は処理を行わない。
        return if (item.parentCategoryId == item.categoryId) {
            if (item.hierarchy != 1) return false
            target.add(item)
            if (target.size > 1) target.sortBy { it.sortNo }
            true
        } else when (item.hierarchy <= 1) {
            true -> false
            false -> {
                // Example: an item at hierarchy 3 with parent 5 skips the hierarchy-1 nodes (a gap
                // of 2), then the recursion matches category 5 at hierarchy 2.
                val parent = target.firstOrNull { item.parentCategoryId == it.categoryId && (item.hierarchy - it.hierarchy) == 1 }
                if (parent == null) {
                    target.map {
                        appendParentNode(item, it.childCategoryList)
                    }.firstOrNull { it } ?: false
                } else {
                    parent.childCategoryList.add(item)
                    if (parent.childCategoryList.size > 1) parent.childCategoryList.sortBy { it.sortNo }
                    true
                }
            }
        }
    }

    /** 所持しているカテゴリーID情報をもとに、カテゴリー名リストを抽出 */
    internal fun convertCategoryNameList(content: ContentForView, categoryList: List<CategoryForView>): List<String> {
        if (content.categoryIds.isNullOrEmpty() || categoryList.isEmpty()) return emptyList()
        val nameList = arrayListOf<String>()
        content.categoryIds.forEach { contentCategoryId ->
            categoryList.forEach {
                // Only the flat list is searched, in categoryIds order; a repeated ID adds its
                // name again.
                if (contentCategoryId == it.categoryId) nameList.add(it.categoryName)
            }
        }
        return nameList
    }
}
