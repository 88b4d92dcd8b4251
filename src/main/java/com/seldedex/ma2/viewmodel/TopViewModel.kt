/*
 * Loads the favorite shops through NautilusShop and turns each one into a Thumbnail for the top
 * screen. fetchFavoriteShop passes a listener; success replaces the thumbnail list, and either
 * kind of failure empties it. Every callback clears the loading flag, so observers can stop
 * waiting whatever the outcome.
 */
package com.seldedex.ma2.viewmodel

import android.app.Application
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.Shop
import com.seldedex.ma2.shop.ShopApiError
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.top.Thumbnail
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

/** ViewModel for the top screen.
 */
internal class TopViewModel(application: Application) :
    AyahadioBaseViewModel(application) {

    /**
     * Starts true and is never set back to true, so a second fetch shows no loading state.
     */
    val fetchShopLoading = MutableStateFlow(true)
    val favoriteShopThumbnailList = MutableStateFlow<List<Thumbnail>>(emptyList())

    /** Fetch list of favorite shop.
     */
    fun fetchFavoriteShop() {
        // Nothing is cleared before the request, so the previous thumbnails stay visible until a
        // callback replaces them.
        NautilusShop.getFavoriteShopList(responseListener = object : NautilusShop.ShopListResponseListener {
            override fun onSuccess(result: List<Shop>) {
                // Shop -> Thumbnail
                favoriteShopThumbnailList.value = result.map { shop ->
                    Thumbnail(shop.shopId, shop.shopType, shop.shopName ?: "",
                              shop.shopLinkList?.firstOrNull()?.url, shop.shopImageList?.firstOrNull()?.imagePath)
                }

                fetchShopLoading.value = false
            }

            override fun onApiProcessFailure(error: ShopApiError) {
                val message = error.errorMessage
                if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                    Timber.d(message)
                }

                // A failure discards any thumbnails from an earlier successful fetch.
                favoriteShopThumbnailList.value = emptyList()
                fetchShopLoading.value = false
            }

            override fun onFailure(exception: Exception) {
                val message = exception.localizedMessage ?: "Network failure"
                if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                    Timber.d(message)
                }

                favoriteShopThumbnailList.value = emptyList()
                fetchShopLoading.value = false
            }
        })
    }
}
