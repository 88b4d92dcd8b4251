/*
 * Room queries over config_value. insert with REPLACE overwrites the row that has the same
 * shopAccountAppId and keyName.
 */
package com.seldedex.ma2.config.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ConfigValueDao {

    @Query("SELECT * FROM config_value")
    fun selectAll(): List<ConfigValueEntity>

    /**
     * Matches keyName across every shopAccountAppId and returns one row, or null when none
     * matches.
     */
    @Query("SELECT * FROM config_value WHERE keyName = :keyName LIMIT 1")
    fun selectByKeyName(keyName: String): ConfigValueEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: ConfigValueEntity)
}
