package com.seldedex.ma2.shop.repository

import com.seldedex.ma2.shop.db.NautilusShopSearchWordEntity

/**
 * The shop search-word history. The calls block, so callers run them off the main thread.
 */
interface NautilusShopSearchHistoryRepository {
    /**
     * The saved words, newest first.
     */
    fun getShopSearchWordHistory(): List<NautilusShopSearchWordEntity>

    /**
     * Saves the word with the current time, or moves it to the top when it is already saved.
     */
    fun updateShopSearchWord(word: String)

    fun deleteShopSearchWord(word: String)
}
