package com.seldedex.ma2.analytics

/** Name of the event sent before this one, or null for the first event of the process. */
data class PreviousEvent(val eventName: String?)

/** Latitude of the device's latest location. */
data class Latitude(val value: Double)

/** Longitude of the device's latest location. */
data class Longitude(val value: Double)

/** Id of the analytics session; one per process. */
data class SessionId(val value: String)

/** When the event was sent, in the API's date-time format. */
data class EventDateTime(val value: String)

/** Id of the user segment the event is counted in. */
data class SegmentId(val value: String)
