package com.seldedex.ma2.shop.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The shop module's database ("nautilus_shop_database"): the search-word history.
 */
@Database(entities = [NautilusShopSearchWordEntity::class], version = 1, exportSchema = false)
abstract class NautilusShopSearchDatabase : RoomDatabase() {
    abstract fun nautilusShopSearchWordDao(): NautilusShopSearchWordDao
}
