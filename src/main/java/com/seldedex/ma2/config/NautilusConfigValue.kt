package com.seldedex.ma2.config

/**
 * 設定値。一つのKeyに対して、いずれか一つの型の値を持つ。
 *
 * A config file has no long kind: a long is read from its integer value.
 */
class NautilusConfigValue(
    val keyName: String,
    booleanValue: Boolean? = null,
    val intValue: Int? = null,
    val longValue: Long? = intValue?.toLong(),
    val doubleValue: Double? = null,
    val stringValue: String? = null,
    val booleanArrayValue: List<Boolean>? = null,
    val intArrayValue: List<Int>? = null,
    val doubleArrayValue: List<Double>? = null,
    val stringArrayValue: List<String>? = null
) {
    val boolean: Boolean? = booleanValue
}
