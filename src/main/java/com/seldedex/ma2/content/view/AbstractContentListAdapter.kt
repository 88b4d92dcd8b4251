/*
 * Base for paged content lists. Subclasses supply view holders built from a ViewBinding, and this
 * class holds the shared image loader, configuration and both click listeners for them to use.
 * When new paging data arrives, items are compared through the DiffUtil callback passed in.
 */
package com.seldedex.ma2.content.view

import android.view.View
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import coil.ImageLoader
import com.seldedex.ma2.content.config.NautilusContentConfig

internal abstract class AbstractContentListAdapter(
    diffCallback: DiffUtil.ItemCallback<ContentForView>,
    protected val imageLoader: ImageLoader,
    protected val config: NautilusContentConfig,
    protected val onListItemClickListener: OnListItemClickListener<ContentForView>,
    protected val onFavoriteButtonClickListener: OnFavoriteButtonClickListener<ContentForView>,
) : PagingDataAdapter<ContentForView, AbstractContentListAdapter.ContentListViewHolder>(diffCallback) {

    abstract inner class ContentListViewHolder(binding: ViewBinding)
        : RecyclerView.ViewHolder(binding.root) {
        /**
         * Content is nullable because a PagingDataAdapter item is null while its page is still a
         * placeholder.
         */
        abstract fun bind(content: ContentForView?)
    }

    internal interface OnListItemClickListener<TI> {
        fun onItemClick(v: View, item: TI)
    }

    internal interface OnFavoriteButtonClickListener<T> {
        fun onClick(v: View, item: T, newState: Boolean)
    }

    companion object {
        const val FIX_ASPECT_RATIO = 1f
    }
}
