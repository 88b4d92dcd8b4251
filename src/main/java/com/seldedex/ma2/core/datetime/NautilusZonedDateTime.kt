package com.seldedex.ma2.core.datetime

/**
 * A date-time text with its zone offset, as the API sends it ("yyyy-MM-dd'T'HH:mm:ssXXX").
 */
data class NautilusZonedDateTime(val value: String) {
    val dateTimeString: String
        get() = value
}
