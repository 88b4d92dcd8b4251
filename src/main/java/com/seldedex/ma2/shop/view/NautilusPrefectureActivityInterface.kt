/*
 * Shares prefecture screen setup between an activity and its intent builder. Builder writes the
 * selected codes into an intent under a private key, and transactPrefectureFragment reads them
 * back, gives them to the view model and swaps in the prefecture fragment. The key sits in the
 * companion so that both sides use the same string.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.shop.viewmodel.PrefectureViewModel

interface NautilusPrefectureActivityInterface {
    companion object {
        private const val KEY_SELECTED_PREFECTURE_CODE_LIST = "selectedPrefectureCodeList"

    }

    val viewModel: PrefectureViewModel

    /**
     * Does nothing for implementers that are not an AppCompatActivity.
     */
    fun transactPrefectureFragment(containerId: Int) {
        // Only Activity
        if (this !is AppCompatActivity) return
        // A missing extra becomes an empty list, so the view model always receives a list.
        val selectedPrefectureCodeList = this.intent.getIntArrayExtra(
            KEY_SELECTED_PREFECTURE_CODE_LIST
        )?.toList() ?: listOf()

        viewModel.setSelectedPrefectureCodeList(selectedPrefectureCodeList)

        val transaction = supportFragmentManager.beginTransaction()
        val prefectureFragment = NautilusPrefectureFragment.newInstance()

        // スクリーン変更
        transaction.replace(containerId, prefectureFragment)
        // commit is asynchronous, so the fragment is attached after this method returns.
        transaction.commit()

    }

    interface Builder {
        fun Intent.putSelectedPrefectureCodeList(selectedPrefectureCodeList: List<Int>) {
            putExtra(NautilusPrefectureActivityInterface.KEY_SELECTED_PREFECTURE_CODE_LIST, selectedPrefectureCodeList.toIntArray())
        }

        fun createIntent(context: Context, selectedPrefectureCodeList: List<Int>): Intent
    }
}
