/*
 * Displays history words as rows and forwards a row tap or a delete button tap to one optional
 * listener.
 */
package com.seldedex.ma2.shop.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.shop.databinding.ViewShopSearchWordBinding

/**
 * Holds the caller's list rather than a copy; the caller changes it and then notifies the adapter.
 */
class NautilusShopSearchWordListAdapter(
    private val tagList: List<String>
) : RecyclerView.Adapter<NautilusShopSearchWordListAdapter.TagViewHolder>() {
    interface OnShopSearchWordHistoryClickListener {
        fun onBodyClick(word: String)
        fun onDeleteButtonClick(word: String)
    }

    /**
     * While null, taps on rows and delete buttons do nothing.
     */
    private var _listener: OnShopSearchWordHistoryClickListener? = null

    fun setOnShopSearchWordHistoryClickListener(listener: OnShopSearchWordHistoryClickListener?) {
        _listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val binding =
            ViewShopSearchWordBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TagViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return tagList.size
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.bind(tagList[position])
    }

    inner class TagViewHolder(private val binding: ViewShopSearchWordBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(word: String) {
            binding.textViewWord.text = word

            // Listeners are set again on every bind so a recycled holder reports the word it now
            // shows, and they read _listener at click time.
            binding.root.setOnClickListener {
                _listener?.onBodyClick(word)
            }

            binding.buttonDelete.setOnClickListener {
                _listener?.onDeleteButtonClick(word)
            }
        }
    }
}
