/*
 * Adapts a diffed list of shops into rows with a thumbnail, three configurable text lines and a
 * tap callback. On each bind a view holder cancels its previous image job. It then loads the
 * lowest-sortNo image through coil on a shared main-thread scope, or shows the no-image drawable.
 * It fills the texts according to the title, body1 and body2 elements given at construction.
 * Distance text uses the near or far format settings from NautilusShop, chosen by a threshold.
 */
package com.seldedex.ma2.shop.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import coil.ImageLoader
import coil.request.ImageRequest

import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.databinding.ViewShopListItemBinding
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.NautilusCommonRecyclerViewAdapter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * ショップ一覧アダプタクラス<br>
 * 表示部品とデータの紐づけなど
 *
 * @property [onListItemClickListener] リスト項目タップ時の処理<br>
 * 任意の挙動を実装して注入する
 */
internal class NautilusShopListAdapter(
    diffCallback: DiffUtil.ItemCallback<ShopForView>,
    internal val imageLoader: ImageLoader,
    private val titleElement: ShopItemTextElement,
    private val body1Element: ShopItemTextElement,
    private val body2Element: ShopItemTextElement,
    private val onListItemClickListener: NautilusCommonRecyclerViewAdapter.OnListItemClickListener<ShopForView>
) : ListAdapter<ShopForView, NautilusShopListAdapter.ShopListViewHolder>(diffCallback) {

    // 画像読み込み用のcoroutineScope
    private val loadImageScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopListViewHolder {
        return ShopListViewHolder(
            ViewShopListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ShopListViewHolder, position: Int) {
        // getItem reads from the list most recently applied through submitList and DiffUtil.
        holder.bind(getItem(position))
    }

    internal inner class ShopListViewHolder(val binding: ViewShopListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        // この行で実行中の画像読み込み
        private var loadImageJob: Job? = null

        fun bind(shop: ShopForView?) {
            // A null shop leaves the row exactly as it was last bound.
            if (shop == null) {
                return
            }

            // Holders are recycled, so cancelling first stops a load started for an earlier shop
            // from landing in this row after the rebind.
            loadImageJob?.cancel()
            val noImageResId = R.drawable.ma_shop_list_cell_no_image
            // A missing sortNo counts as Int.MAX_VALUE: images with sortNo 2, none and 1 give the
            // one with 1, and the non-empty check means one is always picked.
            if (!shop.shopImageList.isNullOrEmpty()) {
                // 表示順が最も小さい画像を使う
                shop.shopImageList.minByOrNull { it.sortNo ?: Int.MAX_VALUE }?.let { firstShopImage ->
                    val request = ImageRequest.Builder(binding.root.context)
                        .data(firstShopImage.imagePath)
                        .build()

                    // Runs on the main dispatcher, so the view is touched on the UI thread; until
                    // the job finishes the view keeps whatever drawable it already showed.
                    loadImageJob = loadImageScope.launch {
                        // Suspends until coil returns a result; the null branch below covers a
                        // result that carries no drawable.
                        val drawable = imageLoader.execute(request).drawable

                        // 取得できなかったら代替画像
                        if (drawable != null) {
                            binding.imageViewTitle.setImageDrawable(drawable)
                        } else {
                            binding.imageViewTitle.setImageResource(noImageResId)
                        }
                    }
                }
            } else {
                // With no images the placeholder is set immediately, and the earlier job is
                // already cancelled.
                binding.imageViewTitle.setImageResource(noImageResId)
            }
            binding.textViewTitle.modifyTextView(
                textElement = titleElement,
                shopForView = shop
            )
            binding.textViewBody1.modifyTextView(
                textElement = body1Element,
                shopForView = shop
            )
            binding.textViewBody2.modifyTextView(
                textElement = body2Element,
                shopForView = shop
            )

            // The listener captures the shop bound here, so a tap reports the shop shown at bind
            // time; layoutPosition is only logged.
            binding.root.setOnClickListener {
                Plank.v("onItemClick: $layoutPosition")
                onListItemClickListener.onItemClick(it, shop)
            }
        }
    }

    private fun TextView.modifyTextView(
        textElement: ShopItemTextElement?,
        shopForView: ShopForView
    ) {
        // Any element not listed falls to else and leaves the view's text and visibility as they
        // were.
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
                visibility = View.VISIBLE
                // A null distance leaves the line visible but empty. A value below the threshold
                // uses the near unit, separators and fraction length, and a value equal to or
                // above it uses the far set.
                text = shopForView.distance?.toDouble()?.let { distance ->
                    if (distance < NautilusShop.listDistanceTextFormatThreshold) {
                        NautilusShopTextUtil.formatDistance(
                            distance = distance,
                            localUnit = NautilusShop.listDistanceTextFormatNearUnit,
                            localGroupSeparator = NautilusShop.listDistanceTextFormatNearGroupSeparator,
                            localDecimalSeparator = NautilusShop.listDistanceTextFormatNearDecimalSeparator,
                            localFractionalLength = NautilusShop.listDistanceTextFormatNearFractionalLength
                        )
                    } else {
                        NautilusShopTextUtil.formatDistance(
                            distance = distance,
                            localUnit = NautilusShop.listDistanceTextFormatFarUnit,
                            localGroupSeparator = NautilusShop.listDistanceTextFormatFarGroupSeparator,
                            localDecimalSeparator = NautilusShop.listDistanceTextFormatFarDecimalSeparator,
                            localFractionalLength = NautilusShop.listDistanceTextFormatFarFractionalLength
                        )
                    }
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
            else -> Unit
        }
    }
}
