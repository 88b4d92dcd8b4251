/*
 * Asks a remote app-settings service whether the installed app must or may be updated, and reports
 * the answer through a four-way Callback. The singleton forwards its core and identify properties
 * to NautilusApp and NautilusIdentify, and checkVersion reads them when it is called. Each check
 * builds a fresh API client on the IO dispatcher, sends the request, then picks one callback on
 * Main from the two response flags.
 */
package com.seldedex.ma2.appversioning

import android.content.Context
import com.seldedex.ma2.appversioning.api.AppSettingApiClientImpl
import com.seldedex.ma2.appversioning.api.CheckAppVersionRequest
import com.seldedex.ma2.appversioning.api.CheckAppVersionResponse
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusDeviceInfo
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.identify.NautilusIdentifyModule
import com.seldedex.ma2.tools.cryptography.CoreCryptographyUtil
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.NetworkUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Provides access to the app version check feature.
 */
object NautilusVersioning : NautilusCore, NautilusIdentifyModule {
    /**
     * Every core property below reads through to this object on each access and caches nothing, so
     * a check uses whatever values it holds at that moment.
     */
    private val nautilusApp = NautilusApp
    private val nautilusIdentify = NautilusIdentify

    /**
     * Check if app update is available.
     *
     * @param callback receives the result of the version check
     */
    fun checkVersion(callback: Callback) {
        // Every failure in the launch below, whether network, HTTP status or parsing, ends here
        // and reaches the caller as onFailureCheckAppVersion instead of being thrown. Like the
        // results, it runs on Main, where the callers show their dialogs.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            callback.onFailureCheckAppVersion(throwable)
            // Logging depends on Plank's current level, but the failure callback above is called
            // either way.
            if (LogLevel.Error.canLogging(Plank.logLevel)) {
                Timber.e(throwable)
            }
        }
        // Each call gets its own scope on Main; the request runs on IO. Nothing here cancels it.
        val coroutineScope = CoroutineScope(Dispatchers.Main + exceptionHandler)

        coroutineScope.launch {
            // Declared outside so the IO block can assign it and the Main block can read it;
            // withContext runs its block exactly once, which lets the compiler accept this
            // deferred val.
            val response: CheckAppVersionResponse

            withContext(Dispatchers.IO) {
                // Built anew for every check, so a changed key, environment or app info applies to
                // the next call.
                val api = AppSettingApiClientImpl(
                    nautilusApiKey,
                    nautilusConfig.environment,
                    nautilusAppInfo,
                    NetworkUtil.okHttpClient()
                )
                val request = CheckAppVersionRequest(
                    appVersion = nautilusAppInfo.appVersion,
                    appLocale = nautilusAppInfo.appLocale,
                    osVersion = nautilusAppInfo.osVersion,
                    shopAccountAppId = shopAccountAppId,
                    cId = cId,
                    pId = pId
                )
                // HTTP error statuses come back from here as MaBaasApiInvalidStatusCodeException
                // and reach the exception handler like any other failure.
                response = api.checkAppVersion(request)
            }

            withContext(Dispatchers.Main) {
                // Order decides the outcome: a response with both flags true gives
                // onAppUpdateRequired only, and onAppUpdateAvailable needs isUpdateRequired false.
                when {
                    response.isUpdateRequired -> callback.onAppUpdateRequired()
                    response.isUpdateAvailable -> callback.onAppUpdateAvailable()
                    else -> callback.onNoUpdateAvailable()
                }
            }
        }
    }

    override val applicationContext: Context
        get() = nautilusApp.applicationContext

    override val nautilusApiKey: String
        get() = nautilusApp.nautilusApiKey

    override val nautilusConfig: NautilusAppConfig
        get() = nautilusApp.nautilusConfig

    override val nautilusLogLevel: LogLevel
        get() = nautilusApp.nautilusLogLevel

    override val nautilusAppInfo: NautilusAppInfo
        get() = nautilusApp.nautilusAppInfo

    override val nautilusDeviceInfo: NautilusDeviceInfo
        get() = nautilusApp.nautilusDeviceInfo

    /**
     * The setter writes through, so a listener set here replaces the one NautilusApp holds for
     * every other reader.
     */
    override var nautilusGlobalEventListener: NautilusGlobalEventListener?
        get() = nautilusApp.nautilusGlobalEventListener
        set(value) {
            nautilusApp.nautilusGlobalEventListener = value
        }

    override val shopAccountAppId: Int
        get() = nautilusApp.shopAccountAppId

    override val cryptographyUtil: CoreCryptographyUtil
        get() = nautilusApp.cryptographyUtil

    /**
     * Unlike the properties above, the two identifiers come from NautilusIdentify.
     */
    override val cId: String
        get() = nautilusIdentify.cId

    override val pId: String
        get() = nautilusIdentify.pId

    /**
     * Callback interface for app version check response.
     */
    interface Callback {
        fun onAppUpdateRequired()
        fun onAppUpdateAvailable()
        fun onNoUpdateAvailable()
        /**
         * Receives whatever the request or response parsing threw, on Main.
         */
        fun onFailureCheckAppVersion(throwable: Throwable)
    }
}
