/*
 * Reads and writes one status row per shopAccountAppId. insert with REPLACE overwrites that app's
 * row, and the select returns null until a row is inserted.
 */
package com.seldedex.ma2.config.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ConfigStatusDao {

    @Query("SELECT * FROM config_status WHERE shopAccountAppId = :shopAccountAppId")
    fun selectConfigStatus(shopAccountAppId: Int): ConfigStatusEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: ConfigStatusEntity)
}
