/*
 * Holds the state behind a map-based shop search and decides when to call NautilusShop.findShop.
 * Map moves, new search words and new tag or prefecture selections all lead to updateShopList.
 * That method builds filter lists from the stored selection and launches findShop. The result
 * lands in shopList, and the loading and error flows track each request. Every search reads the
 * stored center, short side and aspect ratio, so setAspectRatio and map-state updates must come
 * before the request they should affect. Each finished search also sends an analytics event built
 * from that same stored state.
 */
package com.seldedex.ma2.shop.viewmodel

import android.location.Location
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.view.ShopForView
import com.seldedex.ma2.shop.view.ShopSearchTagForView
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.geo.NautilusPrefectureCode
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * 店舗リストのデータを管理するViewModel
 */
internal class ShopListViewModel : ViewModel() {

    /**
     * エラーFlow
     */
    val error = MutableStateFlow<Throwable?>(null)

    /**
     * ローディングFlow
     */
    val loading = MutableStateFlow(false)

    /**
     * 店舗リスト
     */
    val shopList = MutableStateFlow<List<ShopForView>>(emptyList())

    /**
     * 店舗検索タグリスト
     */
    val shopSearchTagList = MutableStateFlow<List<ShopSearchTagForView>>(emptyList())

    /**
     * 選択された店舗タグ検索Map
     */
    private val _selectedShopSearchTagMap = mutableMapOf<Int, List<ShopSearchTagForView>>()
    /**
     * Exposes the live backing map as a read-only view. It changes in place whenever
     * updateShopListByNewTagsAndPrefectureCodes runs, so a caller holding it sees later
     * selections.
     */
    val selectedShopSearchTagMap: Map<Int, List<ShopSearchTagForView>>
        get() = _selectedShopSearchTagMap

    /**
     * 選択された都道府県コードリスト
     */
    private val _selectedPrefectureCodeList = mutableListOf<Int>()
    /**
     * Read-only view of the backing list, replaced in place by
     * updateShopListByNewTagsAndPrefectureCodes.
     */
    val selectedPrefectureCodeList: List<Int>
        get() = _selectedPrefectureCodeList

    /**
     * 検索キーワード
     */
    private var searchWord: String? = null

    /**
     * 検索中の画面中心座標
     */
    private var currentLatLng =
        LatLng(NautilusShop.searchMapInitialLatitude, NautilusShop.searchMapInitialLongitude)

    /**
     * 検索中の画面中心座標
     */
    val latestLatLng: LatLng
        get() = currentLatLng

    /**
     * 検索中の画面短辺長
     */
    private var currentShortSide = (NautilusShop.searchMapInitialRadius * 1000).toInt()

    /**
     * 検索前回の座標
     */
    private var lastRequestLatLng: LatLng? = null

    /**
     * 検索前回のズーム
     */
    private var currentZoomLevel: Float? = null

    /**
     * アスペクト比
     */
    private var aspectRatio: Double = 1.0

    /**
     * 地図画面の状態に応じて店舗リストを取得する必要があるか確認して処理を実行する
     *
     * @param latLng
     * @param shortSide
     * @param zoomLevel
     */
    fun updateShopListByCurrentMapState(latLng: LatLng, shortSide: Int, zoomLevel: Float) {
        Plank.v("updateShopListByCurrentMapState latLng:$latLng shortSide:$shortSide zoomLevel:$zoomLevel")

        // Stores the meters between the previous screen center and the new one in the field
        // distance, which convertDisplayedPinCountForEventProperty later reads. The local declared
        // below shadows this field for the rest of the method.
        distance = distancebetween(currentLatLng, latLng)

        val lastRequestLatLng = lastRequestLatLng
        // Measured from the last requested center, not the previous screen center, so several
        // small pans add up until one of them crosses the threshold below.
        val distance = if (lastRequestLatLng != null) distancebetween(lastRequestLatLng, latLng) else null

        if (distance == null) {
            // 最終リクエスト座標が無い場合、初回起動時なのでリクエスト処理を実行する
            currentLatLng = latLng
            currentShortSide = shortSide
            // Recording the zoom here gives the zoom check below a baseline on later calls.
            currentZoomLevel = zoomLevel
            Plank.v("request shop list. last request latlng is null.")
            updateShopList()
            forceUpdateFlag = false
            return
        }

        // Any zoom change searches regardless of distance; findShop then derives its range from
        // the newly stored short side.
        if (currentZoomLevel != zoomLevel) {
            currentLatLng = latLng
            currentShortSide = shortSide
            currentZoomLevel = zoomLevel
            Plank.v("request shop list. zoomLevel is changed.")
            updateShopList()
            forceUpdateFlag = false
            return
        }

        // リクエスト座標を更新する
        currentLatLng = latLng
        currentShortSide = shortSide

        // Example: with a short side of 1000 the threshold is 500. A center 620 from the last
        // request searches, while 300 only updates the stored center.
        if (forceUpdateFlag || distance >= 0.5 * shortSide) {
            // ズームレベルが変更されていない、かつ、強制的にリクエストを行う場合にリクエスト処理を実行する
            // または、前回リクエスト座標から短辺長の0.5倍以上離れた場合にはリクエスト処理を実行する
            Plank.v("request shop list. ${distance}m move from last request")
            updateShopList()
        } else {
            Plank.v("request stopped. ${distance}m move from last request")
        }

        // Reset on every call, searched or not, so a forced request covers exactly one later map
        // update. Other update paths leave the flag untouched.
        forceUpdateFlag = false
    }

