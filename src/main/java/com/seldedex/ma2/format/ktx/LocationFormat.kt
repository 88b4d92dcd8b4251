package com.seldedex.ma2.format.ktx

import java.util.Locale

/**
 * A latitude or longitude as the API and analytics take it: decimal degrees with six decimals
 * (about 0.1 m), or null when there is no value.
 */
fun Double?.toLocationString(): String? = this?.let { String.format(Locale.US, "%.6f", it) }
