/*
 * Checks that NautilusGeoUtil.getMunicipalityList answers a known prefecture with its
 * municipalities and an unknown one with an API error, against a StubServer that the finally block
 * stops. Each listener callback puts its argument into one blocking queue, so the test thread can
 * wait for the asynchronous answer. The two requests share that listener and queue, so each answer
 * is polled before the next request is made.
 */
package com.seldedex.ma2.util.geo

import com.seldedex.ma2.config.initializeNautilusApp
import com.seldedex.ma2.stubs.server.StubServer
import com.seldedex.ma2.util.geo.api.GeoUtilApiError
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NautilusGeoUtilTest {

    @Test
    fun municipalitiesOfAPrefectureAndTheErrorForOneTheServerDoesNotKnow() {
        val server = StubServer.start()
        try {
            assertTrue(initializeNautilusApp())
            // Typed Any because success lists, API errors and exceptions all land here; poll
            // returns null after 5 seconds, which then fails the assertion.
            val results = LinkedBlockingQueue<Any>()
            val listener = object : NautilusGeoUtil.MunicipalityListResponseListener {
                override fun onSuccess(result: List<NautilusMunicipalityCode>) { results.put(result) }
                override fun onApiProcessFailure(error: GeoUtilApiError) { results.put(error) }
                override fun onFailure(exception: Exception) { results.put(exception) }
            }

            NautilusGeoUtil.getMunicipalityList(NautilusPrefectureCode.KYOTO, listener)
            assertEquals(
                listOf(NautilusMunicipalityCode(26100, "26100", "京都市"), NautilusMunicipalityCode(26201, "26201", "福知山市")),
                results.poll(5, TimeUnit.SECONDS)
            )

            NautilusGeoUtil.getMunicipalityList(NautilusPrefectureCode.OTHER, listener)
            assertEquals("E400", (results.poll(5, TimeUnit.SECONDS) as GeoUtilApiError).errorCode)
        } finally {
            server.stop()
        }
    }
}
