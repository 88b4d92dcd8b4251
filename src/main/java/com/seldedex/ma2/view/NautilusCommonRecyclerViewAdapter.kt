package com.seldedex.ma2.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import coil.ImageLoader

/**
 * The base of the SDK's plain list adapters: one row per item of [itemList], each bound through an
 * [ItemBindingHolder]. The list is read live, so a caller that changes it must notify the adapter.
 *
 * @property imageLoader the loader that the rows use for their images.
 * @property itemList the items shown, in order.
 */
abstract class NautilusCommonRecyclerViewAdapter<T>(
    protected val imageLoader: ImageLoader,
    val itemList: List<T>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Told when a row is tapped; rows that take taps call it with their item.
     */
    var itemClickListener: OnListItemClickListener<T>? = null
        protected set

    fun setOnClickListener(listener: OnListItemClickListener<T>?) {
        itemClickListener = listener
    }

    /**
     * Makes the holder of a row of [viewType].
     */
    abstract fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(LayoutInflater.from(parent.context), parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ItemBindingHolder<*>)?.createView(position)
    }

    override fun getItemCount(): Int = itemList.size

    /**
     * A row held through its view binding; [createView] fills it for the item at a position.
     */
    abstract inner class ItemBindingHolder<B : ViewBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root) {
        abstract fun createView(position: Int)
    }

    interface OnListItemClickListener<T> {
        fun onItemClick(v: View, item: T)
    }
}
