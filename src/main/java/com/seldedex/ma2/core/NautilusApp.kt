/*
 * Holds the SDK's process-wide state, forwards activity and process lifecycle callbacks to the
 * registered modules, hands events to senders, and reports the newest last-known device location.
 * initialize fills the lateinit fields on the calling thread and marks the SDK initialized. It
 * then continues on an IO coroutine: it sets up DatetimeProvider, registers the lifecycle
 * observer, initializes the modules concurrently and reports success or failure to the global
 * listener. Members that read the lateinit fields throw until initialize has run, and sendEvent
 * delivers events to the senders one at a time.
 */
package com.seldedex.ma2.core

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.tools.cryptography.CoreCryptographyUtil
import com.seldedex.ma2.tools.cryptography.CoreCryptographyUtilImpl
import com.seldedex.ma2.tools.cryptography.CoreCryptographyUtilImplLegacy
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank

import java.lang.ref.WeakReference

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

object NautilusApp : NautilusCore, NautilusLatestLocationFeeder {

    /**
     * Not Initialization error message.
     */
    const val MESSAGE_NAUTILUS_APP_NOT_INITIALIZED =
        "NautilusApp is not initialized in this process. call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate()."

    /**
     * containts application context.
     */
    override val applicationContext: Context
        get() = application.applicationContext

    /**
     * Set only in initialize, so applicationContext, shopAccountAppId and latestLocation throw
     * UninitializedPropertyAccessException if read before it.
     */
    private lateinit var application: Application

    private lateinit var deviceInfo: NautilusDeviceInfo
    override val nautilusDeviceInfo: NautilusDeviceInfo
        get() = deviceInfo

    private lateinit var config: NautilusAppConfig
    override val nautilusConfig: NautilusAppConfig
        get() = config

    private lateinit var appInfo: NautilusAppInfo
    override val nautilusAppInfo: NautilusAppInfo
        get() = appInfo

    /**
     * Read from resources on every access rather than cached, so it also needs initialize to have
     * run.
     */
    override val shopAccountAppId: Int
        get() = applicationContext.resources.getInteger(R.integer.ma2_shop_account_app_id)

    /**
     * NautilusSDK のバージョン
     */
    @JvmStatic
    val sdkVersion = "1.3.1"
    /**
     * Null until initialize reads it from the ma2_api_key string resource.
     */
    private var _apiKey: String? = null

    @JvmStatic
    val apiKey
        get() = _apiKey

    /**
     * requireNotNull throws IllegalArgumentException when read before initialize.
     */
    override val nautilusApiKey: String
        get() = requireNotNull(_apiKey)

    /**
     * log level.
     */
    @JvmStatic
    var logLevel: LogLevel = LogLevel.None
        set(value) {
            field = value
            // Every assignment, including one with the same level, also reconfigures Plank's debug
            // tree.
            Plank.sawDebugTree(value)
        }

    override val nautilusLogLevel: LogLevel
        get() = logLevel

    /**
     * VMP/Shop Account Optout した場合に指定
     */
    @JvmStatic
    @get:JvmName("isOptedOut")
    var optOut = false

    /**
     * Core Modules
     */
    val modules: MutableList<NautilusModule>
        get() = NautilusRuntimeModules.modules

    /**
     * NautilusAppが初期化されているかフラグ.
     */
    private var nautilusAppInitialized = false

    /**
     * NautilusAppが初期化されているかを返す.
     */
    val initialized
        get() = nautilusAppInitialized

    /**
     * A SupervisorJob keeps the scope usable after a failed initialization coroutine, so a later
     * launch in it is not cancelled by the earlier failure.
     */
    private val job = SupervisorJob()
    private val initializeScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * 暗号化ユーティリティクラス
     */
    override val cryptographyUtil: CoreCryptographyUtil =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            /**
             * Chosen once, when the object is first loaded, by comparing the running API level
             * with 24.
             */
            CoreCryptographyUtilImpl
        else
            CoreCryptographyUtilImplLegacy

    /**
     * global live event listener
     */
    private var eventListener: NautilusGlobalEventListener? = null

    override var nautilusGlobalEventListener: NautilusGlobalEventListener?
        get() = eventListener
        set(value) {
            eventListener = value
        }

