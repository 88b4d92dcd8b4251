/*
 * A RecyclerView adapter over a fixed tag list that inflates the 2- or 3-column cell layout
 * according to tagColumns, then binds each cell with the shared image loader and listener. Cells
 * write their selection into these same list objects, which is why clearSelect can reset them all
 * and rebind.
 */
package com.seldedex.ma2.shop.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import com.seldedex.ma2.shop.R

class NautilusShopSearchTagListAdapter(
    private val imageLoader: ImageLoader,
    private val shopSearchTagList: List<ShopSearchTagForView>,
    private val tagColumns: Int,
    private val onTagSelectChangedListener : NautilusShopSearchTagCellView.OnTagSelectChangeListener? = null
) : RecyclerView.Adapter<NautilusShopSearchTagListAdapter.ShopSearchTagViewHolder>() {

  inner class ShopSearchTagViewHolder(private val view: NautilusShopSearchTagCellView) : RecyclerView.ViewHolder(view) {
    fun bind(shopSearchTag: ShopSearchTagForView) {
      this.view.run {
        this.tagGroupId = shopSearchTag.parentTagId
        this.setShopSearchTag(shopSearchTag, imageLoader)
        // The listener is set after setShopSearchTag, so a fresh cell's binding setSelected
        // reaches no listener, while a recycled cell reports it to the listener it already holds.
        this.setOnTagSelectChangeListener(onTagSelectChangedListener)
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopSearchTagViewHolder {
    val itemLayout =
        if (tagColumns == 2) R.layout.view_shop_search_tag_cell_2columns
        else R.layout.view_shop_search_tag_cell_3columns
    // Both layouts must have a NautilusShopSearchTagCellView as their root; any other root fails
    // this cast.
    val cellView = LayoutInflater.from(parent.context).inflate(itemLayout, parent, false) as NautilusShopSearchTagCellView
    return ShopSearchTagViewHolder(cellView)
  }

  override fun getItemCount() = this.shopSearchTagList.size

  override fun onBindViewHolder(holder: ShopSearchTagViewHolder, position: Int) {
    holder.bind(shopSearchTagList[position])
  }

  fun clearSelect() {
    for (item in shopSearchTagList) {
      item.selected = false
    }
    // Rebinding runs setSelected(false) on each visible cell, which restyles it and reports to the
    // listener.
    notifyDataSetChanged()
  }
}
