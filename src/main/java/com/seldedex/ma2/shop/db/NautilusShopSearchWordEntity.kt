/*
 * Room entity for the shop_search_word table, with one row per distinct search word, keyed by the
 * word itself.
 */
package com.seldedex.ma2.shop.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "shop_search_word")
data class NautilusShopSearchWordEntity(
    @PrimaryKey
    val word: String,
    /**
     * エポックミリ秒
     */
    val lastSearchedEpochMilli: Long,
)
