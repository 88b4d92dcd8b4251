package com.seldedex.ma2.shop.viewmodel

import com.seldedex.ma2.shop.NautilusShop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves a searched word to the history (the newest on top), off the main thread.
 */
internal suspend fun saveShopSearchWordToHistory(keyword: String) {
    withContext(Dispatchers.IO) {
        NautilusShop.updateShopSearchWord(keyword)
    }
}
