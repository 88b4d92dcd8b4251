package com.seldedex.ma2.core

/**
 * Receives every event passed to NautilusApp.sendEvent.
 */
interface NautilusEventSender {
    fun sendNautilusEvent(eventType: String, eventProperties: Map<String, Any>?)
}
