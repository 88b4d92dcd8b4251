package com.seldedex.ma2.analytics

import com.seldedex.ma2.format.ktx.toLocationString

/**
 * An analytics event: a name and the properties that [buildEventProperties] fills. Subclasses add
 * their own properties after calling the base, which writes the common ones.
 */
abstract class NautilusAnalyticsEvent {

    abstract val eventName: String

    protected val _eventProperties: MutableMap<String, Any> = mutableMapOf()

    /** The properties built by the last [buildEventProperties]. */
    val eventProperties: Map<String, Any>
        get() = _eventProperties

    open fun buildEventProperties(
        previousEvent: PreviousEvent,
        latitude: Latitude?,
        longitude: Longitude?,
        sessionId: SessionId,
        eventDateTime: EventDateTime,
        segmentId: SegmentId?
    ) {
        _eventProperties.clear()
        previousEvent.eventName?.let { _eventProperties[KEY_PREVIOUS_EVENT] = it }
        latitude?.value.toLocationString()?.let { _eventProperties[KEY_LATITUDE] = it }
        longitude?.value.toLocationString()?.let { _eventProperties[KEY_LONGITUDE] = it }
        _eventProperties[KEY_SESSION_ID] = sessionId.value
        _eventProperties[KEY_EVENT_DATETIME] = eventDateTime.value
        segmentId?.let { _eventProperties[KEY_SEGMENT_ID] = it.value }
    }

    companion object {
        const val KEY_PREVIOUS_EVENT = "直前のイベント"
        const val KEY_LATITUDE = "緯度"
        const val KEY_LONGITUDE = "経度"
        const val KEY_SESSION_ID = "セッションID"
        const val KEY_EVENT_DATETIME = "イベント日時"
        const val KEY_SEGMENT_ID = "セグメントID"
    }
}
