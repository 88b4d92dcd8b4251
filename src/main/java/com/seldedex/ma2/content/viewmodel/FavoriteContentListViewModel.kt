/*
 * Supplies the favourite content list as paged data for its screen. Each page holds
 * listNumberOfCouponsPerLoad items, and the next page is fetched once fewer than three pages'
 * worth remain beyond the shown item. For example, 20 per load prefetches 60 items ahead. The
 * result is cached in viewModelScope, so it survives configuration changes.
 */
package com.seldedex.ma2.content.viewmodel

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.view.ContentForView
import com.seldedex.ma2.content.view.ContentRequestType
import kotlinx.coroutines.flow.Flow

/**
 * お気に入りコンテンツ一覧の ViewModel
 */
class FavoriteContentListViewModel : AbstractContentListViewModel() {

    override val contentListRequestType = ContentRequestType.GET_FAVORITE_CONTENT_LIST.typeValue

    /**
     * One Pager for the view model's life; each refresh makes a new source through the factory.
     */
    override val contentListFlow: Flow<PagingData<ContentForView>> = Pager(
        config = PagingConfig(
            pageSize = NautilusContent.config.listNumberOfCouponsPerLoad,
            prefetchDistance = NautilusContent.config.listNumberOfCouponsPerLoad * 3
        ),
        pagingSourceFactory = FavoriteContentListFlowFactory
    ).flow.cachedIn(viewModelScope)
}
