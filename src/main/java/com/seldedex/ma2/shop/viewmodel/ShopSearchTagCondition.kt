package com.seldedex.ma2.shop.viewmodel

import android.net.Uri
import com.seldedex.ma2.shop.ShopSearchTag
import com.seldedex.ma2.shop.config.ShopSearchTagFilteringCondition
import com.seldedex.ma2.shop.view.ShopSearchTagForView

/**
 * The selected tags grouped by their category (parent tag id) as the tag condition of the shop
 * search: the outer list is joined with AND, each inner list with OR. [same] joins the tags of one
 * category, [different] joins the categories. Null when nothing is selected.
 *
 * For example, with categories {1: [11, 12], 2: [21]}: OR within and AND between gives
 * [[11, 12], [21]]; AND within and AND between gives [[11], [12], [21]]; OR within and OR between
 * gives [[11, 12, 21]]; AND within and OR between gives [[11, 21], [12, 21]].
 */
internal fun toNestedList(
    map: Map<Int, List<ShopSearchTagForView>>?,
    same: ShopSearchTagFilteringCondition,
    different: ShopSearchTagFilteringCondition
): List<List<Int>>? {
    val categories = map?.values
        ?.map { tags -> tags.map { it.tagId }.distinct() }
        ?.filter { it.isNotEmpty() }
        ?.takeIf { it.isNotEmpty() }
        ?: return null
    return when (different) {
        ShopSearchTagFilteringCondition.AND -> when (same) {
            ShopSearchTagFilteringCondition.OR -> categories
            ShopSearchTagFilteringCondition.AND -> categories.flatten().map { listOf(it) }
        }
        ShopSearchTagFilteringCondition.OR -> when (same) {
            ShopSearchTagFilteringCondition.OR -> listOf(categories.flatten().distinct())
            // (a1 AND a2) OR (b1) as AND of ORs: one group per pick of one tag from each category
            ShopSearchTagFilteringCondition.AND ->
                categories.fold(listOf(emptyList<Int>())) { groups, tags ->
                    groups.flatMap { group -> tags.map { group + it } }
                }.map { it.distinct() }
        }
    }
}

/**
 * The tag as the library hands it to the app (NautilusShopSearchTagFilteringOperation).
 */
internal fun ShopSearchTagForView.convert(): ShopSearchTag =
    ShopSearchTag(
        hierarchy,
        tagId,
        parentTagId,
        tagName,
        sortNo,
        alias,
        imagePath?.let { Uri.parse(it) } ?: Uri.EMPTY
    )
