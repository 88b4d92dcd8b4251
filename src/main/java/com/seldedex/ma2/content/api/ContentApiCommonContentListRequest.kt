package com.seldedex.ma2.content.api

import com.seldedex.ma2.util.network.MaBaasApiRequestInterface

/**
 * The fields of the content list requests (common, private and favourite-shop contents): the
 * request envelope plus the filters, paging and sort keys.
 */
interface ContentApiCommonContentListRequest : MaBaasApiRequestInterface {
    val contentIds: List<Int>?
    val lastCheckDatetime: String?
    val keyword: String?
    val categoryIds: List<Int>?
    val limit: Int?
    val offset: Int?
    val flagUseCache: Int?
    val contentSortList: List<ContentSort>?
}
