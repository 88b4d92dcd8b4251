/*
 * Carries a parse failure message and, when given, the exception that caused it.
 */
package com.seldedex.ma2.core.datetime

class NautilusDateTimeParseException(message: String, cause: Throwable? = null) : Exception(message, cause)
