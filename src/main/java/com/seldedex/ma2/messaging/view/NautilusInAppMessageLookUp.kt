package com.seldedex.ma2.messaging.view

/**
 * Queues the messages that wait for the trigger event [eventId].
 */
interface NautilusInAppMessageLookUp {
    fun lookupMessages(eventId: String)
}
