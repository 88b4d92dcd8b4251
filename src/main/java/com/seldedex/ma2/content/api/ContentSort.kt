package com.seldedex.ma2.content.api

import com.squareup.moshi.Json

/**
 * A sort key of a content list request; the list is sorted by the keys in their order.
 */
data class ContentSort(
    @Json(name = "sort_key")
    val sortKeyName: SortKeyName,
    @Json(name = "sort_type")
    val sortType: SortType
) {
    companion object {
        fun createContentSort(sortKeyName: SortKeyName, sortType: SortType) = ContentSort(sortKeyName, sortType)
    }
}

enum class SortKeyName {
    @Json(name = "release_datetime") RELEASE_DATETIME,
    @Json(name = "close_datetime") CLOSE_DATETIME,
    @Json(name = "sort_no") SORT_NO
}

enum class SortType {
    @Json(name = "asc") ASC,
    @Json(name = "desc") DESC
}
