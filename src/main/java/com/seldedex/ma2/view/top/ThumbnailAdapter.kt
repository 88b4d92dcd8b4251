/*
 * Shows a list of thumbnails with titles in a RecyclerView and adds one extra footer row at the
 * end. getItemCount reserves that extra slot and getItemViewType marks the last position as the
 * footer. onCreateViewHolder then inflates the matching layout, and onBindViewHolder either sends
 * footer clicks to the registered listener or passes the thumbnail pair to ThumbnailViewHolder.
 * Each thumbnail holder loads its image on a shared IO-backed coroutine scope and hands the
 * drawable to the main thread, and it cancels any earlier load when it is rebound.
 * setOnFavoriteAddListener must be called before the footer can be clicked.
 */
package com.seldedex.ma2.view.top

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.databinding.ItemFavoriteShopFooterBinding
import com.seldedex.ma2.databinding.ItemFavoriteShopThumbnailBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * サムネイル一覧のAdapterクラス
 */
class ThumbnailAdapter(
    private val imageLoader: ImageLoader,
    private val thumbnailList: List<Pair<Thumbnail, () -> Unit>>
): androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    /**
     * The footer's ViewType. Every other row uses super.getItemViewType, which returns 0 by
     * default, so the two types never collide.
     */
    companion object {
        /**
         * フッターを示す ViewType
         */
        const val VIEW_TYPE_FOOTER = 1
    }

    /**
     * 画像読み込み用のスコープ
     */
    private val loadImageScope = CoroutineScope(Job() + Dispatchers.IO)

    /**
     *　「お気に入りに追加するフォーム追加リスナー
     */
    private lateinit var onFavoriteAddListener: OnFavoriteAddListener

    /**
     * 「お気に入りに追加する」フォームイベントリスナー
     */
    fun setOnFavoriteAddListener(listener: OnFavoriteAddListener) {
        // The listener field is lateinit, so clicking the footer before this is called throws
        // UninitializedPropertyAccessException.
        onFavoriteAddListener = listener
    }

    override fun getItemViewType(position: Int): Int {
        // The last index is always the footer. For example, with 3 thumbnails the count is 4, so
        // position 3 gets VIEW_TYPE_FOOTER.
        return if (getItemCount() - 1 == position) {
            VIEW_TYPE_FOOTER
        } else {
            super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return if (viewType == VIEW_TYPE_FOOTER) {
            // フッターの場合
            ThumbnailFooterViewHolder(
                ItemFavoriteShopFooterBinding.inflate(inflater, parent, false)
            )
        } else {
            // 通常時
            ThumbnailViewHolder(
                ItemFavoriteShopThumbnailBinding.inflate(inflater, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is ThumbnailFooterViewHolder) {
            // フッターの項目の押下イベント
            holder.itemView.setOnClickListener {
                onFavoriteAddListener.onFavoriteAddClick()
            }
        } else
        if (holder is ThumbnailViewHolder) {
            // Every position before the footer maps one-to-one to an index in thumbnailList.
            holder.bind(thumbnailList[position])
        }
    }

    override fun getItemCount(): Int {
        // The +1 is the footer slot, so an empty list still shows the footer by itself.
        return thumbnailList.size + 1
    }

    /**
     * お気に入り一覧表示画面の ViewHolder
     */
    inner class ThumbnailViewHolder(
        private val binding: ItemFavoriteShopThumbnailBinding
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root) {
        /**
         * This holder's current image load, kept so that a rebind can cancel it.
         */
        private var loadJob: Job? = null

        private fun bindBase(thumbnail: Pair<Thumbnail, () -> Unit>) {
            // Cancelling the earlier load and clearing the image first keeps a recycled holder
            // from showing the previous item's picture.
            loadJob?.cancel()
            binding.imgFavoriteShop.setImageDrawable(null)
            loadJob = loadImageScope.launch {
                // With no image URL, nothing is loaded and the image view stays cleared.
                val imageUrl = thumbnail.first.imageUrl ?: return@launch
                val request = async {
                    ImageRequest.Builder(binding.root.context)
                        .data(imageUrl)
                        .build()
                }.await()

                val drawable = imageLoader.execute(request).drawable
                // View changes must happen on the main thread, so the drawable loaded on IO is
                // applied here.
                withContext(Dispatchers.Main) {
                    binding.imgFavoriteShop.visibility = View.INVISIBLE
  
                    binding.imgFavoriteShop.setImageDrawable(drawable)
                    binding.imgFavoriteShop.visibility = View.VISIBLE
                }
            }

            // 店舗名
            binding.textFavoriteShopName.text = thumbnail.first.title
            // お気に入りリーフレット表示ボタン
            binding.btnFavoriteShopLeaflet.setOnClickListener {
                // リーフレットTopへ遷移
                thumbnail.second()
            }
        }

        /**
         * Called from onBindViewHolder for every row that is not the footer.
         */
        fun bind(thumbnail: Pair<Thumbnail, () -> Unit>) {
            bindBase(thumbnail)
        }
    }

    /**
     * お気に入り一覧画面の フッター用ViewHolder
     */
    class ThumbnailFooterViewHolder(
        /**
         * お気に入り追加フォーム バインディング
         */
        binding: ItemFavoriteShopFooterBinding
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root)

    /**
     * 「お気に入りに追加する」フォームの押下リスナー
     */
    interface OnFavoriteAddListener {
        /**
         * Invoked each time the footer row is clicked.
         */
        fun onFavoriteAddClick()
    }
}
