package com.seldedex.ma2.config

import android.os.Looper
import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleProvider
import com.seldedex.ma2.datetime.DatetimeUtilImplThreeTen
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A module of the tests whose config file is src/test/assets/moduleapps-configtest.json. */
class ConfigTestModuleProvider : NautilusModuleProvider {
    override val initializePriority = 0
    override fun provideNautilusModule(): NautilusModule = object : NautilusModule by NautilusConfig {
        override val configFileName = "moduleapps-configtest.json"
    }
}

/**
 * Robolectric keeps objects between tests but gives each test a new application: NautilusConfig
 * starts afresh, as in a new process.
 */
fun resetNautilusConfig() {
    NautilusConfig.isInitialized.set(false)
    NautilusConfig::class.java.getDeclaredField("activated").apply { isAccessible = true }.setBoolean(NautilusConfig, false)
}

/** Initializes NautilusApp as MAApplication does and runs the main looper until it reports; true if initialized. */
fun initializeNautilusApp(): Boolean {
    val done = CountDownLatch(1)
    var succeeded = false
    NautilusApp.initialize(
        RuntimeEnvironment.getApplication(),
        NautilusAppConfig.Builder(DatetimeUtilImplThreeTen).setEnvironment(DevelopmentEnvironment.SANDBOX_STAGING).build(),
        object : NautilusGlobalEventListener {
            override fun onNautilusInitialized() { succeeded = true; done.countDown() }
            override fun onNautilusInitializeFailed() = done.countDown()
        }
    )
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done.await(10, TimeUnit.MILLISECONDS)) return succeeded
    }
    throw AssertionError("NautilusApp.initialize never reported")
}

/** Waits until NautilusConfig.activate() has stored the values (one insert each: seconds under Robolectric). */
fun awaitConfigActivated() {
    repeat(3000) {
        if (NautilusConfig.getValueForKey("app_tab_bar_item_1_screen") != null) return
        Thread.sleep(10)
    }
    throw AssertionError("NautilusConfig was never activated")
}
