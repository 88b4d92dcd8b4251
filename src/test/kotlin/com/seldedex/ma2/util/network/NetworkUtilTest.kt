/*
 * Checks that a request sent through NetworkUtil.okHttpClient reaches the StubServer's handler for
 * the last path segment, with the JSON body passed to the handler and logged by the server. The
 * test registers a handler that echoes a_member_number, then asserts the echo and a pid field in
 * the reply, and that the server recorded exactly one call holding the body's keys as sent.
 */
package com.seldedex.ma2.util.network

import com.seldedex.ma2.stubs.server.StubServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NetworkUtilTest {

    @Test
    fun requestsGoToTheServerThatMa2ApiServerNames() {
        val server = StubServer.start()
        try {
            server.post("ping") { call -> mapOf("echo" to call.string("a_member_number")) }
            val json = """{"a_pid":"p1","a_member_number":"0042"}""".toRequestBody("application/json".toMediaType())
            val answer = NetworkUtil.okHttpClient().newCall(
                Request.Builder().url("https://api.example/api/stage/1/ping?x=1").post(json).build()
            ).execute().use { it.body!!.string() }
            assertTrue(answer, answer.contains("\"echo\":\"0042\"") && answer.contains("\"pid\":\"p1\""))
            // single() throws unless exactly one call has been recorded at this point.
            assertEquals("ping" to mapOf("a_pid" to "p1", "a_member_number" to "0042"), server.received.single())

            // an unknown operation answers the error body with a non-2xx status
            NetworkUtil.okHttpClient().newCall(
                Request.Builder().url("https://api.example/api/stage/1/nothing").post(json).build()
            ).execute().use {
                assertEquals(404, it.code)
                assertTrue(it.body!!.string().contains("\"error_code\":\"E404\""))
            }
        } finally {
            server.stop()
        }
    }
}
