/*
 * Binds each row of the shop search result list. For every position, createView picks the image
 * with the lowest sortNo and loads it in a coroutine, then fills the title and the two body text
 * views with the shop fields named in the config. The holder keeps its current image job and
 * cancels it before binding again, so a load started for an earlier item on the same holder stops
 * before a new one begins. Text choices are read from config and resolved to ShopItemTextElement
 * on every bind.
 */
package com.seldedex.ma2.shop.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.config.NautilusShopConfig
import com.seldedex.ma2.shop.databinding.ViewShopListItemBinding
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.NautilusCommonRecyclerViewAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Adapter for the shop search result list.
 */
internal class NautilusShopSearchResultAdapter(
    private val config: NautilusShopConfig,
    imageLoader: ImageLoader,
    shopList: List<ShopForView>
) : NautilusCommonRecyclerViewAdapter<ShopForView>(imageLoader, shopList) {

    /**
     * Shared by all holders; the Main dispatcher makes the launched blocks set drawables on the UI
     * thread, and each load is a child of this scope's Job.
     */
    private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Every position returns 0, so there is a single row layout and createViewHolder does not look
     * at viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun createViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val binding = ViewShopListItemBinding.inflate(layoutInflater, parent, false)
        return ShopItemBindingHolder(binding)
    }

    /**
     * store page list row item holder
     *
     */
    inner class ShopItemBindingHolder(binding: ViewShopListItemBinding)
        : ItemBindingHolder<ViewShopListItemBinding>(binding) {

        /**
         * Image load started by the latest createView on this holder, or null when that item had
         * no image to load.
         */
        private var imageJob: Job? = null

        /**
         * The config is read and converted again on each call rather than cached.
         */
        private fun getTitleElement(): ShopItemTextElement {
            return ShopItemTextElement.fromElementName(config.searchListResultItemTitleElement)
        }

        private fun getBody1Element(): ShopItemTextElement {
            return ShopItemTextElement.fromElementName(config.searchListResultItemBody1Element)
        }

        private fun getBody2Element(): ShopItemTextElement {
            return ShopItemTextElement.fromElementName(config.searchListResultItemBody2Element)
        }

        override fun createView(position: Int) {

            val element = itemList[position]

            // Image action
            imageJob?.cancel()
            // A null sortNo counts as Int.MAX_VALUE, so it is chosen only when no other image has
            // a sortNo. For example, sortNos [3, null, 1] pick the image with 1. A null or empty
            // list gives null, so no job is started.
            val imagePath: Job? = element.shopImageList?.minByOrNull { it.sortNo ?: Int.MAX_VALUE }
                ?.let { firstImage ->

                    // Download image
                    val request =
                            ImageRequest.Builder(binding.root.context)
                                    .data(firstImage.imagePath).build()

                    // Immediate Image Loading
                    return@let loadImageScope.launch {

                        // execute suspends until the request finishes; when the result carries no
                        // drawable, the no-image placeholder is shown instead.
                        val imageResult =
                                imageLoader.execute(request)

                        imageResult.drawable?.let { drawable ->
                            binding.imageViewTitle.setImageDrawable(drawable)
                        } ?: run {
                            binding.imageViewTitle.setImageResource(R.drawable.ma_shop_search_list_cell_no_image)
                        }
                    }
                }

            // Stored before the null check so the next bind of this holder can cancel it.
            imageJob = imagePath

            // No image to load.
            imagePath ?: run {
                // Without an image, the placeholder is set at once so the recycled view does not
                // keep the previous row's picture.
                binding.imageViewTitle.setImageResource(R.drawable.ma_shop_search_list_cell_no_image)
            }

            // Title action
            getTitleElement().run {
                val targetElement = binding.textViewTitle
                modifyTextView(
                    targetElement,
                    getTitleElement(),
                    element
                )
            }

            // Body1 action
            modifyTextView(
                binding.textViewBody1,
                getBody1Element(),
                element
            )

            // Body2 action
            modifyTextView(
                binding.textViewBody2,
                getBody2Element(),
                element
            )

            // The listener captures this bind's position and element, and each bind replaces it;
            // with no itemClickListener set, a click only logs.
            binding.root.setOnClickListener { view ->

                Plank.d("onItemClick:$position")
                itemClickListener?.onItemClick(view, element)

            }
        }

        private fun modifyTextView(
            textView: TextView,
            textElement: ShopItemTextElement,
            shopForView: ShopForView
        ) {

            // Visible branches set VISIBLE explicitly because a recycled view may have been hidden
            // earlier by NONE.
            when (textElement) {
                ShopItemTextElement.SHOP_NAME -> {
                    textView.visibility = View.VISIBLE
                    textView.text = shopForView.shopName
                }
                ShopItemTextElement.ADDRESS -> {
                    textView.visibility = View.VISIBLE
                    textView.text = shopForView.address
                }
                ShopItemTextElement.DISTANCE -> {
                    textView.visibility = View.VISIBLE
                    // A null distance leaves the view visible with null text; otherwise
                    // NautilusShopTextUtil formats the value.
                    textView.text = shopForView.distance?.let {
                        NautilusShopTextUtil.formatDistance(it)
                    }
                }
                ShopItemTextElement.OPEN_TIME -> {
                    textView.visibility = View.VISIBLE
                    textView.text = shopForView.openTime
                }
                // Hidden, and the text is cleared so no earlier value stays on the view.
                ShopItemTextElement.NONE -> {
                    textView.visibility = View.GONE
                    textView.text = null
                }
                else -> {}
            }

        }
    }
}
