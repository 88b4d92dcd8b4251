/*
 * Checks NautilusApp.initialize against test modules placed in NautilusRuntimeModules: it reports
 * success when every module initializes and failure when one throws. Each TestModule adds itself
 * to NautilusApp.modules again during initialize, so the test also checks that the final list
 * holds each module once. initialize() polls the main looper on a latch until the listener
 * answers. tearDown removes the test modules from the shared runtime list, which persists between
 * tests.
 */
package com.seldedex.ma2.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.seldedex.ma2.datetime.DatetimeUtilImplThreeTen
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NautilusAppTest {

    /**
     * With fail set, initialize throws after adding itself again, so isInitialized stays false.
     */
    private class TestModule(private val fail: Boolean = false) : NautilusModule {
        override val isInitialized = AtomicBoolean(false)
        override val configFileName: String? = null
        override suspend fun initialize() {
            // a module adds itself again while the list is walked, as the real modules do
            NautilusApp.modules.add(this)
            if (fail) throw IllegalStateException("module failed")
            isInitialized.set(true)
        }
        override fun onResume() {}
        override fun onPause() {}
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * NautilusRuntimeModules keeps its list across tests; without this, leftover modules would be
     * initialized again in the next test.
     */
    @After
    fun tearDown() { NautilusRuntimeModules.modules.removeAll { it is TestModule } }

    /** Initializes NautilusApp and runs the main looper until the listener is told; true if initialized. */
    private fun initialize(): Boolean {
        val done = CountDownLatch(1)
        var succeeded = false
        NautilusApp.initialize(
            RuntimeEnvironment.getApplication(),
            NautilusAppConfig.Builder(DatetimeUtilImplThreeTen).setEnvironment(DevelopmentEnvironment.SANDBOX_STAGING).build(),
            object : NautilusGlobalEventListener {
                override fun onNautilusInitialized() { succeeded = true; done.countDown() }
                override fun onNautilusInitializeFailed() { done.countDown() }
            }
        )
        // The wait is up to 500 rounds of looper idling, each followed by a 10 ms wait on the
        // latch: about 5 s. It throws instead of returning false, so a hang is told apart from a
        // reported failure.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done.await(10, TimeUnit.MILLISECONDS)) return succeeded
        }
        throw AssertionError("NautilusApp.initialize never reported")
    }

    @Test
    fun initializeStartsEveryModuleOnceThenReportsInitialized() {
        val modules = listOf(TestModule(), TestModule())
        NautilusRuntimeModules.modules.addAll(modules)

        assertTrue(initialize())
        assertTrue(modules.all { it.isInitialized.get() })
        // The count and the order both match: each test module appears once in
        // NautilusApp.modules, in the order it was added.
        assertEquals(modules, NautilusApp.modules.filterIsInstance<TestModule>())
        assertEquals(DevelopmentEnvironment.SANDBOX_STAGING, NautilusApp.nautilusConfig.environment)
        assertEquals("ma2-local-api-key", NautilusApp.nautilusApiKey)
    }

    @Test
    fun aModuleThatThrowsEndsInInitializeFailed() {
        NautilusRuntimeModules.modules.addAll(listOf(TestModule(), TestModule(fail = true)))

        // Only one of the two modules throws, and the whole initialization still reports failure.
        assertEquals(false, initialize())
    }
}
