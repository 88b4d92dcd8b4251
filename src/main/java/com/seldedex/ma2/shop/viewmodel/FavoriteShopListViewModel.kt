/*
 * Holds the state for the favorite shop list screen. It loads favorite shop IDs on creation and on
 * request, and publishes progress through loadState. It also builds a paging flow that fetches
 * shop details for those IDs. reloadFavoriteIdList clears and refills a private ID list in place,
 * and every paging source reads that list, so IDs loaded before a source is made decide what it
 * shows. currentLocation is read only when each paging source is created.
 */
package com.seldedex.ma2.shop.viewmodel

import android.location.Location
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.repository.NautilusShopFavoriteShopRepository
import com.seldedex.ma2.shop.view.ShopForView
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * ｜マイショップ一覧画面ViewModel。
 */
public class FavoriteShopListViewModel : ViewModel() {
    /**
     * Read only when a paging source is created; later changes do not reach a source that already
     * exists.
     */
    public val currentLocation: MutableStateFlow<Location?> = MutableStateFlow(null)
    /**
     * The same list object goes to each repository the pager creates, so reloads clear and refill
     * it rather than replace it.
     */
    private val favoriteShopIdList: MutableList<Int> = mutableListOf()
    public val locationAvailable: MutableStateFlow<Boolean> = MutableStateFlow(false)

    public val loadState: MutableStateFlow<FavoriteShopLoadState> =
        MutableStateFlow(FavoriteShopLoadState.BEFORE_LOAD)

    init {
        Plank.i("ViewModel Init FavoriteShopListViewModel")
        loadState.value = FavoriteShopLoadState.BEFORE_LOAD
        reloadFavoriteIdList()
    }


    /**
     * マイショップIDリストをAPIから取得する。 [loadState]が以下の状態に遷移する。
     * ・[FavoriteShopLoadState.ID_LIST_EMPTY] IDリストが空
     * ・[FavoriteShopLoadState.ID_LIST_NOT_EMPTY] IDリストが空でない
     * ・[FavoriteShopLoadState.ID_LIST_ERROR] IDリスト取得でエラーが発生した
     * @param [onReloaded] マイショップ取得後に実行するコールバック。
     */
    public fun reloadFavoriteIdList(onReloaded: (() -> Unit)? = null) {
        // Any failure, including the API call, is logged and sets ID_LIST_ERROR; onReloaded is
        // then never called.
        viewModelScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                Plank.e(throwable)
                viewModelScope.launch {
                    loadState.value = FavoriteShopLoadState.ID_LIST_ERROR
                }
            },
        ) {
            loadState.value = FavoriteShopLoadState.LOADING
            val list = NautilusShop.getFavoriteShopIdList(NautilusShop.config.favoriteListSortOrder)
            Plank.i("getFavoriteShopIdList $list")
            // Entries without a shopId are dropped, e.g. IDs 3, null, 7 give [3, 7].
            val result = list.mapNotNull { it.shopId }
            Plank.i("getFavoriteShopIdList result:$result")
            favoriteShopIdList.clear()
            favoriteShopIdList.addAll(result)
            // A result that is empty, including one where every shopId was null, reports
            // ID_LIST_EMPTY.
            loadState.value = if (result.isEmpty())
                      FavoriteShopLoadState.ID_LIST_EMPTY
            else FavoriteShopLoadState.ID_LIST_NOT_EMPTY
            // The callback runs only after the ID list and loadState are updated.
            onReloaded?.invoke()
        }
    }

    /**
     * Each read builds a new Pager and cached flow. Pages hold favoriteListLoadLimit items, and
     * prefetching starts three pages ahead, e.g. a limit of 20 prefetches 60 items.
     */
    internal val favoriteShopListFlow: Flow<PagingData<ShopForView>>
        get() {
            val pager = Pager(
                config = PagingConfig(
                    pageSize = NautilusShop.favoriteListLoadLimit,
                    prefetchDistance = NautilusShop.favoriteListLoadLimit * 3,
                ),
                pagingSourceFactory = {
                    val repository = NautilusShopFavoriteShopRepository(favoriteShopIdList,
                    currentLocation.value?.latitude.toLocationString(),
                    currentLocation.value?.longitude.toLocationString())
                    repository},
            )
            return pager.flow
                .cachedIn(viewModelScope)
        }

    /**
     * マイショップリスト読み込み状態。
     * [FavoriteShopListViewModel]なので、ショップIDリストの状態もサポートする。
     */
    public enum class FavoriteShopLoadState {
        /**
         * 初期状態
         */
        BEFORE_LOAD,

        /**
         *読み込み実行中。
         */
        LOADING,

        /**
         * マイショップIDリストの取得でエラー。
         */
        ID_LIST_ERROR,

        /**
         * IDリストが0件。
         */
        ID_LIST_EMPTY,

        /**
         * IDリストが1件以上ある。
         */
        ID_LIST_NOT_EMPTY,

        /**
         * マイショップリスト検索エラー。
         */
        FIND_SHOP_ERROR,

        /**
         * マイショップリスト検索成功。
         */
        FIND_SHOP_SUCCEEDED,

        /**
         * マイショップリスト検索完了。0件。
         */
        FIND_SHOP_EMPTY,
    }
}
