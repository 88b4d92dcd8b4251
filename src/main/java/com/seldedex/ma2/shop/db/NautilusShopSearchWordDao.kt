package com.seldedex.ma2.shop.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The search-word history. All calls block, so callers run them off the main thread.
 */
@Dao
interface NautilusShopSearchWordDao {
    /**
     * Every saved word, newest first.
     */
    @Query("SELECT * FROM shop_search_word ORDER BY lastSearchedEpochMilli DESC")
    fun selectAll(): List<NautilusShopSearchWordEntity>

    /**
     * A word already saved gets the new time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: NautilusShopSearchWordEntity)

    /**
     * Keeps the newest [limit] words and deletes the rest.
     */
    @Query("DELETE FROM shop_search_word WHERE word NOT IN (SELECT word FROM shop_search_word ORDER BY lastSearchedEpochMilli DESC LIMIT :limit)")
    fun limitRecords(limit: Int)

    @Query("DELETE FROM shop_search_word WHERE word = :word")
    fun delete(word: String)
}
