/*
 * Makes the notification UI a module of the Nautilus app. initialize moves to the IO dispatcher
 * and waits for execInitialize. execInitialize requires NautilusApp to be initialized, registers
 * this object in NautilusApp.modules, and builds the UI config once. An AtomicBoolean and a Mutex
 * together enforce the once-only rule, so later calls only log a warning. Core, identity and
 * location properties are forwarded to NautilusNotification, while the activity-lifecycle and
 * pause/resume callbacks do nothing.
 */
package com.seldedex.ma2.notification_ui

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Bundle
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusDeviceInfo
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.core.NautilusLatestLocationFeeder
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.identify.NautilusIdentifyModule
import com.seldedex.ma2.notification.NautilusNotification
import com.seldedex.ma2.notification_ui.config.NautilusNotificationUiConfig
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListItemOnClickListener
import com.seldedex.ma2.tools.cryptography.CoreCryptographyUtil
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext

object NautilusNotificationUi : NautilusModule, NautilusCore, NautilusIdentifyModule,
    NautilusLatestLocationFeeder {

    /**
     * Set to true only inside the mutex, after _config is assigned, so a true value means config
     * is readable; it is also read outside the lock for a fast early return.
     */
    private val initialized = AtomicBoolean(false)

    private val initializeMutex = Mutex()

    /**
     * All three delegates are the same NautilusNotification object seen through different
     * interfaces, so every forwarded property below reads that module's state.
     */
    private val appDelegate: NautilusCore = NautilusNotification
    private val identityDelegate: NautilusIdentifyModule = NautilusNotification
    private val locationDelegate: NautilusLatestLocationFeeder = NautilusNotification

    /**
     * Stays null until the host app assigns a listener, so any reader has to handle the null case.
     */
    var notificationListItemOnClickListener: NautilusNotificationListItemOnClickListener? = null

    /**
     * [NautilusNotificationUiConfig]
     */
    private lateinit var _config: NautilusNotificationUiConfig
    /**
     * Reading this before execInitialize has assigned _config throws
     * UninitializedPropertyAccessException, because the backing field is lateinit.
     */
    internal val config: NautilusNotificationUiConfig
        get() = _config

    /**
     * Initialize the NautilusNotificationUi.
     */
    override suspend fun initialize() {
        if (LogLevel.Debug.canLogging(Plank.logLevel)) Timber.d("#31007 initialize start")

        // Adding Dispatchers.IO to the caller's context keeps the caller's Job, so the launched
        // coroutine runs on IO threads as a child of the caller.
        val backgroundContext = coroutineContext + Dispatchers.IO
        // join suspends until execInitialize finishes, so the end log and the caller's next steps
        // come after the initialization attempt.
        CoroutineScope(backgroundContext).launch { execInitialize() }.join()

        if (LogLevel.Debug.canLogging(Plank.logLevel)) Timber.d("#31007 initialize end")
    }

    override val isInitialized: AtomicBoolean get() = initialized

    /**
     * Do the initialization
     */
    internal suspend fun execInitialize() {
        // Precondition: NautilusApp.initialize must already have run in this process; otherwise an
        // IllegalStateException is thrown before anything is registered.
        if (NautilusApp.initialized.not()) {
            throw IllegalStateException("${NautilusNotification::class.java.simpleName}:NautilusApp is not initialized in this process. call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate().}")
        }

        // Registration comes before the already-initialized checks, so it is reached on repeat
        // calls as well.
        NautilusApp.modules.add(this@NautilusNotificationUi)

        // The process is aborted if it has already been initialized.
        if (initialized.get()) {
            if (LogLevel.Warn.canLogging(Plank.logLevel)) Timber.w("initialize abort:already initialized")
            return
        }

        // Only one caller runs the initialization at a time
        initializeMutex.withLock {
            // The process is aborted if it has already been initialized.
            if (initialized.get()) {
                // Second check under the lock: a caller that passed the lock-free test while
                // another coroutine held the mutex stops here, so the config is built once.
                if (LogLevel.Warn.canLogging(Plank.logLevel)) Timber.w("initialize abort:already initialized")
                return@withLock
            }

            // Create [NautilusNotificationUiConfig]
            _config = NautilusNotificationUiConfig(NautilusConfig)
            // Set initialized
            initialized.set(true)
        }
    }

    /**
     * The activity-lifecycle callbacks are empty, so this module takes no action on activity
     * events.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    /**
     * Core values are not stored here; each read forwards to NautilusNotification and returns
     * whatever it currently reports.
     */
    override val applicationContext: Context
        get() = appDelegate.applicationContext

    /**
     * cId and pId are fetched from the identity delegate on every read.
     */
    override val cId: String
        get() = identityDelegate.cId

    /**
     * Unlike the forwarded properties, the config file name is fixed to this module's own JSON
     * file.
     */
    override val configFileName: String
        get() = "moduleapps-notification.json"

    override val cryptographyUtil: CoreCryptographyUtil
        get() = appDelegate.cryptographyUtil

    /**
     * Nullable: it passes through whatever location NautilusNotification holds, including none.
     */
    override val latestLocation: Location?
        get() = locationDelegate.latestLocation

    override val nautilusApiKey: String
        get() = appDelegate.nautilusApiKey

    override val nautilusAppInfo: NautilusAppInfo
        get() = appDelegate.nautilusAppInfo

    override val nautilusConfig: NautilusAppConfig
        get() = appDelegate.nautilusConfig

    override val nautilusDeviceInfo: NautilusDeviceInfo
        get() = appDelegate.nautilusDeviceInfo

    /**
     * Both get and set go to NautilusNotification, so setting a listener here replaces the one
     * that module holds.
     */
    override var nautilusGlobalEventListener: NautilusGlobalEventListener?
        get() = appDelegate.nautilusGlobalEventListener
        set(listener) {
            appDelegate.nautilusGlobalEventListener = listener
        }

    override val nautilusLogLevel: LogLevel
        get() = appDelegate.nautilusLogLevel

    override val pId: String
        get() = identityDelegate.pId

    override val shopAccountAppId: Int
        get() = appDelegate.shopAccountAppId

    /**
     * The pause and resume callbacks are empty as well.
     */
    override fun onPause() {
    }

    override fun onResume() {
    }
}
