/*
 * Supplies one page per introduction item to ViewPager2 through the shared common adapter. Every
 * position reports the same view type and uses one holder class. Each holder loads its item's
 * drawable resource into the item image asynchronously through Coil.
 */
package com.seldedex.ma2.introduction.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.seldedex.ma2.introduction.databinding.ViewIntroductionItemBinding
import com.seldedex.ma2.introduction.entity.NautilusIntroductionListItem
import com.seldedex.ma2.view.NautilusCommonRecyclerViewAdapter

/**
 * 画面表示用のAdapter
 * @property introList イントロ用のリソースデータ
 */
class NautilusIntroductionPagerAdapter(
    imageLoader: ImageLoader,
    val introList: List<NautilusIntroductionListItem>
) : NautilusCommonRecyclerViewAdapter<NautilusIntroductionListItem>(imageLoader, introList) {

    companion object {
        private const val VIEW_TYPE_ITEM = 1
    }

    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The parent is passed only for layout parameters; attachToParent is false because
        // RecyclerView attaches the view itself.
        return IntroductionItemBindingHolder(ViewIntroductionItemBinding.inflate(layoutInflater, parent, false))
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_ITEM
    }

    inner class IntroductionItemBindingHolder(binding : ViewIntroductionItemBinding) :
        ItemBindingHolder<ViewIntroductionItemBinding>(binding) {

        override fun createView(position: Int) {
            // position indexes introList directly, so it must be below the list size; the resource
            // id becomes the Coil request data.
            introList[position].backgroundImage.let {
                binding.itemImage.apply {
                    // This uses Coil's loader taken from the view's context, not the imageLoader
                    // given to the constructor; enqueue returns at once, and the image is set on
                    // this view when loading finishes.
                    Coil.imageLoader(context).enqueue(ImageRequest.Builder(context)
                        .data(it)
                        .target(this)
                        .build()
                    )
                }
            }
        }
    }
}
