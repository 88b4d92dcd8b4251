/*
 * Supplies paged content lists for the common content request, using categoryId and sortKeyList as
 * query parameters. Each read of contentListFlow builds a new Pager. Its factory creates a
 * CommonContentListRepository from the current values of these two properties, so set them before
 * collecting the flow.
 */
package com.seldedex.ma2.content.viewmodel

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.Pager
import androidx.paging.cachedIn
import com.seldedex.ma2.content.ContentSortKey
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.repository.CommonContentListRepository
import com.seldedex.ma2.content.view.ContentForView
import com.seldedex.ma2.content.view.ContentRequestType
import kotlinx.coroutines.flow.Flow

/**
 * GetCommonContent API を用いるContentListViewModel
 */
class CommonContentListViewModel : AbstractContentListViewModel() {

    /**
     * API で使用するparameter
     */
    var categoryId: Int? = null

    /**
     * API で使用するparameter
     */
    var sortKeyList: List<ContentSortKey>? = null

    override val contentListRequestType = ContentRequestType.GET_COMMON_CONTENT_LIST.typeValue

    /**
     * Page size is the configured per-load count, and prefetching starts three loads ahead. For
     * example, with 20 per load, the next page is requested when 60 unseen items remain.
     */
    override val contentListFlow: Flow<PagingData<ContentForView>>
        get() = Pager(
            config = PagingConfig(
                pageSize = NautilusContent.config.listNumberOfCouponsPerLoad,
                prefetchDistance = NautilusContent.config.listNumberOfCouponsPerLoad * 3
            ),
            pagingSourceFactory = {
                CommonContentListRepository(
                    categoryId = categoryId,
                    sortKeyList = sortKeyList
                )
            }
        ).flow.cachedIn(viewModelScope)
}