    /**
     * 店舗リストを取得し直す
     */
    fun updateShopListByNewSearchWord(word: String?) {
        // Null clears the keyword. Whatever is stored applies to all later searches, including
        // map-driven ones.
        searchWord = word
        updateShopList()
    }

    /**
     * 店舗リストを取得し直す
     *
     * @param shopSearchTagMap
     * @param prefectureCodeList
     */
    fun updateShopListByNewTagsAndPrefectureCodes(
        shopSearchTagMap: Map<Int, List<ShopSearchTagForView>>?,
        prefectureCodeList: List<Int>?
    ) {
        // Replaces the stored selection in place, and passing null clears it rather than keeping
        // the old value.
        _selectedShopSearchTagMap.apply {
            clear()
            if (shopSearchTagMap != null) {
                putAll(shopSearchTagMap)
            }
        }
        _selectedPrefectureCodeList.apply {
            clear()
            if (prefectureCodeList != null) {
                addAll(prefectureCodeList)
            }
        }
        updateShopList()
    }

    /**
     * 次の店舗リスト更新リクエストを強制的に実行する
     */
    fun enforceNextUpdateShopListRequest() {
        // Only updateShopListByCurrentMapState reads this flag. It then searches even without
        // movement when the zoom is unchanged; a zoom change searches anyway.
        forceUpdateFlag = true
    }

    /**
     * 位置情報の更新に失敗した場合に対応する
     */
    fun updateShopListOnFailureUpdateLocation() {
        // 店舗リストが0の場合には、座標同士の距離を無視して再度リクエストを行う
        if (shopList.value.isEmpty()) {
            // Uses the stored center, which stays at the initial map position until a map-state
            // update arrives.
            updateShopList()
        }
    }

    /**
     * 強制的に検索処理を実行するフラグ
     */
    private var forceUpdateFlag = false

    /**
     * 検索中の画面中心座標距離
     */
    private var distance: Float? = null

    /**
     * 初回検索かどうか
     */
    private var isInitialSearch = true

    /**
     * 実行中の店舗検索ジョブ
     */
    private var findShopJob: Job? = null

    /**
     * Wraps Location.distanceBetween, which writes the distance in meters into the first slot of
     * the array.
     */
    private fun distancebetween(fromLatLng: LatLng, toLatLng: LatLng): Float {
        val distance = FloatArray(1)
        Location.distanceBetween(
            fromLatLng.latitude,
            fromLatLng.longitude,
            toLatLng.latitude,
            toLatLng.longitude,
            distance
        )
        return distance[0]
    }

    /**
     * Only stored here; it scales the range of the next search.
     */
    fun setAspectRatio(aspectRatio: Double) {
        this.aspectRatio = aspectRatio
    }

    /**
     * 店舗リストを更新する
     */
    private fun updateShopList() {
        // Passes only the prefecture, name and tag filters, and findShop fills in latitude,
        // longitude and range from the stored map state. An empty selection is sent as null. For
        // tags, shopSearchTagFilteringOperation transforms them when it is set. If no tags are
        // selected, or that operation is null, the call falls back to toNestedList with the
        // same-category and different-category operations.
        findShop(
            latitude = null,
            longitude = null,
            range = null,
            prefectureIdList = selectedPrefectureCodeList.takeUnless { it.isEmpty() },
            businessIdList = null,
            shopName = searchWord,
            municipalityIdList = null,
            shopSearchTagIdList = (selectedShopSearchTagMap.takeUnless { it.isEmpty() }).let { map ->
                map?.let { tagMap ->
                    NautilusShop.shopSearchTagFilteringOperation?.let { operation ->
                        operation.transformSearchCondition(tagMap.values.flatten().map { it.convert() })
                            .map { it.map { item -> item.tagId } }
                    }
                } ?: (toNestedList(
                    map,
                    NautilusShop.tagFilteringSameCategorySearchOperation,
                    NautilusShop.tagFilteringDifferentCategorySearchOperation
                ))
            },
            shopIdList = null,
            clientShopCodeList = null
        )

        // Recorded as soon as the search is launched, whether or not it later succeeds, so the
        // next distance check measures from this center.
        lastRequestLatLng = LatLng(currentLatLng.latitude, currentLatLng.longitude)
    }

