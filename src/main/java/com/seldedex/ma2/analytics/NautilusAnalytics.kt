package com.seldedex.ma2.analytics

import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.datetime.DatetimeProvider
import java.util.UUID

/**
 * Sends analytics events and user properties through [NautilusApp.sendEvent], so that every
 * registered NautilusEventSender receives them.
 */
object NautilusAnalytics {

    /** Event type under which [sendUserProperty] sends the current user properties. */
    const val EVENT_TYPE_USER_PROPERTY = "user property"

    /** Event type under which [setUserId] sends the user id. */
    const val EVENT_TYPE_USER_ID = "user id"

    const val KEY_USER_ID = "user_id"

    private val sessionId = SessionId(UUID.randomUUID().toString())
    private var previousEventName: String? = null
    private val userProperties = LinkedHashMap<String, Any>()

    /**
     * Builds the event's properties (the previous event, the latest location, the session and the
     * time) and hands the event to every registered sender.
     */
    fun sendEvent(event: NautilusAnalyticsEvent) {
        val location = runCatching { NautilusApp.latestLocation }.getOrNull()
        val properties = synchronized(this) {
            event.buildEventProperties(
                PreviousEvent(previousEventName),
                location?.let { Latitude(it.latitude) },
                location?.let { Longitude(it.longitude) },
                sessionId,
                EventDateTime(DatetimeProvider.now()),
                null
            )
            previousEventName = event.eventName
            event.eventProperties.toMap()
        }
        NautilusApp.sendEvent(event.eventName, properties)
    }

    fun setUserId(userId: String) {
        NautilusApp.sendEvent(EVENT_TYPE_USER_ID, mapOf(KEY_USER_ID to userId))
    }

    fun setUserProperty(key: String, value: String) {
        synchronized(this) { userProperties[key] = value }
    }

    fun setUserProperty(key: String, values: List<Any>) {
        synchronized(this) { userProperties[key] = values.toList() }
    }

    fun removeUserProperty(key: String) {
        synchronized(this) { userProperties.remove(key) }
    }

    /** Sends the user properties as they stand now; a removed one is no longer among them. */
    fun sendUserProperty() {
        val properties = synchronized(this) { userProperties.toMap() }
        NautilusApp.sendEvent(EVENT_TYPE_USER_PROPERTY, properties)
    }
}
