package com.seldedex.ma2.config

/**
 * The stored value for [key], or null when no value is stored under it.
 */
internal suspend fun getValueForKeyScope(key: String): NautilusConfigValue? =
    NautilusConfig.configRepository.getValue(key)

/**
 * The stored value for [key] once the config is activated and holds the key; otherwise the value
 * that [constructorFun] builds from the caller's default.
 */
internal fun getConfigValueScope(constructorFun: () -> NautilusConfigValue, key: String): NautilusConfigValue =
    NautilusConfig.getValueForKey(key) ?: constructorFun()

internal fun booleanValueSupplier(key: String, default: Boolean) = NautilusConfigValue(key, booleanValue = default)

internal fun intValueSupplier(key: String, default: Int) = NautilusConfigValue(key, intValue = default)

internal fun longValueSupplier(key: String, default: Long) = NautilusConfigValue(key, longValue = default)

internal fun doubleValueSupplier(key: String, default: Double) = NautilusConfigValue(key, doubleValue = default)

internal fun stringValueSupplier(key: String, default: String) = NautilusConfigValue(key, stringValue = default)

internal fun booleanArrayValueSupplier(key: String, default: List<Boolean>) =
    NautilusConfigValue(key, booleanArrayValue = default)

internal fun intArrayValueSupplier(key: String, default: List<Int>) = NautilusConfigValue(key, intArrayValue = default)

internal fun doubleArrayValueSupplier(key: String, default: List<Double>) =
    NautilusConfigValue(key, doubleArrayValue = default)

internal fun stringArrayValueSupplier(key: String, default: List<String>) =
    NautilusConfigValue(key, stringArrayValue = default)
