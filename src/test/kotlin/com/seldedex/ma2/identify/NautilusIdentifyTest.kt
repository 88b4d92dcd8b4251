/*
 * Checks NautilusIdentify against the stub server: the pId obtained at initialization is kept and
 * confirmed after a restart, and setManageCode reports success or an API error through its
 * listener.
 */
package com.seldedex.ma2.identify

import com.seldedex.ma2.config.initializeNautilusApp
import com.seldedex.ma2.stubs.server.StubServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NautilusIdentifyTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        // Clearing the flag makes initializeNautilusApp run the identify module's start-up again
        // in every test.
        NautilusIdentify.isInitialized.set(false)
        assertTrue(initializeNautilusApp())
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun thePIdFromTheServerIsKeptAcrossARestart() {
        val pId = NautilusIdentify.pId
        assertEquals(pId, NautilusIdentify.currentUser?.pId)
        // The pId is also the assertion message, so a failure shows the value; the prefix is the
        // one the stub hands out.
        assertTrue(pId, pId.startsWith("pid-"))

        // the module starts again: it sends the kept ids, and the server confirms them
        NautilusIdentify.isInitialized.set(false)
        assertTrue(initializeNautilusApp())
        assertEquals(pId, NautilusIdentify.pId)
        // The latest get_pid request carries the kept pId in a_pid, showing the second start sent
        // it instead of asking for a new one.
        assertEquals(pId, server.received.last { it.first == "get_pid" }.second["a_pid"])
    }

    @Test
    fun setManageCodeReachesTheServerAndCallsTheListenerBack() {
        // Receives whichever callback fires; polling with a timeout both waits for the answer and
        // tells success from the failure types.
        val results = LinkedBlockingQueue<Any>()
        val listener = object : NautilusIdentify.SetManageCodeAndExternalIdListener {
            override fun onSuccess(result: Boolean) { results.put(result) }
            override fun onApiProcessFailure(error: IdentifyApiError) { results.put(error) }
            override fun onFailure(exception: Exception) { results.put(exception) }
        }

        NautilusIdentify.setManageCode("0042", "0042", listener)
        // A boxed true must arrive within five seconds; a timeout yields null and fails the
        // equality.
        assertEquals(true, results.poll(5, TimeUnit.SECONDS))
        // last() relies on the manage-code request being the most recent one the stub recorded.
        val body = server.received.last().second
        assertEquals("0042", body["a_manage_code"])
        assertEquals(NautilusIdentify.pId, body["a_pid"])

        // the stub refuses an empty manage code
        NautilusIdentify.setManageCode("0042", "", listener)
        // The cast fails the test if a success or an exception arrives instead of an API error.
        val error = results.poll(5, TimeUnit.SECONDS) as IdentifyApiError
        assertEquals("E400", error.errorCode)
    }
}
