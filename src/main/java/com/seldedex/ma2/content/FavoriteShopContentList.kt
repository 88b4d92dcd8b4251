package com.seldedex.ma2.content

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * お気に入りお店コンテンツリスト取得
 *
 * @param offset オフセット
 * @param limit 上限件数
 * @param useCache キャッシュ利用有無
 * @param contentIdList IDリスト
 * @param categoryIdList カテゴリIDリスト
 * @param sortKeys ソートキーリスト
 * @param checkDateTime 最終受信日時
 * @return コンテンツリスト
 */
internal suspend fun favoriteShopContentList(
    offset: Int?,
    limit: Int?,
    useCache: Boolean?,
    contentIdList: List<Int>?,
    categoryIdList: List<Int>?,
    sortKeys: List<ContentSortKey>?,
    checkDateTime: NautilusZonedDateTime?
) : List<Content> {
    // All arguments, including nulls, are passed through unchanged. Each item of the core result
    // is converted to a Content, keeping its order.
    return NautilusContent.getFavoriteShopContentListCore(
        offset = offset,
        limit = limit,
        useCache = useCache,
        contentIdList = contentIdList,
        categoryIdList = categoryIdList,
        sortKeys = sortKeys,
        checkDateTime = checkDateTime
    ).map { NautilusContent.convert(it) }
}
