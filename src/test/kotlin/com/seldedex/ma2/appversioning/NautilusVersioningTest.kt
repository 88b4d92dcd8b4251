/*
 * Checks the three outcomes of NautilusVersioning.checkVersion against minimum and latest versions
 * written into the stub server, with the app at version 1.0.0. check() records which callback
 * fired as a string and runs the main looper until one of them has fired. The versions are
 * rewritten before each call, so the three checks can run one after another in a single test.
 */
package com.seldedex.ma2.appversioning

import com.seldedex.ma2.api.awaitUntil
import com.seldedex.ma2.api.initializeNautilusAppForMember
import com.seldedex.ma2.stubs.server.AppVersionEndpoints
import com.seldedex.ma2.stubs.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NautilusVersioningTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        initializeNautilusAppForMember()
    }

    @After
    fun tearDown() = server.stop()

    /** Runs a version check against the stub's minimum and latest version; the app is 1.0.0. */
    private fun check(minimum: String, latest: String): String {
        // putAll overwrites both keys, so each call sets both versions anew instead of keeping the
        // previous ones.
        AppVersionEndpoints.versions(server).putAll(mapOf("minimum_version" to minimum, "latest_version" to latest))
        var outcome: String? = null
        NautilusVersioning.checkVersion(object : NautilusVersioning.Callback {
            override fun onAppUpdateRequired() { outcome = "required" }
            override fun onAppUpdateAvailable() { outcome = "available" }
            override fun onNoUpdateAvailable() { outcome = "none" }
            // The throwable goes into the string, so a failed assertEquals shows the cause.
            override fun onFailureCheckAppVersion(throwable: Throwable) { outcome = "failed: $throwable" }
        })
        awaitUntil { outcome != null }
        return outcome!!
    }

    @Test
    fun theCheckReportsEachOutcome() {
        // A minimum above 1.0.0 takes priority over a newer latest version: the check reports
        // required, not available.
        assertEquals("required", check("1.0.1", "1.2.0"))
        assertEquals("available", check("1.0.0", "1.0.10"))
        // A latest version equal to the app's own reports none.
        assertEquals("none", check("0.9.0", "1.0.0"))
    }
}
