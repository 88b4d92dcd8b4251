package com.seldedex.ma2.messaging.view

import com.seldedex.ma2.core.datetime.DatetimeProvider
import java.net.URL

/**
 * A message ready to be shown. A tap opens [transitionUrl] or, when there is none, the in-app route
 * [transitionParameter]. [startDate] and [endDate] (ISO 8601, either may be missing) bound when it
 * may be shown.
 */
data class NautilusInAppMessage(
    val messageId: Int?,
    val viewType: NautilusInAppMessageViewType,
    val message: String?,
    val transitionUrl: URL? = null,
    val transitionParameter: String? = null,
    val startDate: String? = null,
    val endDate: String? = null
) {
    /** True when [now] is within the message's period (both ends included). */
    fun isAvailable(now: String): Boolean =
        (startDate == null || !DatetimeProvider.isAfter(startDate, now)) &&
            (endDate == null || !DatetimeProvider.isAfter(now, endDate))
}
