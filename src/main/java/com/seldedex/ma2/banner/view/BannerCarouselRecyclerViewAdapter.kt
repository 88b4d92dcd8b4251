/*
 * Shows banners as a carousel in a RecyclerView. createViewHolder inflates each row, and
 * createView shows the drawable at that position or a placeholder when the entry is null. A click
 * passes the view, position and matching banner from itemList to the listener set by
 * setOnCarouselItemClickListener. With no listener set, a click is only logged.
 */
package com.seldedex.ma2.banner.view

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import coil.ImageLoader

import com.seldedex.ma2.banner.Banner
import com.seldedex.ma2.banner.R
import com.seldedex.ma2.banner.databinding.ViewBannerItemBinding
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.NautilusCommonRecyclerViewAdapter

class BannerCarouselRecyclerViewAdapter(
    imageLoader: ImageLoader,
    bannerList: List<Banner>,
    val drawableList: List<Drawable?>,
) : NautilusCommonRecyclerViewAdapter<Banner>(imageLoader, bannerList) {
    /**
     * Null until setOnCarouselItemClickListener is called; clicks read its value at click time.
     */
    private var carouselItemClickListener: OnBannerCarouselItemClickListener? = null

    companion object {
        private const val VIEW_TYPE_ITEM: Int = 1
    }

    interface OnBannerCarouselItemClickListener {
        fun onItemClick(v: View, index: Int, item: Banner)
    }

    inner class BannerCarouselItemBindingHolder(binding: ViewBannerItemBinding) :
        ItemBindingHolder<ViewBannerItemBinding>(binding) {
        override fun createView(position: Int) {
            binding.itemImage.run {
                val itemDrawable = drawableList[position]
                itemDrawable?.run {
                    setImageDrawable(this)
                }
                // Drawable が無い場合はプレースホルダー
                if (itemDrawable == null) {
                    // This also replaces any image a recycled row still holds.
                    setImageResource(R.drawable.ma_banner_placeholder_image)
                }
            }
            binding.root.setOnClickListener {
                Plank.d("onItemClick:${position}")
                // position is captured at bind time, so the index and banner come from when the
                // row was bound.
                carouselItemClickListener?.onItemClick(it, position, itemList[position])
            }
        }
    }

    override fun createViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return BannerCarouselItemBindingHolder(
            ViewBannerItemBinding.inflate(
                layoutInflater,
                parent,
                false
            )
        )
    }

    fun setOnCarouselItemClickListener(listener: OnBannerCarouselItemClickListener) {
        this.carouselItemClickListener = listener
    }

    /**
     * アイテムタイプを取得します。
     * @param position アイテムの位置
     * @return アイテムタイプ
     */
    override fun getItemViewType(position: Int): Int {
        // All rows share one layout, so createViewHolder ignores viewType.
        return VIEW_TYPE_ITEM
    }
}
