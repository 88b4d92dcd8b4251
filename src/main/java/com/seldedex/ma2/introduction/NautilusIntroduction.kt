/*
 * Provides the introduction module as a process-wide singleton that initializes once, registers
 * itself with NautilusApp and builds the intent that opens the introduction screen. initialize
 * runs execInitialize on the IO dispatcher and waits for it to finish. execInitialize needs
 * NautilusApp to be initialized first. It checks an AtomicBoolean both before and inside a Mutex,
 * so concurrent calls set up config and register the event sender only once.
 */
package com.seldedex.ma2.introduction

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusEventSender
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.identify.NautilusIdentifyModule
import com.seldedex.ma2.introduction.config.NautilusIntroductionConfig
import com.seldedex.ma2.introduction.entity.NautilusIntroductionList
import com.seldedex.ma2.introduction.view.NautilusIntroductionActivity
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

/**
 * NautilusCore members are forwarded to NautilusApp and NautilusIdentifyModule members to
 * NautilusIdentify, so those members come from the delegates.
 */
object NautilusIntroduction : NautilusModule, NautilusCore by NautilusApp, NautilusIdentifyModule by NautilusIdentify, NautilusEventSender {
    /**
     * Assigned only inside execInitialize, so reading it before initialization completes throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var config: NautilusIntroductionConfig
    private val initialized = AtomicBoolean()
    private val initializeMutex = Mutex()
    /**
     * Has its own Job, so coroutines launched here are not tied to the lifetime of the caller that
     * sends the event.
     */
    private val sendEventScope = CoroutineScope(Job() + Dispatchers.IO)

    override val configFileName: String
        get() = "moduleapps-introduction.json"

    override val isInitialized: AtomicBoolean
        get() = initialized

    internal suspend fun execInitialize() {
        // Throws IllegalStateException when NautilusApp is not initialized, so
        // NautilusApp.initialize must run before this module initializes.
        if(!NautilusApp.initialized) {
            throw IllegalStateException("${NautilusIntroduction::class.java.simpleName}:NautilusApp is not initialized in this process. " +
                    "call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate()."+"}")
        }

        NautilusApp.modules.add(this)
        // Fast path taken without the lock, so once the flag is set, later calls return here.
        if(initialized.get()){
            if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                Timber.w("initialize abort:already initialized")
            }
            return
        }

        initializeMutex.withLock{
            // Checked again under the lock because another coroutine may have finished
            // initialization while this one was waiting.
            if(initialized.get()){
                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                    Timber.w("initialize abort:already initialized(withLock)")
                }
                return
            }
            config = NautilusIntroductionConfig(NautilusConfig)

            NautilusApp.senderList.add(this@NautilusIntroduction)

            // Set last, so a caller that sees true on the unlocked fast path finds config already
            // assigned and the sender already registered.
            initialized.set(true)
        }
    }

    override suspend fun initialize() {
        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("#31007 initialize start")
        }
        // Runs as a child of the caller's context on the IO dispatcher, and join suspends until
        // execInitialize has finished.
        CoroutineScope(coroutineContext + Dispatchers.IO).launch {
            execInitialize()
        }.join()
        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("#31007 initialize end")
        }
    }


    override fun sendNautilusEvent(eventType: String, eventProperties: Map<String, Any>?) {
        sendEventScope.launch {
            "sendEvent start:$eventType"
        }
    }

    fun createIntroductionIntent(context: Context, introList: NautilusIntroductionList): Intent {
        return NautilusIntroductionActivity.createIntent(context, introList)
    }
    /**
     * Activity lifecycle and pause/resume callbacks do nothing for this module.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onPause() {}
    override fun onResume() {}
}
