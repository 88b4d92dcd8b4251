/*
 * Lists shop tags, each as a text label plus an optional icon loaded with the Coil ImageLoader in
 * a main-thread coroutine scope shared by the adapter's holders. Each bind cancels the holder's
 * earlier icon load, sets the label at once and shows the icon when loading finishes. Detaching
 * from the RecyclerView cancels every pending load.
 */
package com.seldedex.ma2.shop.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.request.ImageRequest
import com.seldedex.ma2.shop.databinding.ViewShopDetailTagBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class NautilusShopDetailTagListAdapter(
    private val imageLoader: ImageLoader,
    private val tagList: List<ShopSearchTagForView>
) : RecyclerView.Adapter<NautilusShopDetailTagListAdapter.ShopImageViewHolder>() {

    private val loadImageScope = CoroutineScope(Job() + Dispatchers.Main)

    inner class ShopImageViewHolder(private val binding: ViewShopDetailTagBinding) : RecyclerView.ViewHolder(binding.root) {
        private var loadJob: Job? = null

        fun bind(tag: ShopSearchTagForView) {
            // Stops a load started for the tag this recycled holder showed before, so that icon
            // cannot overwrite the new tag's; loadJob stays null if the new tag has no image path.
            loadJob?.cancel()
            loadJob = null
            tag.imagePath?.let { imagePath ->
                loadJob = loadImageScope.launch {
                    val request = ImageRequest.Builder(binding.root.context)
                        .data(imagePath)
                        .build()
                    val result = imageLoader.execute(request)

                    val drawable = result.drawable
                    if (drawable == null) {
                        // INVISIBLE rather than GONE keeps the icon's space in the layout.
                        binding.imageViewTag.visibility = View.INVISIBLE
                    } else {
                        binding.imageViewTag.setImageDrawable(drawable)
                        binding.imageViewTag.visibility = View.VISIBLE
                    }
                }
            } ?: run {
                // A tag without an image path hides the icon at once and starts no load.
                binding.imageViewTag.visibility = View.INVISIBLE
            }
            // The label is set outside the load, so it appears at once, even while the icon is
            // still loading.
            binding.textViewTag.text = tag.tagName
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopImageViewHolder {
        val binding = ViewShopDetailTagBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ShopImageViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return tagList.size
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        loadImageScope.coroutineContext.cancelChildren()
    }

    override fun onBindViewHolder(holder: ShopImageViewHolder, position: Int) {
        val tag = tagList[position]
        holder.bind(tag)
    }
}
