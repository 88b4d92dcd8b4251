package com.seldedex.ma2.banner

import com.seldedex.ma2.tools.logging.Plank

private suspend inline fun sendNautilusEventBlock(
    eventType: String
) {
    // Writes a debug log of the event type; no request is made.
    Plank.d { "sendEvent start:$eventType" }
}
