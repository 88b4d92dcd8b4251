package com.seldedex.ma2.identify

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * The error body of an identify API call, with date held as a NautilusZonedDateTime.
 */
data class IdentifyApiError(
    val date: NautilusZonedDateTime,
    val errorMessage: String,
    val errorCode: String,
    val pId: String?,
)
