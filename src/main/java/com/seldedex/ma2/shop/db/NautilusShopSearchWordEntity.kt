package com.seldedex.ma2.shop.db

/**
 * A saved search word, paired with the time it was last searched.
 */
data class NautilusShopSearchWordEntity(
    val word: String,
    /**
     * エポックミリ秒
     */
    val lastSearchedEpochMilli: Long,
)
