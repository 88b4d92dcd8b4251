/*
 * Tells DiffUtil how ContentForView lists changed. Two items are the same entry when their
 * contentId and category ids match, and their contents are equal when data-class equality holds.
 */
package com.seldedex.ma2.content.view

import androidx.recyclerview.widget.DiffUtil

object ContentForViewComparator : DiffUtil.ItemCallback<ContentForView>() {
    override fun areItemsTheSame(oldItem: ContentForView, newItem: ContentForView): Boolean {
        val oldIds = oldItem.categoryIds
        val newIds = newItem.categoryIds
        val areCategorySame = if (oldIds.isNullOrEmpty()) {
            newIds.isNullOrEmpty()
        } else !newIds.isNullOrEmpty() && oldIds.size == newIds.size && oldIds.containsAll(newIds)
        return oldItem.contentId == newItem.contentId && areCategorySame
    }

    override fun areContentsTheSame(oldItem: ContentForView, newItem: ContentForView): Boolean {
        return oldItem.equals(newItem)
    }
}
