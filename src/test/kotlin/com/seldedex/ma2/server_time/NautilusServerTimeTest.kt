/*
 * Checks that the server-time module reports the stub server's clock and then moves it on by the
 * device's clock without asking again. The test sets the stub's offset and initializes
 * NautilusApp, waiting on a latch that either outcome of the global listener counts down. It then
 * requests a fresh check through updateServerTime and compares the answer with the device time
 * shifted by the offset. Finally it records how many time_check requests the stub has received and
 * checks that a later now() call stays in tolerance without adding one. Callbacks arrive on the
 * main looper, so the await helper must idle that looper or no latch would ever open.
 */
package com.seldedex.ma2.server_time

import android.os.Looper
import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.datetime.DatetimeUtilImplThreeTen
import com.seldedex.ma2.stubs.server.ServerTimeEndpoints
import com.seldedex.ma2.stubs.server.StubServer
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NautilusServerTimeTest {

    /** Runs the main looper until [latch] opens. */
    private fun await(latch: CountDownLatch) {
        // 1500 rounds of idling plus up to 10 ms of waiting bound the wait at roughly 15 seconds
        // before the assertion error. The loop returns as soon as the latch opens, so a fast
        // callback costs only one round.
        repeat(1500) {
            // Idling first runs what is queued on the main looper, so a callback posted there can
            // open the latch within the same round.
            shadowOf(Looper.getMainLooper()).idle()
            if (latch.await(10, TimeUnit.MILLISECONDS)) return
        }
        throw AssertionError("never called back")
    }

    /**
     * Parses the zoned string with an offset-aware pattern to get epoch milliseconds that can be
     * compared with System.currentTimeMillis().
     */
    private fun epochMilli(time: NautilusZonedDateTime) =
        DatetimeProvider.getEpochMilli(time.dateTimeString, "yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)

    @Test
    fun nowGivesTheStubsTimeAdvancedByTheDeviceClock() {
        val server = StubServer.start()
        try {
            // the stub's clock runs two hours ahead of the device's
            ServerTimeEndpoints.clockOffsetSeconds(server).set(7200)
            val initialized = CountDownLatch(1)
            NautilusApp.initialize(
                RuntimeEnvironment.getApplication(),
                NautilusAppConfig.Builder(DatetimeUtilImplThreeTen).setEnvironment(DevelopmentEnvironment.SANDBOX_STAGING).build(),
                object : NautilusGlobalEventListener {
                    override fun onNautilusInitialized() = initialized.countDown()
                    // Failure also counts down so the test cannot hang; the isInitialized
                    // assertion below is what tells the two outcomes apart.
                    override fun onNautilusInitializeFailed() = initialized.countDown()
                }
            )
            await(initialized)
            assertTrue(NautilusServerTime.isInitialized.get())

            // a check on demand: the listener gets the stub's time
            val checked = CountDownLatch(1)
            var answered: NautilusZonedDateTime? = null
            NautilusServerTime.updateServerTime(object : NautilusServerTime.ServerTimeUpdateListener {
                override fun onSuccess(now: NautilusZonedDateTime) { answered = now; checked.countDown() }
                override fun onApiProcessFailure(error: ServerTimeApiError) = checked.countDown()
                override fun onFailure(exception: Exception) = checked.countDown()
            })
            await(checked)
            // The 7200-second offset is 7 200 000 ms. The 3000 ms margin absorbs the time the
            // request and the looper rounds took.
            val expected = System.currentTimeMillis() + 7_200_000
            assertTrue("$answered", Math.abs(epochMilli(answered!!) - expected) < 3000)
            val checks = server.received.count { it.first == "time_check" }

            // now() keeps answering the server's time, moved on by the device clock
            Thread.sleep(1100)
            val now = epochMilli(NautilusServerTime.now()!!)
            assertTrue(Math.abs(now - (System.currentTimeMillis() + 7_200_000)) < 3000)
            // An unchanged count shows that now(), called 1.1 s later, was answered without a new
            // request to the stub.
            assertEquals(checks, server.received.count { it.first == "time_check" })
        } finally {
            server.stop()
        }
    }
}
