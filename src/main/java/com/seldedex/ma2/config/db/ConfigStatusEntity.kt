package com.seldedex.ma2.config.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.seldedex.ma2.config.ConfigFetchStatus

/**
 * The version of the stored values of an app (shopAccountAppId) and its last fetch.
 */
@Entity(tableName = "config_status")
data class ConfigStatusEntity(
    @PrimaryKey val shopAccountAppId: Int,
    val configVersion: Int,
    val lastFetchDateTimeMillis: Long? = null,
    val lastFetchStatus: Int = ConfigFetchStatus.FETCH_NOT_YET.value
)
