/*
 * Displays a fixed list of tag strings in a RecyclerView, one row per tag. onCreateViewHolder
 * inflates a row binding, and onBindViewHolder writes the tag at that position into the row's text
 * view.
 */
package com.seldedex.ma2.shop.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.shop.databinding.ViewShopSearchConditionBinding

class NautilusShopSearchConditionListAdapter(
    private val tagList: List<String>
) : RecyclerView.Adapter<NautilusShopSearchConditionListAdapter.TagViewHolder>() {

    inner class TagViewHolder(private val binding: ViewShopSearchConditionBinding):
        RecyclerView.ViewHolder(binding.root) {
        fun bind(tag: String) {
            binding.textViewTag.text = tag
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val binding = ViewShopSearchConditionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TagViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        // RecyclerView passes positions from 0 up to getItemCount() minus one, so the index stays
        // within tagList.
        holder.bind(tagList[position])
    }

    /**
     * The count is read from tagList on each call.
     */
    override fun getItemCount(): Int = tagList.size
}
