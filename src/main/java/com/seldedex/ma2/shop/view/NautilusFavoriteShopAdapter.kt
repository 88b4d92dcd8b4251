/*
 * Backs the paged list of favorite shops. Each row holder cancels any earlier image load, then
 * starts a Coil request on a shared main-thread scope for the image with the lowest sortNo. It
 * fills three text views according to the element chosen for each slot when the adapter was built.
 * A row click sends its shopId to the listener set through setOnFavoriteShopItemClickListener. The
 * location flag is read only at bind time, so changing it affects only rows bound afterwards.
 */
package com.seldedex.ma2.shop.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.databinding.ViewFavoriteShopListItemBinding
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * お気に入り店舗一覧表示用のアダプター
 */
class NautilusFavoriteShopAdapter(
    private val imageLoader: ImageLoader,
    private val titleElement: ShopItemTextElement,
    private val body1Element: ShopItemTextElement,
    private val body2Element: ShopItemTextElement,
    diffCallback: DiffUtil.ItemCallback<ShopForView>,
) : PagingDataAdapter<ShopForView, NautilusFavoriteShopAdapter.FavoriteShopViewHolder>(diffCallback) {

    /**
     * お気に入り店舗リストのクリックリスナ
     */
    interface OnFavoriteShopItemClickListener {
        fun onFavoriteShopItemClick(shopId: Int)
    }

    /**
     * お気に入り店舗リストのクリックリスナ
     */
    private var _listener: OnFavoriteShopItemClickListener? = null

    /**
     * 位置情報利用可否
     */
    private var _locationAvailable: Boolean = false

    /**
     * バインダー
     */
    inner class FavoriteShopViewHolder(private val binding: ViewFavoriteShopListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Holds the image coroutine of the shop currently bound, so that a recycled holder can
         * stop a load started for an earlier shop before that load overwrites the new row.
         */
        private var loadJob: Job? = null

        /**
         * バインド
         */
        fun bind(shop: ShopForView?) {

            // Cancels first, even for a null shop, so that a placeholder row never receives a
            // previous shop's image.
            loadJob?.cancel()
            loadJob = null
            shop ?: return // 店舗が無ければ何もしない

            with(binding) {
                // タイトル画像を取得し、未取得の場合はデフォルトのプレースホルダーを表示
                val imageList = shop.shopImageList
                var job: Job? = null
                // Images with a null sortNo rank as Int.MAX_VALUE, so they win only when no image
                // has a number; for sortNo 3, null and 1, the image with 1 is picked. An empty
                // list yields null and starts no job.
                if (imageList != null) {
                    // sortNo が最小の画像を使う
                    imageList.minByOrNull { it.sortNo ?: Int.MAX_VALUE }?.let { imageForView ->
                        val imageRequest =
                            ImageRequest.Builder(root.context).data(imageForView.imagePath)
                                .build()
                        // Runs on Dispatchers.Main, so the drawable is set on the UI thread. A
                        // request that returns no drawable falls back to the no-image resource.
                        job = loadImageScope.launch {
                            val result = imageLoader.execute(imageRequest)
                            result.drawable?.let { imageViewTitle.setImageDrawable(it) }
                                ?: imageViewTitle.setImageResource(R.drawable.ma_shop_favorite_list_cell_no_image)
                        }
                    }
                }
                // The placeholder is shown at once only when no load started. Otherwise the view
                // keeps its current image until the coroutine finishes.
                if (job == null) {
                    imageViewTitle.setImageResource(R.drawable.ma_shop_favorite_list_cell_no_image)
                }
                loadJob = job

                // The element passed to the constructor for each slot decides its content, so one
                // layout can show name, address, distance or open time in any position.
                textViewTitle.modifyTextView(titleElement, shop)
                textViewBody1.modifyTextView(body1Element, shop)
                textViewBody2.modifyTextView(body2Element, shop)

                // The listener is read at click time, so one set after binding still gets clicks.
                // The captured shop gives the id bound to this row.
                root.setOnClickListener {
                    Plank.i("onItemClick:${layoutPosition}")
                    _listener?.onFavoriteShopItemClick(shop.shopId)
                }
            }
        }

        /**
         * テキスト表示項目変更
         */
        private fun TextView.modifyTextView(
            textElement: ShopItemTextElement,
            shopForView: ShopForView
        ) {
            // The named branches set both visibility and text, so a recycled TextView does not
            // keep a previous row's values.
            when (textElement) {
                ShopItemTextElement.SHOP_NAME -> {
                    visibility = View.VISIBLE
                    text = shopForView.shopName
                }
                ShopItemTextElement.ADDRESS -> {
                    visibility = View.VISIBLE
                    text = shopForView.address
                }
                ShopItemTextElement.DISTANCE -> {
                    // Shows distance only when location use is allowed. A null distance leaves the
                    // view visible with empty text; otherwise the value is converted to Double for
                    // formatting.
                    if (_locationAvailable == true) {
                        visibility = View.VISIBLE
                        text = shopForView.distance
                            ?.let { NautilusShopTextUtil.formatDistance(it.toDouble()) }
                    } else {
                        visibility = View.GONE
                        text = null
                    }
                }
                ShopItemTextElement.OPEN_TIME -> {
                    visibility = View.VISIBLE
                    text = shopForView.openTime
                }
                ShopItemTextElement.NONE -> {
                    visibility = View.GONE
                    text = null
                }
                else -> {}
            }
        }
    }

    /**
     * リスト要素取得
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteShopViewHolder {
        // The parent is not attached here because RecyclerView adds the view itself.
        val binding = ViewFavoriteShopListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )

        return FavoriteShopViewHolder(binding)
    }

    /**
     * アイテムバインド
     */
    override fun onBindViewHolder(holder: FavoriteShopViewHolder, position: Int) {
        // With paging placeholders the item may be null; bind then only cancels any pending load.
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * リスナーセット
     */
    fun setOnFavoriteShopItemClickListener(listener: OnFavoriteShopItemClickListener?) {
        // Passing null clears the listener, after which clicks only log.
        _listener = listener
    }

    /**
     * 位置情報利用可否セット
     */
    internal fun setLocationAvailable(locationAvailable: Boolean) {
        // Rows already on screen keep their distance visibility until they are bound again.
        _locationAvailable = locationAvailable
    }

    /**
     * Shared by every holder; each image load runs as a child of its Job on the main thread.
     */
    private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)
}
