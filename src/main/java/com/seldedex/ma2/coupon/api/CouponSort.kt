package com.seldedex.ma2.coupon.api

import com.squareup.moshi.Json

/**
 * A sort key of a coupon list request; the list is sorted by the keys in their order.
 */
data class CouponSort(
    @Json(name = "sort_key")
    val sortKeyName: SortKeyName,
    @Json(name = "sort_type")
    val sortType: SortType
) {
    companion object {
        fun createCouponSort(sortKeyName: SortKeyName, sortType: SortType) = CouponSort(sortKeyName, sortType)
    }
}

enum class SortKeyName {
    @Json(name = "release_datetime") RELEASE_DATETIME,
    @Json(name = "close_datetime") CLOSE_DATETIME,
    @Json(name = "use_start_datetime") USE_START_DATETIME,
    @Json(name = "use_end_datetime") USE_END_DATETIME,
    @Json(name = "sort_no") SORT_NO
}

enum class SortType {
    @Json(name = "asc") ASC,
    @Json(name = "desc") DESC
}
