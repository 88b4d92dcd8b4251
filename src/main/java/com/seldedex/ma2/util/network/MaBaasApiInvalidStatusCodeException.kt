package com.seldedex.ma2.util.network

/**
 * Thrown by the API clients for every non-2xx response; [errorResponse] is the parsed error body,
 * or null when the body was missing or unreadable.
 */
class MaBaasApiInvalidStatusCodeException(
    val errorResponse: MaBaasApiErrorResponse?,
) : Exception(
    errorResponse?.let { "${it.errorCode}: ${it.errorMessage}" } ?: "invalid status code"
)
