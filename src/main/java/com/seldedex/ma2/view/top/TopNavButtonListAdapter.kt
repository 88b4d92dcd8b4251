/*
 * Binds NavButton entries to RecyclerView rows, each showing a name and an optional icon. Row
 * clicks are forwarded, together with the position captured at bind time, to topNavItemClick if it
 * is set.
 */
package com.seldedex.ma2.view.top

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.seldedex.ma2.databinding.ItemNavButtonBinding

/**
 * トップ画面のナビゲーションボタン一覧 Adapterクラス
 */
class TopNavButtonListAdapter(
    private val navButtonList: ArrayList<NavButton>,
): androidx.recyclerview.widget.RecyclerView.Adapter<TopNavButtonListAdapter.TopNavButtonViewHolder>() {

    /**
     *一覧画面の押下リスナー のインターフェース
     */
    interface TopNavItemClick {
        /**
         * Receives the clicked row view and the adapter position that was bound to that row.
         */
        fun onClick(view: View, position: Int)
    }

    /**
     *一覧画面の押下リスナー
     */
    var topNavItemClick: TopNavItemClick? = null

    /**
     * ViewHolder 定義
     */
    class TopNavButtonViewHolder(var view: ItemNavButtonBinding): androidx.recyclerview.widget.RecyclerView.ViewHolder(view.root)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopNavButtonViewHolder {
        val binding = ItemNavButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TopNavButtonViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TopNavButtonViewHolder, position: Int) {
        holder.view.textNavName.text = navButtonList[position].navButtonName
        // A null image clears the icon view.
        navButtonList[position].navButtonImage?.let { holder.view.imgNavIcon.setImageResource(it) }
            ?: holder.view.imgNavIcon.setImageDrawable(null)

        // The listener is checked when the row is bound, so it must be set before binding for
        // those rows to report clicks.
        if (topNavItemClick != null) {
            holder.itemView.setOnClickListener { view ->
                topNavItemClick?.onClick(view, position)
            }
        }
    }

    /**
     * There is one row per NavButton, with no header or footer.
     */
    override fun getItemCount(): Int = navButtonList.count()
}
