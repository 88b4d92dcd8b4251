/*
 * Loads one shop's detail together with the shop search tag list and lets the user add or remove
 * that shop as a favorite, publishing each change through state flows the view observes.
 * fetchShopDetail must fill shopDetail first, because both favorite requests return early while it
 * is null. Each request clears requestResult, raises loading and ends by posting a typed
 * ShopRequestResult with a success flag. After a favorite change, the full favorite list is resent
 * as analytics user properties.
 */
package com.seldedex.ma2.shop.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.view.ShopForView
import com.seldedex.ma2.shop.view.ShopSearchTagForView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ShopDetailViewModel : ViewModel() {

    val loading = MutableStateFlow(true)
    val sendingFavoriteRequest = MutableStateFlow(false)
    /**
     * Null means there is no outcome yet, and every request resets it to null before it starts.
     */
    val requestResult = MutableStateFlow<ShopRequestResult?>(null)
    val shopDetail = MutableStateFlow<Pair<ShopForView, List<ShopSearchTagForView>>?>(null)

    fun fetchShopDetail(shopId: Int) {
        // A failure in either async call cancels the launched coroutine and lands here, and the
        // flags are then reset from a fresh coroutine on viewModelScope.
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            viewModelScope.launch {
                loading.value = false
                requestResult.value = ShopRequestResult.GetShopDetail(false)
            }
        }
        viewModelScope.launch(exceptionHandler) {
            requestResult.value = null
            loading.value = true
            // Shop detail and tag list are requested in parallel
            val detaildDef = async { NautilusShop.getShopDetail(shopId) }
            val tagListDef = async { NautilusShop.getShopSearchTagList() }
            val detail = detaildDef.await()
            val tagList = tagListDef.await()
            // A null detail clears shopDetail but still reports GetShopDetail(true).
            shopDetail.value = detail?.let { it to tagList }
            loading.value = false
            requestResult.value = ShopRequestResult.GetShopDetail(true)
        }
    }

    fun sendAddFavoriteShopRequest() {
        val shopId = shopDetail.value?.first?.shopId ?: return
        // Ignores the call while another add or delete is still in flight.
        if (sendingFavoriteRequest.value) {
            return
        }
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            sendingFavoriteRequest.value = false
            loading.value = false
            requestResult.value = ShopRequestResult.AddFavoriteShop(false)
        }
        viewModelScope.launch(exceptionHandler) {
            requestResult.value = null
            sendingFavoriteRequest.value = true
            loading.value = true
            // The joined child means a failure in addFavoriteShop cancels this coroutine, so the
            // resets below are skipped and the handler sets AddFavoriteShop(false) instead.
            // A failure in sendUserProperty leaves the posted result in place.
            launch {
                val result = NautilusShop.addFavoriteShop(shopId)
                requestResult.value = ShopRequestResult.AddFavoriteShop(result)
                try {
                    sendUserProperty()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                }
            }.join()
            // Reached only when the joined child finished without throwing.
            sendingFavoriteRequest.value = false
            loading.value = false
        }
    }

    fun sendDeleteFavoriteShopRequest() {
        val shopId = shopDetail.value?.first?.shopId ?: return
        if (sendingFavoriteRequest.value) {
            return
        }
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            sendingFavoriteRequest.value = false
            loading.value = false
            requestResult.value = ShopRequestResult.DeleteFavoriteShop(false)
        }
        viewModelScope.launch(exceptionHandler) {
            requestResult.value = null
            sendingFavoriteRequest.value = true
            loading.value = true
            launch {
                val result = NautilusShop.deleteFavoriteShop(shopId)
                requestResult.value = ShopRequestResult.DeleteFavoriteShop(result)
                // Unlike the add path, an exception here is not caught, so the handler replaces
                // the already posted DeleteFavoriteShop(result) with DeleteFavoriteShop(false).
                sendUserProperty()
            }.join()
            sendingFavoriteRequest.value = false
            loading.value = false
        }
    }

    /**
     * Builds two index-aligned lists, so shops (3, "A") and (7, null) become IDs [3, 7] and names
     * ["A", "-"]. It sets both properties before sending them.
     */
    private suspend fun sendUserProperty() {
        val list = NautilusShop.getAllFavoriteShopList()
        val smallCodeList = mutableListOf<Int>()
        val nameList = mutableListOf<String>()
        list.forEach {
            smallCodeList.add(it.shopId)
            val name = it.shopName
            if(name != null) {
                nameList.add(name)
            } else {
                nameList.add("-")
            }
        }
        NautilusAnalytics.setUserProperty(
            "お気に入り店舗ID", smallCodeList)
        NautilusAnalytics.setUserProperty(
            "お気に入り店舗名", nameList)
        NautilusAnalytics.sendUserProperty()
    }
}
