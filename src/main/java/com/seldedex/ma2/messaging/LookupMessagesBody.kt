/*
 * Handles an event id in two steps: triggered messages first, then message evaluation, each in a
 * child coroutine that is joined before the next step starts.
 */
package com.seldedex.ma2.messaging

import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun CoroutineScope.lookupMessagesBody(eventId: String) {
    Plank.v("start")

    // Triggered messages are handled first, then evaluated ones, one after the other.
    launch {
        Plank.v("trigger start")
        NautilusMessaging.triggerMessages(eventId)
        Plank.v("trigger finish")
    }.join()
    launch {
        Plank.v("evaluate start")
        NautilusMessaging.NautilusInAppMessageEvaluatorImpl.evaluateMessages(eventId)
        Plank.v("evaluate finish")
    }.join()

    // Reached only after both joined children have completed.
    Plank.v("finish")
}
