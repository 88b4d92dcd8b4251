package com.seldedex.ma2.core

import android.app.Activity
import android.os.Bundle
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A module of the SDK, initialized by NautilusApp and told of the app's activity lifecycle.
 */
interface NautilusModule {
    val isInitialized: AtomicBoolean

    /** The module's JSON file of default config values in assets, or null when it has none. */
    val configFileName: String?

    suspend fun initialize()

    fun onResume()
    fun onPause()
    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)
    fun onActivityStarted(activity: Activity)
    fun onActivityResumed(activity: Activity)
    fun onActivityPaused(activity: Activity)
    fun onActivityStopped(activity: Activity)
    fun onActivitySaveInstanceState(activity: Activity, outState: Bundle)
    fun onActivityDestroyed(activity: Activity)
}
