package com.seldedex.ma2.core.datetime

/**
 * A date-time text with its zone offset, as the API sends it ("yyyy-MM-dd'T'HH:mm:ssXXX").
 */
data class NautilusZonedDateTime(val value: String) {
    val dateTimeString: String
        get() = value

    /**
     * True when this date-time lies within [start]..[end], both included; a null bound is open.
     */
    fun isEnabled(start: NautilusZonedDateTime?, end: NautilusZonedDateTime?): Boolean =
        (start == null || !DatetimeProvider.isBefore(value, start.value)) &&
            (end == null || !DatetimeProvider.isAfter(value, end.value))
}