    /**
     * view用のModelを返すFindShopのwrapper
     * 非同期で動作するので、loadingを上げ、結果に応じてlistまたはerrorにセットする
     * @see [NautilusShop.findShop]
     */
    private fun findShop(
        latitude: String? = null,
        longitude: String? = null,
        range: Int? = null,
        prefectureIdList: List<Int>? = null,
        businessIdList: List<Int>? = null,
        shopName: String? = null,
        municipalityIdList: List<Int>? = null,
        shopSearchTagIdList: List<List<Int>>? = null,
        shopIdList: List<Int>? = null,
        clientShopCodeList: List<String>? = null
    ) {
        Plank.v("find shop:$shopName.[$latitude:$longitude][$prefectureIdList]")

        // コルーチン内でエラーを捕捉して通知
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            Plank.e(exception)
            // Reports the failure through error and clears loading, as a new coroutine in
            // viewModelScope.
            viewModelScope.launch {
                this@ShopListViewModel.error.value = exception
                this@ShopListViewModel.loading.value = false
            }
        }
        // Cancelling the previous search leaves only the newest request to write shopList. The new
        // job raises loading again.
        findShopJob?.cancel()
        findShopJob = viewModelScope.launch(exceptionHandler) {
            loading.value = true

            // Range example: a short side of 1000 and an aspect ratio of 1.6 give 1000 × 1.6 × 1.5
            // = 2400, truncated to Int.
            shopList.value = NautilusShop.findShop(
                latitude = latitude ?: currentLatLng.latitude.toString(),
                longitude = longitude ?: currentLatLng.longitude.toString(),
                // 取得範囲
                range = range ?: (currentShortSide * aspectRatio * 1.5).toInt(),
                prefectureIdList = prefectureIdList,
                businessIdList = businessIdList,
                shopName = shopName,
                municipalityIdList = municipalityIdList,
                shopSearchTagIdList = shopSearchTagIdList,
                shopIdList = shopIdList,
                clientShopCodeList = clientShopCodeList
            )
            loading.value = false

            // 店舗の名前検索が成功した場合には、検索キーワードを履歴に保存する
            if (shopName != null) {
                // Runs in its own coroutine with its own handler, so a history failure is only
                // logged and does not affect this search.
                addShopSearchWordToHistory(shopName)
            }
            // Sent after shopList is assigned, so the event's result count is the new list size.
            sendDoneStoreSearchEvent()
        }
    }

    /**
     * 店舗検索タグマスターリストを取得する
     */
    fun fetchShopSearchTagList() {
        // コルーチン内でエラーを捕捉して通知
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            Plank.e(exception)
            // Unlike findShop's handler, this one leaves loading untouched, since this fetch never
            // sets it.
            error.value = exception
        }
        viewModelScope.launch(exceptionHandler) {
            val list = NautilusShop.getShopSearchTagList()
            Plank.v("getShopSearchTagList$list")
            // convertShopSearchTagForEventProperty looks up tags and their parents in this list.
            // Until it is loaded, selected tags are left out of search events.
            shopSearchTagList.value = list
        }
    }

    /**
     * 店舗の名前検索が成功した場合に、検索キーワードを履歴に追加する
     */
    private fun addShopSearchWordToHistory(keyword: String) {
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            Plank.e("failed add search word history: $exception.")
        }
        viewModelScope.launch(exceptionHandler) {
            saveShopSearchWordToHistory(keyword)
            Plank.v("saveShopSearchWordToHistory:$keyword")
        }
    }

    /**
     * DoneStoreSearchイベントを送信する
     */
    private fun sendDoneStoreSearchEvent() {
        // The arguments are, in order, the keyword, prefecture names, tag breadcrumbs, the stored
        // center, the value from convertDisplayedPinCountForEventProperty and the result count.
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.DoneStoreSearch(
                searchWord,
                convertAreaForEventProperty(),
                convertShopSearchTagForEventProperty(),
                convertCenterCoordinateForEventProperty(),
                convertDisplayedPinCountForEventProperty(),
                shopList.value.size
            )
        )
    }

    /**
     * TapStoreSearchConditionDeleteイベントを送信する
     */
    internal fun sendTapStoreSearchConditionDeleteEvent(
        isDeletedKeyword: Boolean = false,
        isDeletedArea: Boolean = false,
        isDeletedShopSearchTagMap: Boolean = false
    ) {
        // Each flag chooses between the currently stored value and null, so the event reports
        // whatever is still held when this is called.
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.TapStoreSearchConditionDelete(
                if (isDeletedKeyword) { searchWord } else { null },
                if (isDeletedArea) { convertAreaForEventProperty() } else { null },
                if (isDeletedShopSearchTagMap) { convertShopSearchTagForEventProperty() } else { null }
            )
        )
    }

    /**
     * 内部データから分析用エリアイベント属性を作成する
     */
    private fun convertAreaForEventProperty(): List<String>? {
        // Codes with no matching NautilusPrefectureCode are dropped, and an empty result becomes
        // null.
        return _selectedPrefectureCodeList.mapNotNull {
            NautilusPrefectureCode.fromTypeValue(it)?.prefectureName
        }.takeIf { it.isNotEmpty() }
    }

    /**
     * 内部データから分析用検索条件イベント属性を作成する
     *
     * 親階層のタグ名を「_」で連結したものをKeyとする
     */
    private fun convertShopSearchTagForEventProperty(): Map<String, List<String>> {
        val eventPropertyMap = mutableMapOf<String, MutableList<String>>()
        // Selected tags missing from shopSearchTagList are skipped entirely.
        _selectedShopSearchTagMap.values.flatten().forEach { tagForView ->
            shopSearchTagList.value.find { it.tagId == tagForView.tagId }?.let { _it ->

                var currentTagForView = _it.copy()
                val treeInfoList: MutableList<String> = mutableListOf()

                // 親ディレクトリにたぐる
                while (currentTagForView.tagId != currentTagForView.parentTagId) {
                    val result = shopSearchTagList.value.find { currentTagForView.parentTagId == it.tagId }

                    // 親階層が見つかれば、検索条件のブレッドクラムを作る
                    if (result != null) {
                        treeInfoList.add(result.tagName)

                        // 再帰的検索継続のための編集
                        currentTagForView = result.copy()
                    } else {
                        break
                    }
                }
                val stringBuffer = StringBuffer()
                // Reverses the collected names so the root comes first and joins them with
                // underscores. The example above gives the key Root_Facilities, which excludes the
                // tag's own name.
                treeInfoList.reversed().forEachIndexed { index, treeInfo ->
                    if (index > 0) {
                        stringBuffer.append("_")
                    }
                    stringBuffer.append(treeInfo)
                }
                val treeInfo = stringBuffer.toString()

                var tagNameList = mutableListOf<String>()
                // Merges tags that share a breadcrumb into one list. Removing and re-putting the
                // key moves it to the end of the insertion-ordered map.
                if (eventPropertyMap.containsKey(treeInfo)) {
                    // 既にMapにブレッドクラムのKeyがあるなら、既存のリストを取得する
                    (eventPropertyMap[treeInfo])?.let {
                        // Keyをクリーンするため一旦消す
                        if (it.isNotEmpty()) {
                            eventPropertyMap.remove(treeInfo)
                            tagNameList = it
                        }
                    }
                }
                tagNameList.add(_it.tagName)

                // Mapに追加
                eventPropertyMap[treeInfo] = tagNameList
            }
        }
        return eventPropertyMap
    }

    /**
     * 内部データから検索中心座標イベント属性を作成する
     */
    private fun convertCenterCoordinateForEventProperty(): String {
        // Uses the current screen center, not the last requested center.
        return "${currentLatLng.latitude.toLocationString()},${currentLatLng.longitude.toLocationString()}"
    }

    /**
     * 内部データから画面に表示されたピンの数イベント属性を作成する
     */
    private fun convertDisplayedPinCountForEventProperty(): Int? {
        // The first call returns null and clears isInitialSearch. Later calls return the distance
        // field truncated toward zero, or null if no map-state update has set it yet.
        return if (isInitialSearch) {
            isInitialSearch = false
            null
        } else {
            distance?.toInt()
        }
    }
}
