package com.seldedex.ma2.config.internal

/**
 * One entry of a config file: a name and a value of one kind.
 */
internal class LocalConfigFileValue(
    val configValueName: String,
    val booleanValue: Boolean? = null,
    val integerValue: Int? = null,
    val doubleValue: Double? = null,
    val stringValue: String? = null,
    val booleanArrayValue: List<Boolean>? = null,
    val integerArrayValue: List<Int>? = null,
    val doubleArrayValue: List<Double>? = null,
    val stringArrayValue: List<String>? = null
) {
    /**
     * True when the entry has a name and exactly one value.
     */
    fun isValidValue(): Boolean =
        configValueName.isNotEmpty() && listOf(
            booleanValue, integerValue, doubleValue, stringValue,
            booleanArrayValue, integerArrayValue, doubleArrayValue, stringArrayValue
        ).count { it != null } == 1
}
