/*
 * Persists config values and a per-app fetch status row in a Room database, converting between
 * stored entities and NautilusConfigValue. All work except the configVersion getter runs on an
 * instance-owned IO coroutine scope. Each suspend method waits for that work through await or join
 * before it returns, so a caller sees the read or write as finished. Value entities and the status
 * entity are built with shopAccountAppId. The status entity holds the config version, the last
 * fetch time and the last fetch status, and updateConfigVersion is what first creates it.
 */
package com.seldedex.ma2.config.repository

import androidx.room.Room
import com.seldedex.ma2.config.ConfigFetchStatus
import com.seldedex.ma2.config.NautilusConfigValue
import com.seldedex.ma2.config.db.ConfigDatabase
import com.seldedex.ma2.config.db.ConfigStatusEntity
import com.seldedex.ma2.config.db.ConfigValueEntity
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import timber.log.Timber

internal class DatabaseConfigValueRepository(app: NautilusApp): ConfigValueRepository {

    override val appName = app.nautilusAppInfo.appName

    override val shopAccountAppId = app.shopAccountAppId

    /**
     * A dedicated Job plus Dispatchers.IO keeps blocking DAO calls off the caller's thread; the
     * suspend methods below still suspend until their block completes.
     */
    private val databaseScope = CoroutineScope(Job() + Dispatchers.IO)

    /**
     * Built once per repository instance over the "config_database" file; Room opens the file on
     * first DAO use rather than at build time.
     */
    private val configDatabase = Room.databaseBuilder(
        app.applicationContext,
        ConfigDatabase::class.java,
        "config_database"
    ).build()

    /**
     * Queries synchronously on whichever thread reads the property, not through databaseScope;
     * with no status row stored, yields the repository's invalid-version constant.
     */
    override val configVersion: Int get() {
        val configStatus = configDatabase.configStatusDao().selectConfigStatus(shopAccountAppId)

        return configStatus?.configVersion ?: ConfigValueRepository.Const.invalidConfigVersion
    }

    override suspend fun loadAllValues(): List<NautilusConfigValue> =
        databaseScope.async {
            // Copies every stored row field by field into a NautilusConfigValue; an empty table
            // yields an empty list.
            configDatabase.configValueDao().selectAll().map { entity ->
                NautilusConfigValue(
                    keyName              = entity.keyName,
                    booleanValue         = entity.booleanValue,
                    intValue             = entity.intValue,
                    longValue            = entity.longValue,
                    doubleValue          = entity.doubleValue,
                    stringValue          = entity.stringValue,
                    booleanArrayValue    = entity.booleanArrayValue,
                    intArrayValue        = entity.intArrayValue,
                    doubleArrayValue     = entity.doubleArrayValue,
                    stringArrayValue     = entity.stringArrayValue
                )
            }
        }.await()

    override suspend fun storeAllValues(values: List<NautilusConfigValue>): Boolean {
        // An empty input returns false without touching the database, so false here means nothing
        // was stored, not that a write failed.
        if (values.isEmpty()) {
            return false
        }

        return databaseScope.async {
            val configValueDao = configDatabase.configValueDao()

            // Values are inserted one call at a time in list order; an exception from insert
            // surfaces through await instead of producing false.
            for (value in values) {
                val entity = ConfigValueEntity(
                    shopAccountAppId,
                    value.keyName,
                    value.boolean,
                    value.intValue,
                    value.longValue,
                    value.doubleValue,
                    value.stringValue,
                    value.booleanArrayValue,
                    value.intArrayValue,
                    value.doubleArrayValue,
                    value.stringArrayValue
                )

                configValueDao.insert(entity)
            }

            true
        }.await()
    }

    override suspend fun updateConfigVersion(newConfigVersion: Int) {
        // join makes the call return only after the status row has been written.
        databaseScope.launch {
            val configStatusDao = configDatabase.configStatusDao()
            val configStatus = configStatusDao.selectConfigStatus(shopAccountAppId)

            // With no row yet, the entity gets only the app id and version, so fetch time and
            // status take the entity's defaults.
            if (configStatus == null) {
                val newConfigStatus = ConfigStatusEntity(shopAccountAppId, newConfigVersion)

                configStatusDao.insert(newConfigStatus)
            } else {
                // An existing row keeps its last fetch time and status, and only the version is
                // replaced.
                val newConfigStatus = ConfigStatusEntity(
                    shopAccountAppId,
                    newConfigVersion,
                    configStatus.lastFetchDateTimeMillis,
                    configStatus.lastFetchStatus
                )

                configStatusDao.insert(newConfigStatus)
            }
        }.join()
    }

    /**
     * Changes only an existing status row; if updateConfigVersion has never stored one, this just
     * logs and writes nothing, so the version must be stored first.
     */
    override suspend fun updateConfigStatus(newConfigStatus: ConfigFetchStatus) {
        databaseScope.launch {
            val configStatusDao = configDatabase.configStatusDao()
            val configStatus = configStatusDao.selectConfigStatus(shopAccountAppId)

            if (configStatus == null) {
                if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                    Timber.d("No config status is stored.")
                }
            } else {
                // The stored version is carried over in every branch. FETCH_NOT_YET clears the
                // fetch time to null, while success and failure both stamp the current wall-clock
                // millis alongside the status value.
                val newStatusEntity = when (newConfigStatus) {
                    ConfigFetchStatus.FETCH_NOT_YET -> {
                        ConfigStatusEntity(shopAccountAppId, configStatus.configVersion, null, newConfigStatus.value)
                    }
                    ConfigFetchStatus.LAST_FETCH_SUCCESS -> {
                        ConfigStatusEntity(shopAccountAppId, configStatus.configVersion, System.currentTimeMillis(), newConfigStatus.value)
                    }
                    ConfigFetchStatus.LAST_FETCH_FAILURE -> {
                        ConfigStatusEntity(shopAccountAppId, configStatus.configVersion, System.currentTimeMillis(), newConfigStatus.value)
                    }
                }

                configStatusDao.insert(newStatusEntity)
            }
        }.join()
    }

    /**
     * Looks up one row by key on the IO scope and returns null when no row matches, otherwise
     * copying every field into a NautilusConfigValue.
     */
    override suspend fun getValue(keyName: String): NautilusConfigValue? {
        val configValueEntity =
            databaseScope.async {
                configDatabase.configValueDao().selectByKeyName(keyName)
            }.await() ?: return null

        return NautilusConfigValue(
            keyName              = configValueEntity.keyName,
            booleanValue         = configValueEntity.booleanValue,
            intValue             = configValueEntity.intValue,
            longValue            = configValueEntity.longValue,
            doubleValue          = configValueEntity.doubleValue,
            stringValue          = configValueEntity.stringValue,
            booleanArrayValue    = configValueEntity.booleanArrayValue,
            intArrayValue        = configValueEntity.intArrayValue,
            doubleArrayValue     = configValueEntity.doubleArrayValue,
            stringArrayValue     = configValueEntity.stringArrayValue
        )
    }
}
