/*
 * Adapts a list of label-action pairs to item_other_list rows, one row per pair in list order.
 * Each bind shows the pair's label and makes a tap run that pair's action.
 */
package com.seldedex.ma2.view.other

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.databinding.ItemOtherListBinding

class OtherListAdapter(private val otherList: List<Pair<String, () -> Unit>>) :
    RecyclerView.Adapter<OtherListAdapter.OtherListViewHolder>() {

    class OtherListViewHolder(var view: ItemOtherListBinding) :
        RecyclerView.ViewHolder(view.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtherListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemOtherListBinding.inflate(inflater, parent, false)
        return OtherListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: OtherListViewHolder, position: Int) {
        val pair = otherList[position]
        holder.view.textOtherName.text = pair.first
        // Set on every bind, replacing the listener a recycled holder had, so a tap runs the
        // action of the position last bound.
        holder.itemView.setOnClickListener {
            pair.second()
        }
    }

    override fun getItemCount() = otherList.size
}
