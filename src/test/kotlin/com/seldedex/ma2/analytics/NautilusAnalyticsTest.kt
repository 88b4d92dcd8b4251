/*
 * Checks that analytics events and user properties reach a sender added to NautilusApp.senderList.
 * The anonymous sender puts each (type, properties) pair into a blocking queue. next() takes the
 * pairs in arrival order and waits up to five seconds, so events delivered from another thread are
 * still seen. The datetime provider is initialized before anything is sent. The sender is added
 * inside the test and removed in tearDown, so later tests in the same process do not receive
 * events.
 */
package com.seldedex.ma2.analytics

import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusEventSender
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.datetime.DatetimeUtilImplThreeTen
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NautilusAnalyticsTest {

    private val received = LinkedBlockingQueue<Pair<String, Map<String, Any>?>>()
    private val sender = object : NautilusEventSender {
        override fun sendNautilusEvent(eventType: String, eventProperties: Map<String, Any>?) {
            received.put(eventType to eventProperties)
        }
    }

    @After
    fun tearDown() {
        NautilusApp.senderList.remove(sender)
    }

    /**
     * poll returns null when the five seconds pass, so a missing event fails the test with "no
     * event" instead of blocking forever the way take would.
     */
    private fun next() = received.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no event")

    @Test
    fun eventsAndUserPropertiesReachTheRegisteredSenders() {
        DatetimeProvider.initialize(RuntimeEnvironment.getApplication(), DatetimeUtilImplThreeTen)
        NautilusApp.senderList.add(sender)

        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowLotteryList())
        NautilusAnalytics.sendEvent(
            NautilusBasicAnalyticsEvent.ShowLotteryResult(
                7, "spring", NautilusBasicAnalyticsEvent.LotteryType.fromParameter(2),
                11, 1, NautilusBasicAnalyticsEvent.PrizeType.COUPON, 5, null
            )
        )
        assertEquals("show lottery list", next().first)
        // The second event carries the previous event's type in its properties.
        val (type, properties) = next()
        assertEquals("show lottery result", type)
        assertEquals("show lottery list", properties!!["直前のイベント"])
        assertEquals(7, properties["抽選ID"])
        // The lottery type built from parameter 2 is sent as the number 2, and the prize enum is
        // sent as its lowercase name.
        assertEquals(2, properties["抽選種別"])
        assertEquals("coupon", properties["景品種別"])
        // The test expects no entry for this key at all, not an entry holding null.
        assertFalse(properties.containsKey("付与ポイント"))

        NautilusAnalytics.setUserProperty("都道府県", "京都府")
        NautilusAnalytics.setUserProperty("性別", "female")
        // A property that is set and then removed before sendUserProperty is missing from the sent
        // map, so only the first entry reaches the sender.
        NautilusAnalytics.removeUserProperty("性別")
        NautilusAnalytics.sendUserProperty()
        assertEquals(NautilusAnalytics.EVENT_TYPE_USER_PROPERTY to mapOf("都道府県" to "京都府"), next())
    }
}
