/*
 * Binds a fixed list of tag names to a RecyclerView, one inflated tag view per name in list order;
 * the map info window uses it for its tag row.
 */
package com.seldedex.ma2.shop.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seldedex.ma2.shop.databinding.ViewShopTagBinding

internal class NautilusShopInfoWindowTagListAdapter(
    private val tagList: List<String>
) : RecyclerView.Adapter<NautilusShopInfoWindowTagListAdapter.TagViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        return TagViewHolder(ViewShopTagBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount() = tagList.size

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.bind(tagList[position])
    }

    inner class TagViewHolder(
        private val binding: ViewShopTagBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(tag: String) {
            binding.textViewTag.text = tag
        }
    }
}
