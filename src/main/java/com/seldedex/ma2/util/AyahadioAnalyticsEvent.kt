/*
 * Defines the analytics events the app sends on top of NautilusAnalyticsEvent. Each subclass
 * supplies a fixed event name. ShowTopPage and TapSurveyAnswer also override buildEventProperties:
 * they call the base implementation first and then add their own keys to the inherited
 * _eventProperties map. Every other event keeps the base properties unchanged.
 */
package com.seldedex.ma2.util

import com.seldedex.ma2.analytics.EventDateTime
import com.seldedex.ma2.analytics.Latitude
import com.seldedex.ma2.analytics.Longitude
import com.seldedex.ma2.analytics.NautilusAnalyticsEvent
import com.seldedex.ma2.analytics.PreviousEvent
import com.seldedex.ma2.analytics.SegmentId
import com.seldedex.ma2.analytics.SessionId

sealed class AyahadioAnalyticsEvent : NautilusAnalyticsEvent() {
    class ShowTopPage(private val isLinked: Boolean) : AyahadioAnalyticsEvent() {
        override val eventName: String
            get() = "show top page"

        override fun buildEventProperties(
            previousEvent: PreviousEvent,
            latitude: Latitude?,
            longitude: Longitude?,
            sessionId: SessionId,
            eventDateTime: EventDateTime,
            segmentId: SegmentId?
        ) {
            // Calling the base first means the keys written below replace any base key with the
            // same name, rather than being replaced by it.
            super.buildEventProperties(previousEvent, latitude, longitude, sessionId, eventDateTime, segmentId)
            // The linked flag becomes one of two fixed string values under a single key. For
            // example, isLinked = false stores the "not linked" value instead of leaving the key
            // out.
            _eventProperties["ポイントカード連携しているか、していないか？"] = if (isLinked) {
                "連携している"
            } else {
                "連携していない"
            }
        }
    }

    class ShowLoginScreen : AyahadioAnalyticsEvent() {
        override val eventName: String
            get() = "show login screen"
    }

    class ShowRegistrationErrorDialog : AyahadioAnalyticsEvent() {
        override val eventName: String
            get() = "show registration error dialog"
    }

    class TapFlyer : AyahadioAnalyticsEvent() {
        override val eventName: String
            get() = "tap flyer (go to web)"
    }

    class TapOnlineStore : AyahadioAnalyticsEvent() {
        override val eventName: String
            get() = "tap online store (go to web)"
    }

    class TapReformDio : AyahadioAnalyticsEvent() {
        override val eventName: String
            get() = "tap reform dio (go to web)"
    }

    class ShowLoginAuthenticationErrorDialog : AyahadioAnalyticsEvent() {
        override val eventName: String
            get() = "show login authentication error dialog"
    }

    class ShowOtherScreens : AyahadioAnalyticsEvent() {
        override val eventName: String
            get() = "show other screens"
    }

    /**
     * アンケートに回答した場合のイベント
     */
    class TapSurveyAnswer(
        private val gender: String?,
        private val birthday: String,
        private val prefecture: String,
        private val surveyQA: Map<String, Any>? = null
    ) : AyahadioAnalyticsEvent() {
        override val eventName: String
            get() = "tap survey answer"

        override fun buildEventProperties(
            previousEvent: PreviousEvent,
            latitude: Latitude?,
            longitude: Longitude?,
            sessionId: SessionId,
            eventDateTime: EventDateTime,
            segmentId: SegmentId?
        ) {
            super.buildEventProperties(previousEvent, latitude, longitude, sessionId, eventDateTime, segmentId)
            // A null gender leaves the key absent rather than storing null. Birthday and
            // prefecture are always written.
            gender?.let { _eventProperties["性別"] = it }
            _eventProperties["生年月"] = birthday
            _eventProperties["都道府県"] = prefecture
            // Each survey entry becomes its own property, keyed by the entry's key. A null map
            // adds nothing, and an entry whose key matches one written above overwrites it.
            surveyQA?.forEach {
                _eventProperties[it.key] = it.value
            }
        }
    }
}
