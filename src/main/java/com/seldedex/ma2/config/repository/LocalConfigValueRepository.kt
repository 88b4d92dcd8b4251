/*
 * Serves config values read once from a bundled config file named by the module, as a read-only
 * ConfigValueRepository. The constructor loads the file and fixes configVersion and the value
 * list, and both read methods work only on that in-memory list. Every write method just logs at
 * debug level and changes nothing, with storeAllValues always returning false.
 */
package com.seldedex.ma2.config.repository

import com.seldedex.ma2.config.ConfigFetchStatus
import com.seldedex.ma2.config.NautilusConfigValue
import com.seldedex.ma2.config.internal.LocalConfigFileLoader
import com.seldedex.ma2.config.internal.LocalConfigFileValue
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import timber.log.Timber

internal class LocalConfigValueRepository(app: NautilusApp, module: NautilusModule): ConfigValueRepository {

    override val configVersion: Int

    override val appName = app.nautilusAppInfo.appName

    override val shopAccountAppId = app.shopAccountAppId

    /**
     * Fixed at construction; empty when the file could not be loaded.
     */
    private val values: List<LocalConfigFileValue>

    init {
        val loader = LocalConfigFileLoader(NautilusApp.applicationContext)
        // A module without a config file name fails construction with IllegalArgumentException,
        // before anything is loaded.
        val configFileName = module.configFileName ?: throw IllegalArgumentException()

        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("Load config: ${module.javaClass.simpleName}")
        }

        val configFile = loader.loadFromFile(configFileName)

        // A file the loader cannot return (null) does not throw: the version falls back to the
        // invalid constant and the list stays empty.
        configVersion = configFile?.configVersion ?: ConfigValueRepository.Const.invalidConfigVersion
        values = configFile?.values ?: listOf()
    }

    override suspend fun loadAllValues(): List<NautilusConfigValue> {
        // Check data integrity
        val hasInvalidValue = values.any {
            !it.isValidValue()
        }

        if (hasInvalidValue) {
            // Some values cannot be used because some values are invalid.
            return listOf()
        }

        return values.map {
            NautilusConfigValue(
                keyName              = it.configValueName,
                booleanValue         = it.booleanValue,
                intValue             = it.integerValue,
                doubleValue          = it.doubleValue,
                stringValue          = it.stringValue,
                booleanArrayValue    = it.booleanArrayValue,
                intArrayValue        = it.integerArrayValue,
                doubleArrayValue     = it.doubleArrayValue,
                stringArrayValue     = it.stringArrayValue)
        }
    }

    override suspend fun storeAllValues(values: List<NautilusConfigValue>): Boolean {
        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("LocalConfigValueRepository cannot store config values.")
        }

        // Always false, matching the database repository's "nothing stored" result.
        return false
    }

    override suspend fun updateConfigVersion(newConfigVersion: Int) {
        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("LocalConfigValueRepository cannot update config version.")
        }
    }

    override suspend fun updateConfigStatus(newConfigStatus: ConfigFetchStatus) {
        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("LocalConfigValueRepository cannot update config status.")
        }
    }

    /**
     * Skips the validity check done in loadAllValues, so a key can be found here even when
     * loadAllValues returns nothing; with repeated names, the first matching entry wins.
     */
    override suspend fun getValue(keyName: String): NautilusConfigValue? =
        values.find { it.configValueName == keyName }?.let {
            NautilusConfigValue(
                keyName              = it.configValueName,
                booleanValue         = it.booleanValue,
                intValue             = it.integerValue,
                doubleValue          = it.doubleValue,
                stringValue          = it.stringValue,
                booleanArrayValue    = it.booleanArrayValue,
                intArrayValue        = it.integerArrayValue,
                doubleArrayValue     = it.doubleArrayValue,
                stringArrayValue     = it.stringArrayValue)
        }
}
