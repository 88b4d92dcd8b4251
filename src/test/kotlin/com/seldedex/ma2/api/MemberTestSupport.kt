/*
 * Shared helpers for the SDK tests. awaitUntil polls a condition while draining Robolectric's main
 * looper. initializeNautilusAppForMember starts NautilusApp in the sandbox staging environment and
 * blocks until its listener reports the outcome.
 */
package com.seldedex.ma2.api

import android.os.Looper
import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.datetime.DatetimeUtilImplThreeTen
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds. */
fun awaitUntil(done: () -> Boolean) {
    // 1000 rounds with a 10 ms sleep each give about ten seconds, plus the looper work, before the
    // helper fails.
    repeat(1000) {
        // Idling first runs the callbacks posted to the main thread, so done() can see their
        // effects.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("never happened")
}

/** Initializes NautilusApp as MAApplication does (the stub server already started); true once the modules report. */
fun initializeNautilusAppForMember() {
    // Stays null until a listener callback fires; true or false then records which callback it
    // was.
    var reported: Boolean? = null
    NautilusApp.initialize(
        RuntimeEnvironment.getApplication(),
        NautilusAppConfig.Builder(DatetimeUtilImplThreeTen).setEnvironment(DevelopmentEnvironment.SANDBOX_STAGING).build(),
        object : NautilusGlobalEventListener {
            override fun onNautilusInitialized() { reported = true }
            override fun onNautilusInitializeFailed() { reported = false }
        }
    )
    awaitUntil { reported != null }
    // A failed start throws IllegalStateException here, instead of letting the tests run against
    // an SDK that did not start.
    check(reported == true) { "NautilusApp failed to initialize" }
}
