/*
 * Keeps the selected prefecture codes; each set replaces the whole selection, and the getter hands
 * out the same list, so earlier readers see later changes.
 */
package com.seldedex.ma2.shop.viewmodel

import androidx.lifecycle.ViewModel

class PrefectureViewModel : ViewModel() {

    private val prefectureCodes = mutableListOf<Int>()

    fun getSelectedPrefectureCodeList(): List<Int> = prefectureCodes

    internal fun setSelectedPrefectureCodeList(prefCodeList: List<Int>) {
        prefectureCodes.run {
            this.clear()
            this.addAll(prefCodeList)
        }
    }
}
