package com.seldedex.ma2.tools.cryptography

import android.content.Context

/**
 * Key-value store of the SDK whose values are kept encrypted at rest.
 * Before [initialize], reads and writes throw UninitializedPropertyAccessException.
 */
interface CoreCryptographyUtil {
    fun initialize(context: Context)
    fun save(key: String, value: String)
    fun load(key: String): String?
    fun remove(key: String)

    /** Values kept as they are, without encryption. */
    fun getRawString(key: String): String?
    fun putRawString(key: String, value: String)
    fun getRawLong(key: String, defaultValue: Long): Long
    fun putRawLong(key: String, value: Long)
}
