package com.seldedex.ma2.shop

/**
 * A host hook that turns the tags picked on the filter screen into the search condition: the
 * outer list is joined with AND, each inner list with OR. When it is not set, the configured
 * same/different category operations are used.
 */
interface NautilusShopSearchTagFilteringOperation {
    fun transformSearchCondition(tags: List<ShopSearchTag>): List<List<ShopSearchTag>>
}