    /**
     * Event send listeners.
     */
    val senderList: MutableList<NautilusEventSender> = java.util.concurrent.CopyOnWriteArrayList()
    // One event at a time, so that senders get the events in the order they were sent.
    private val sendEventScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO.limitedParallelism(1) +
            CoroutineExceptionHandler { _, throwable -> Timber.w(throwable) }
    )

    /**
     * NautilusSDK When a new event is generated
     *
     * @param eventType event type.
     * @param eventProperties arbitrary properties.
     */
    fun sendEvent(eventType: String, eventProperties: Map<String, Any>? = null) {
        // Iteration works on a snapshot of the copy-on-write list. If a sender throws, the senders
        // after it miss that event and the handler logs the error, but later events still run
        // because the scope is supervised.
        sendEventScope.launch {
            senderList.forEach { sender ->
                sender.sendNautilusEvent(eventType, eventProperties)
            }
        }
    }

    /**
     * Location provider of the currently resumed activity.
     */
    private var _locationProvider: WeakReference<NautilusLocationProvider>? = null


    /**
     * NautilusApplicationLifecycle
     */
    private object NautilusLifecycleObserver : Application.ActivityLifecycleCallbacks, LifecycleObserver {

        /**
         * True from the process ON_PAUSE until the next ON_RESUME. It starts false, so the first
         * process resume after registration does not reach module.onResume.
         */
        private var onAppBackground = false

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            modules.forEach { module ->
                module.onActivityCreated(activity, savedInstanceState)
            }
        }

        override fun onActivityStarted(activity: Activity) {
            modules.forEach { module ->
                module.onActivityStarted(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            // Only activities that implement NautilusLocationProvider replace the reference.
            // clear() drops the previous referent before the new one is stored.
            if (activity is NautilusLocationProvider) {
                _locationProvider?.clear()
                _locationProvider = WeakReference(activity)
            }
            modules.forEach { module ->
                module.onActivityResumed(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            // Cleared on every pause, even for an activity that is not a provider.
            // getLocationProvider therefore returns null until a provider activity resumes again.
            _locationProvider?.clear()
            modules.forEach { module ->
                module.onActivityPaused(activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            modules.forEach { module ->
                module.onActivityStopped(activity)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            modules.forEach { module ->
                module.onActivitySaveInstanceState(activity, outState)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            modules.forEach { module ->
                module.onActivityDestroyed(activity)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            // Modules get onResume only when the app returns from the background, never on the
            // first resume.
            if (onAppBackground) {
                modules.forEach { module ->
                    module.onResume()
                }
            }
            onAppBackground = false
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            // Pause is always forwarded, and it arms the flag for the next resume.
            onAppBackground = true
            modules.forEach { module ->
                module.onPause()
            }
        }
    }

    /**
     * NautilusAppを初期化する.
     * この関数からわずかに返った時点では、まだ各モジュールの初期化が完了していない。初期化の完了を検知するには NautilusGlobalEventListener を活用可能。
     * @param application Application
     * @param config NautilusConfig
     * @param listener NautilusGlobalEventListener
     */
    @JvmStatic
    fun initialize(
        application: Application,
        config: NautilusAppConfig,
        listener: NautilusGlobalEventListener
    ) {
        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("#31007 initialize start")
        }

        this.application = application
        _apiKey = application.getString(R.string.ma2_api_key)
        this.config = config
        this.appInfo = NautilusAppInfo(applicationContext = applicationContext)
        this.deviceInfo = appInfo.getDeviceInfo()
        this.nautilusAppInitialized = true
        // The cryptography utility is initialized synchronously, so it can be used as soon as
        // initialize returns.
        cryptographyUtil.initialize(applicationContext)
        this.eventListener = listener

        // Any exception in the launched block, including a module failure, ends here. The listener
        // then gets onNautilusInitializeFailed and onNautilusInitialized is never called.
        val handler = CoroutineExceptionHandler { _, _ ->
            eventListener?.onNautilusInitializeFailed()
        }

        initializeScope.launch(handler) {
            // Runs on an IO thread before anything else in this coroutine. If it throws, neither
            // lifecycle observer is registered.
            DatetimeProvider.initialize(application, config.datetimeUtil)

            // The process lifecycle observer has to be registered on the main thread.
            withContext(Dispatchers.Main) {
                ProcessLifecycleOwner.get().lifecycle.addObserver(NautilusLifecycleObserver)
            }
            // Registered after the process observer, so activity callbacks reach modules only once
            // both observers are in place.
            application.registerActivityLifecycleCallbacks(NautilusLifecycleObserver)

            // initializeSubModulesは各モジュール初期化処理が走っているので完了を待ちます。
            initializeSubModules().join()
            if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                Timber.d("#31007 initialize end")
            }
            eventListener?.onNautilusInitialized()
        }
    }

    /**
     * Each module initializes in its own coroutine, so the modules run concurrently. The returned
     * Job completes once every module's job has completed; a module that throws fails the
     * initialization, which ends in onNautilusInitializeFailed.
     */
    private suspend fun initializeSubModules() = CoroutineScope(coroutineContext).launch {
        // The per-module jobs are children of an ordinary Job, so one failing module cancels its
        // siblings. An empty module list completes at once.
        modules.map { module ->
            launch { module.initialize() }
        }.joinAll()
    }

    /**
     * Returns null without location permission, without a LocationManager, or when location is off
     * on API 28 and later. It also returns null when anything throws, because runCatching swallows
     * the error. Example: if gps has a fix timed 1000 and network one timed 2000, the network fix
     * is returned, and providers without a fix are skipped.
     */
    override val latestLocation: Location? get() {
        if (!hasLocationPermission(applicationContext))
            return null

        return runCatching {
            applicationContext
                .getSystemService(Context.LOCATION_SERVICE)
                .let { it as? LocationManager }
                ?.run {
                    // isLocationEnabled exists only from API 28, so older versions skip the check
                    // and query the enabled providers directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || isLocationEnabled) {
                        getProviders(true)
                            .mapNotNull { provider -> getLastKnownLocation(provider) }
                            .maxByOrNull { location -> location.time }
                    } else {
                        null
                    }
                }
        }
            .getOrNull()

    }

    /**
     * Either coarse or fine permission is enough.
     */
    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean {
        return hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
            hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun hasPermission(context: Context, permission: String): Boolean {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * This getter is used accept from Java
     **/
    @JvmStatic
    fun getLatestLocationForJava(): Location? = latestLocation

    /**
     * Returns the location provider of the currently resumed activity, if any.
     **/
    @JvmStatic
    fun getLocationProvider(): NautilusLocationProvider? = _locationProvider?.get()
}
