/*
 * Holds an API error's date, message, code and optional PID as plain data.
 */
package com.seldedex.ma2.api

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

data class AyaApiError(
    val date: NautilusZonedDateTime,
    val errorMessage: String,
    val errorCode: String,
    val pId: String?,
)
