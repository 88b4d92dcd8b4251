/*
 * Shows the prefecture picker list: a leading "no selection" row followed by every
 * NautilusPrefectureCode entry in ascending code order. The rows and their checked state are fixed
 * once, from the code list passed to the constructor. A row tap does not change any checkbox; it
 * only passes the row's code to the registered OnPrefectureCodeClickListener, which is null for
 * the "no selection" row.
 */
package com.seldedex.ma2.shop.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.databinding.ViewShopSearchPrefectureBinding
import com.seldedex.ma2.util.geo.NautilusPrefectureCode

/**
 * selectedPrefectureCodeList is read only while prefectureList is built, so the checked marks stay
 * as they were at construction.
 */
class NautilusPrefectureAdapter(private val selectedPrefectureCodeList: List<Int>) :
    RecyclerView.Adapter<NautilusPrefectureAdapter.PrefectureViewHolder>() {

    interface OnPrefectureCodeClickListener {
        /**
         * prefectureCode is null when the "no selection" row is tapped.
         */
        fun onClick(prefectureCode: Int?)
    }

    private var listener: OnPrefectureCodeClickListener? = null

    fun setOnPrefectureCodeClickListener(listener: OnPrefectureCodeClickListener?) {
        this.listener = listener
    }

    /**
     * Position 0 always holds the "no selection" row, and prefectures follow from position 1. For
     * example, an empty selection list checks only row 0, while a list holding one prefecture code
     * leaves row 0 unchecked and checks only that prefecture's row.
     */
    private val prefectureList: MutableList<PrefectureForView> = run {
        val list = mutableListOf<PrefectureForView>()
        // "No selection" item, placed before all prefectures
        list.add(PrefectureForView(
            prefectureName = NautilusShop.prefectureSelectionNoSelectionItemText,
            selected = selectedPrefectureCodeList.isEmpty()
        ))
        list.addAll(NautilusPrefectureCode.values()
            .sortedBy { it.prefectureCode }
            .map {
                PrefectureForView(
                    it.prefectureCode,
                    it.prefectureCodeString,
                    it.prefectureName,
                    selectedPrefectureCodeList.contains(it.prefectureCode)
                )
            })
        list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrefectureViewHolder =
        PrefectureViewHolder(
            ViewShopSearchPrefectureBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)
        )

    override fun getItemCount() = prefectureList.size

    override fun onBindViewHolder(holder: PrefectureViewHolder, position: Int) =
        holder.bind(prefectureList[position])

    inner class PrefectureViewHolder(
        private val binding: ViewShopSearchPrefectureBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(prefecture: PrefectureForView) {

            with(binding) {
                textViewPrefecture.text = prefecture.prefectureName
                checkbox.isChecked = prefecture.selected

                // The listener field is read when the tap happens, so a listener set after binding
                // still gets the click.
                root.setOnClickListener {
                    listener?.onClick(prefecture.prefectureCode)
                }
            }
        }
    }
}
