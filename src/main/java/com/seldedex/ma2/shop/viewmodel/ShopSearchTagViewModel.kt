/*
 * Holds the state of a shop search filtering screen. It loads the full tag list into a state flow,
 * keeps the chosen tags grouped by parent tag id along with the chosen prefecture codes, and sends
 * those choices in an analytics event when the filter is cleared. Tag names in the event are
 * looked up in the loaded list, so tags are only reported once a fetch has succeeded. The chosen
 * tags and codes live in plain collections, not flows, so changing them notifies no observer.
 */
package com.seldedex.ma2.shop.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.view.ShopSearchTagForView
import com.seldedex.ma2.util.geo.NautilusPrefectureCode

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShopSearchTagViewModel : ViewModel() {
    val shopSearchTagList = MutableStateFlow<List<ShopSearchTagForView>?>(null)
    val loading = MutableStateFlow(true)
    val error = MutableStateFlow<Throwable?>(null)

    fun fetchShopSearchTagList() {
        // Any exception from the IO call lands here: it records the error and ends loading, while
        // shopSearchTagList keeps whatever value it had before.
        val handler = CoroutineExceptionHandler { _: CoroutineContext, throwable: Throwable ->
            viewModelScope.launch {
                error.value = throwable
                loading.value = false
            }
        }
        viewModelScope.launch(handler) {
            loading.value = true
            shopSearchTagList.value = withContext(Dispatchers.IO) {
                NautilusShop.getShopSearchTagList()
            }
            loading.value = false
        }
    }

    /**
     * Insertion-ordered, so parent ids come back in the order they were first chosen.
     */
    private val tagMap = LinkedHashMap<Int, List<ShopSearchTagForView>>()
    /**
     * Returns the live backing map, not a copy, so holders see later edits.
     */
    val selectedTagMap: Map<Int, List<ShopSearchTagForView>>
            get() = tagMap
    internal fun setSelectedTagMap(newTagMap: Map<Int, List<ShopSearchTagForView>>) {
        tagMap.clear()
        tagMap.putAll(newTagMap)
    }
    internal fun addSelectedTag(parentTagId: Int, childTagList: ShopSearchTagForView) {
        val list = (tagMap[parentTagId]?.toMutableList() ?: mutableListOf())
        list.add(childTagList)
        // distinct keeps one entry per equal tag, so adding tag A to [A] still leaves [A].
        tagMap[parentTagId] = list.distinct()
    }
    internal fun removeSelectedTag(parentTagId: Int, childTagList: ShopSearchTagForView) {
        val list = tagMap[parentTagId]?.distinct()?.toMutableList()
        list?.remove(childTagList)
        val newList = list ?: emptyList<ShopSearchTagForView>()
        // A parent whose last child is removed is dropped, so no key maps to an empty list.
        // Removing from an absent parent removes nothing.
        if (newList.isEmpty()) tagMap.remove(parentTagId)
        else tagMap[parentTagId] = newList
    }
    internal fun clearSelectedTagMap() = tagMap.clear()

    private val prefectureCodes : MutableList<Int> = mutableListOf()
    val selectedPrefectureCodeList: List<Int>
        get() = prefectureCodes

    internal fun setSelectedPrefectureCodeList(prefCodeList: List<Int>) {
        prefectureCodes.clear()
        prefectureCodes.addAll(prefCodeList)
    }
    internal fun clearSelectedPrefectureCodeList() {
        prefectureCodes.clear()
    }

    internal fun sendTapDetailSearchScreenClearEvent() {
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.TapStoreSearchFilteringScreenClear(
                convertAreaForEventProperty(),
                convertShopSearchTagForEventProperty(),
            )
        )
    }

    /**
     * Codes with no known prefecture are dropped, and null is returned instead of an empty list.
     */
    private fun convertAreaForEventProperty(): List<String>? {
        val areaList = selectedPrefectureCodeList
            .mapNotNull { NautilusPrefectureCode.fromTypeValue(it)?.prefectureName }

        if (areaList.isEmpty()) return null
        return areaList
    }

    // Groups the selected tag names by their ancestor tag names joined with "_"
    private fun convertShopSearchTagForEventProperty(): Map<String, List<String>> {
        // Chosen tags are matched to the loaded list by tagId. If there is no match, or the list
        // is still null, the tag is skipped.
        val shopSearchTagList = selectedTagMap.values.flatten().distinct().mapNotNull { shopSearchTagForView ->
            this.shopSearchTagList.value?.find { it.tagId == shopSearchTagForView.tagId }
        }

        val shopSearchTagMap = linkedMapOf<String, MutableList<String>>()
        shopSearchTagList.forEach {
            var preLevelTag: ShopSearchTagForView? = it
            val parentTagHierarchy = mutableListOf<String>()
            while(true) {
                // A tag whose parentTagId equals its own tagId is treated as a root, and the climb
                // stops there. It also stops when a parent id is not found.
                if (preLevelTag?.tagId  == preLevelTag?.parentTagId) break

                preLevelTag = this.shopSearchTagList.value?.find { shopSearchTag -> shopSearchTag.tagId == preLevelTag?.parentTagId }

                if (preLevelTag != null) {
                    parentTagHierarchy.add(preLevelTag.tagName)
                    preLevelTag = preLevelTag.copy()
                } else break
            }

            // Example: C's parent is B and B's parent is the root A. The climb collects [B, A],
            // and reversing gives the key "A_B". A root tag itself gets the key "".
            val key = parentTagHierarchy.reversed().joinToString(separator = "_")
            val list = mutableListOf<String>()
            // Removing and re-putting the key moves it to the end of the linked map's order.
            if (shopSearchTagMap.containsKey(key) && shopSearchTagMap[key]?.isEmpty() == false) {
                shopSearchTagMap.remove(key)?.let { list.addAll(it) }
            }
            list.add(it.tagName)
            shopSearchTagMap[key] = list
        }

        return shopSearchTagMap
    }
}
