package com.seldedex.ma2.messaging.view

/**
 * Counts the event [eventId] towards the messages' conditions and queues those it completes.
 */
interface NautilusInAppMessageEvaluator {
    fun evaluateMessages(eventId: String)
}
