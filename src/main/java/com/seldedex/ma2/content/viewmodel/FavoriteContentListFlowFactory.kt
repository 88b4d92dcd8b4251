/*
 * Exposes the factory that builds the PagingSource for favorite content lists as a plain function
 * object.
 */
package com.seldedex.ma2.content.viewmodel

import androidx.paging.PagingSource
import com.seldedex.ma2.content.repository.FavoriteContentListRepository
import com.seldedex.ma2.content.view.ContentForView

/**
 * FavoriteContentListViewModelのcontentListFlowで使用するPagingSourceを生成するFactory
 */
internal object FavoriteContentListFlowFactory : () -> PagingSource<Int, ContentForView> {

    /**
     * Returns a new repository on every call, because Paging needs a fresh source after each
     * invalidation.
     */
    override fun invoke(): PagingSource<Int, ContentForView> = FavoriteContentListRepository()
}
