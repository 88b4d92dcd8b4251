/*
 * Shows exactly one image, loaded from a single path through the Coil ImageLoader in a main-thread
 * coroutine scope owned by the adapter. The item is hidden when loading yields no drawable, and
 * detaching from the RecyclerView cancels any load still running.
 */
package com.seldedex.ma2.shop.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.shop.databinding.ViewShopDetailImageSingleBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class NautilusShopDetailSingleImageListAdapter(
    private val imageLoader: ImageLoader,
    private val imagePath: String
) : RecyclerView.Adapter<NautilusShopDetailSingleImageListAdapter.ShopImageViewHolder>() {

    /**
     * Dispatchers.Main keeps the view changes made after the load on the UI thread.
     */
    private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)

    inner class ShopImageViewHolder(private val binding: ViewShopDetailImageSingleBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(imagePath: String) {
            loadImageScope.launch {
                val request = ImageRequest.Builder(binding.root.context)
                    .data(imagePath)
                    .build()
                val result = imageLoader.execute(request)

                val drawable = result.drawable
                if (drawable == null) {
                    // A missing drawable collapses the only item, so the list then shows nothing.
                    binding.root.visibility = View.GONE
                } else {
                    binding.imageView.setImageDrawable(drawable)
                    binding.root.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopImageViewHolder {
        val binding = ViewShopDetailImageSingleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ShopImageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ShopImageViewHolder, position: Int) {
        holder.bind(imagePath)
    }

    override fun getItemCount(): Int {
        // The count is fixed at one item, so onBindViewHolder ignores position and always binds
        // imagePath.
        return 1
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // cancelChildren leaves the scope's Job active, so a later reattach can still launch
        // loads.
        loadImageScope.coroutineContext.cancelChildren()
    }
}
