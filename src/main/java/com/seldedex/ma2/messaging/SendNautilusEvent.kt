/*
 * Logs around a direct call that forwards an event type to the message lookup.
 */
package com.seldedex.ma2.messaging

import com.seldedex.ma2.tools.logging.Plank

private fun sendNautilusEvent(eventType: String) {
    Plank.v("sendEvent start:$eventType")

    NautilusMessaging.NautilusInAppMessageLookUpImpl.lookupMessages(eventType)

    Plank.v("sendEvent finish")
}
