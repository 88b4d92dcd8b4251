/*
 * Records the given event type in a debug log line via Plank.
 */
package com.seldedex.ma2.banner

import com.seldedex.ma2.tools.logging.Plank

internal suspend inline fun sendNautilusEventBody(
    eventType: String
) {
    Plank.d { "sendEvent start:$eventType" }
}
