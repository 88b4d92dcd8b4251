package com.seldedex.ma2.config.internal

import android.content.Context
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import timber.log.Timber

/**
 * A config file of the assets: its version and its values.
 */
internal class LocalConfigFile(
    val configVersion: Int,
    val values: List<LocalConfigFileValue>
)

/**
 * Reads a config file (JSON) from the app's assets.
 */
internal class LocalConfigFileLoader(private val context: Context) {

    private val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(LocalConfigFile::class.java)

    /**
     * @return the file's contents, or null when it is missing or not a config file.
     */
    fun loadFromFile(name: String): LocalConfigFile? =
        runCatching {
            context.assets.open(name).bufferedReader().use { adapter.fromJson(it.readText()) }
        }.onFailure {
            if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                Timber.w(it, "cannot load config file: $name")
            }
        }.getOrNull()
}
