/*
 * Shows one image per path in imagePathList, each loaded with the Coil ImageLoader in a coroutine
 * scope shared by all view holders. onBindViewHolder picks a bind variant from the position, and
 * each variant runs bindBase, which cancels the holder's earlier load, then hides the item or
 * shows it with padding that depends on its position.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.databinding.ViewShopDetailImageMultipleBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class NautilusShopDetailMultipleImageListAdapter(
    private val imageLoader: ImageLoader,
    private val imagePathList: List<String>
) : RecyclerView.Adapter<NautilusShopDetailMultipleImageListAdapter.ShopImageViewHolder>() {

    /**
     * Dispatchers.Main keeps the view updates after each load on the UI thread; its Job is the
     * parent of every holder's load.
     */
    private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)

    inner class ShopImageViewHolder(private val context: Context, private val binding: ViewShopDetailImageMultipleBinding) : RecyclerView.ViewHolder(binding.root) {
        // Read once at construction, before bindBase calls setPadding, so it keeps the layout's
        // original left padding instead of a value overwritten by an earlier bind.
        private val layoutPaddingLeft = binding.shopDetailImageContainer.paddingLeft
        private var loadJob: Job? = null

        private fun bindBase(imagePath: String, isFirstIndex: Boolean, isLastIndex: Boolean) {
            // A recycled holder may still be loading its old path; cancelling that load stops the
            // old image from replacing the new one.
            loadJob?.cancel()
            loadJob = loadImageScope.launch {
                val request = ImageRequest.Builder(binding.root.context)
                    .data(imagePath)
                    .build()
                val result = imageLoader.execute(request)

                val drawable = result.drawable
                if (drawable == null) {
                    binding.root.visibility = View.GONE
                } else {
                    binding.imageView.setImageDrawable(drawable)
                    binding.root.visibility = View.VISIBLE
                    // Only the first item keeps its left padding, only the last one gets a right padding
                    val defaultPadding = layoutPaddingLeft
                    // Example with an original left padding of 16px and a divider width of 4px:
                    // the first item gets 16/0 (left/right), a middle item 4/0, and the last item
                    // 4/16.
                    val leftPadding = if (isFirstIndex) defaultPadding else context.resources.getDimensionPixelSize(R.dimen.ma_shop_detail_image_divider_width)
                    val rightPadding = if (isLastIndex) defaultPadding else 0
                    binding.shopDetailImageContainer.setPadding(leftPadding, binding.shopDetailImageContainer.paddingTop, rightPadding, binding.shopDetailImageContainer.paddingBottom)
                }
            }
        }
        fun bindFirstIndex(imagePath: String) {
            bindBase(imagePath, isFirstIndex = true, isLastIndex = false)
        }
        fun bind(imagePath: String) {
            bindBase(imagePath, isFirstIndex = false, isLastIndex = false)
        }

        fun bindLastIndex(imagePath: String) {
            bindBase(imagePath, isFirstIndex = false, isLastIndex = true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopImageViewHolder {
        val binding = ViewShopDetailImageMultipleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ShopImageViewHolder(parent.context, binding)
    }

    override fun getItemCount(): Int {
        return imagePathList.size
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // cancelChildren stops running loads but leaves the scope's Job active, so loads launched
        // after a reattach still run.
        loadImageScope.coroutineContext.cancelChildren()
    }

    override fun onBindViewHolder(holder: ShopImageViewHolder, position: Int) {
        val imagePath = imagePathList[position]
        // The position 0 check comes first, so with a single path that item is bound as the first
        // one: it keeps its left padding and gets a right padding of 0.
        when {
            position == 0 -> {
                holder.bindFirstIndex(imagePath)
            }
            position == imagePathList.lastIndex -> {
                holder.bindLastIndex(imagePath)
            }
            else -> {
                holder.bind(imagePath)
            }
        }
    }
}
