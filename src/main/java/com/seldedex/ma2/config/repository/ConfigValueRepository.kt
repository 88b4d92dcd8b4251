package com.seldedex.ma2.config.repository

import com.seldedex.ma2.config.ConfigFetchStatus
import com.seldedex.ma2.config.NautilusConfigValue

/**
 * A source of config values: the database, the app's default values or a module's file.
 */
internal interface ConfigValueRepository {

    val appName: String

    val shopAccountAppId: Int

    /**
     * The version of the values held, or [Const.invalidConfigVersion] when there are none.
     */
    val configVersion: Int

    suspend fun loadAllValues(): List<NautilusConfigValue>

    /**
     * @return true when every value was stored.
     */
    suspend fun storeAllValues(values: List<NautilusConfigValue>): Boolean

    suspend fun updateConfigVersion(newConfigVersion: Int)

    suspend fun updateConfigStatus(newConfigStatus: ConfigFetchStatus)

    suspend fun getValue(keyName: String): NautilusConfigValue?

    object Const {
        /** No values stored yet (the database has never been seeded). */
        const val invalidConfigVersion: Int = 0
    }
}
