package com.seldedex.ma2.config.db

import androidx.room.Entity

/**
 * A config value of an app (shopAccountAppId) under its key name.
 */
@Entity(tableName = "config_value", primaryKeys = ["shopAccountAppId", "keyName"])
data class ConfigValueEntity(
    val shopAccountAppId: Int,
    val keyName: String,
    val booleanValue: Boolean?,
    val intValue: Int?,
    val longValue: Long?,
    val doubleValue: Double?,
    val stringValue: String?,
    val booleanArrayValue: List<Boolean>?,
    val intArrayValue: List<Int>?,
    val doubleArrayValue: List<Double>?,
    val stringArrayValue: List<String>?
)
