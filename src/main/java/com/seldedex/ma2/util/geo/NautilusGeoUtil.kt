/*
 * Provides a singleton geo module that, once initialized after NautilusApp, builds an API client
 * and fetches the municipality list for a prefecture asynchronously. Most of its app, identity and
 * location properties read through to NautilusApp and NautilusIdentify, and its lifecycle
 * callbacks do nothing. initialize runs execInitialize on the IO dispatcher, which checks
 * NautilusApp, registers this module, then creates apiClient and sets the initialized flag under a
 * mutex. getMunicipalityList needs that to have finished, and it reports results or errors to a
 * listener from an IO coroutine, with errors sorted by parseError.
 */
package com.seldedex.ma2.util.geo

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Bundle

import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusDeviceInfo
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.core.NautilusLatestLocationFeeder
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.identify.NautilusIdentifyModule
import com.seldedex.ma2.tools.cryptography.CoreCryptographyUtil
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.geo.api.GeoUtilApiClient
import com.seldedex.ma2.util.geo.api.GeoUtilApiClientImpl
import com.seldedex.ma2.util.geo.api.GeoUtilApiCommonErrorResponse
import com.seldedex.ma2.util.geo.api.GeoUtilApiError
import com.seldedex.ma2.util.geo.api.MunicipalityListItemResponse
import com.seldedex.ma2.util.geo.api.MunicipalityListRequest
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkUtil

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

object NautilusGeoUtil : NautilusModule, NautilusCore, NautilusIdentifyModule, NautilusLatestLocationFeeder {
    /**
     * These getters run on every access, so each value reflects NautilusApp's current state rather
     * than a copy taken at initialization.
     */
    override val nautilusConfig: NautilusAppConfig get() = appDelegate.nautilusConfig
    override val configFileName: String? get() = null
    override fun onResume() = Unit
    override fun onPause() = Unit
    override val applicationContext: Context
        get() = appDelegate.applicationContext
    override val nautilusApiKey: String
        get() = appDelegate.nautilusApiKey
    override val shopAccountAppId: Int
        get() = appDelegate.shopAccountAppId
    override val nautilusAppInfo: NautilusAppInfo
        get() = appDelegate.nautilusAppInfo
    override val nautilusDeviceInfo: NautilusDeviceInfo
        get() = appDelegate.nautilusDeviceInfo
    override val nautilusLogLevel: LogLevel
        get() = appDelegate.nautilusLogLevel
    override val cryptographyUtil: CoreCryptographyUtil
        get() = appDelegate.cryptographyUtil
    /**
     * pId and cId are read from NautilusIdentify each time a municipality request is built.
     */
    override val pId: String
        get() = identifyDelegate.pId
    override val cId: String
        get() = identifyDelegate.cId
    override var nautilusGlobalEventListener: NautilusGlobalEventListener?
        get() = appDelegate.nautilusGlobalEventListener
        set(value) {
            appDelegate.nautilusGlobalEventListener = value
        }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    /**
     * The location comes from NautilusApp, reached through the NautilusLatestLocationFeeder-typed
     * delegate field.
     */
    override val latestLocation: Location? get() = latestLocationDelegate.latestLocation

    /**
     * Becomes true only inside execInitialize, and isInitialized hands out this same instance.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)
    override val isInitialized: AtomicBoolean get() = initialized
    /**
     * Serializes initialization so that only one coroutine creates apiClient, together with the
     * second flag check inside the lock.
     */
    private val initializeMutex = Mutex()

    private val appDelegate: NautilusApp = NautilusApp
    private val identifyDelegate: NautilusIdentify = NautilusIdentify
    private val latestLocationDelegate: NautilusLatestLocationFeeder = NautilusApp

    override suspend fun initialize() {
        // IOスレッドで初期化処理を実行し、完了を待つ
        val job = CoroutineScope(coroutineContext + Dispatchers.IO).launch {
            execInitialize()
        }
        job.join()
    }

    internal suspend fun execInitialize() {
        // Precondition: NautilusApp must be initialized first, because the API key, config and app
        // info used below come from it.
        if (!NautilusApp.initialized) {
            throw IllegalStateException("${NautilusGeoUtil::class.java.simpleName}:NautilusApp is not initialized in this process. call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate().}")
        }
        // Registration runs on every call, before the already-initialized check, so repeated calls
        // reach this line again.
        NautilusApp.modules.add(this@NautilusGeoUtil)
        // Lock-free fast path; the same check repeats under the mutex for callers that were
        // waiting for the lock.
        if (initialized.get()) {
            if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                Timber.w("initialize abort:already initialized")
            }
            return
        }
        initializeMutex.withLock {
            // ロック取得待ちの間に他で初期化された場合は中断する
            if (initialized.get()) {
                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                    Timber.w("initialize abort:already initialized(withLock)")
                }
                return@withLock
            }
            // The network log level follows the app's level and is set before the HTTP client for
            // the API client is obtained.
            NetworkUtil.setLogLevel(nautilusLogLevel)
            apiClient = GeoUtilApiClientImpl(
                nautilusApiKey,
                nautilusConfig.environment,
                nautilusAppInfo,
                NetworkUtil.okHttpClient()
            )
            // The flag is set only after apiClient is assigned, so a true flag means the client is
            // ready.
            initialized.set(true)
        }
    }
    interface MunicipalityListResponseListener {
        fun onSuccess(result: List<NautilusMunicipalityCode>)
        fun onApiProcessFailure(error: GeoUtilApiError)
        fun onFailure(exception: Exception)
    }
    /**
     * Returns at once; the request runs on a new coroutine scope with its own Job, so it is not
     * tied to any caller's lifecycle.
     */
    @JvmStatic
    fun getMunicipalityList(
        prefectureCode: NautilusPrefectureCode,
        responseListener: MunicipalityListResponseListener
    ) {
        // Because the scope's Job has no parent, an uncaught exception from this launch goes to
        // this handler, which turns it into a listener failure callback.
        val coroutineContext = createCoroutineExceptionHandler(responseListener)
        CoroutineScope(Job() + Dispatchers.IO).launch(coroutineContext) {
            // An exception in this async child fails the parent launch, and it ends up in the
            // exception handler rather than reaching onSuccess.
            val response = async {
                apiClient.getMunicipalityList(
                    MunicipalityListRequest(
                        version = nautilusAppInfo.appVersion,
                        lang = nautilusAppInfo.appLocale,
                        os = nautilusAppInfo.osVersion,
                        shopAccountAppId = shopAccountAppId,
                        cId = cId,
                        pId = pId,
                        prefectureCode = prefectureCode.prefectureCode
                    )
                )
            }
            val municipalities = response.await()
            // A null items list becomes an empty list, and the callback runs on an IO thread, so
            // UI work needs its own thread switch.
            responseListener.onSuccess(
                municipalities.items?.map { convert(it) } ?: emptyList()
            )
        }
    }
    private fun createCoroutineExceptionHandler(responseListener: MunicipalityListResponseListener): CoroutineExceptionHandler {
        return object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                parseError(
                    exception,
                    onApiProcessFailure = { responseListener.onApiProcessFailure(it) },
                    onFailure = { responseListener.onFailure(it) }
                )
            }
        }
    }

    /**
     * Reading this before initialization has finished throws UninitializedPropertyAccessException,
     * which getMunicipalityList passes to onFailure.
     */
    internal lateinit var apiClient: GeoUtilApiClient
    /**
     * Municipality codes are zero-padded on the left to five characters.
     */
    private const val LENGTH = 5
    private const val START_PADDING_CHAR = '0'

    /**
     * For example, municipalityId 1100 gives "01100" and 13101 stays "13101"; padStart never
     * truncates, so ids with more than five digits pass through unchanged.
     */
    internal fun convert(item: MunicipalityListItemResponse) = NautilusMunicipalityCode(
        item.municipalityId,
        item.municipalityId.toString().padStart(
            length = LENGTH,
            padChar = START_PADDING_CHAR
        ),
        item.municipalityName
    )

    /**
     * プロセス中にThrowableが発生した時のエラーハンドリング処理です。
     * - HTTPステータスコードが不正 かつ サーバから返却されたBody=GeoUtilApiCommonErrorResponse形式
     *     - [onApiProcessFailure]が実行される
     * - 上記以外のException
     *     - [onFailure]が実行される
     * - 予期しないエラー
     *     - [onFailure]が実行される
     *
     * @param e 発生したエラー
     * @param onApiProcessFailure エラーハンドル時に実行される
     * @param onFailure 上記以外のエラーの時に実行される
     */
    internal fun parseError(
        e: Throwable,
        onApiProcessFailure: (GeoUtilApiError) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        when (e) {
            is MaBaasApiInvalidStatusCodeException -> {
                // Only a status-code error whose body parsed as the common error response becomes
                // an API process failure.
                when (val errorResponse = e.errorResponse) {
                    is GeoUtilApiCommonErrorResponse -> {
                        onApiProcessFailure(
                            GeoUtilApiError(
                                date = NautilusZonedDateTime(errorResponse.date),
                                errorMessage = errorResponse.errorMessage,
                                errorCode = errorResponse.errorCode,
                                pId = errorResponse.pId
                            )
                        )
                    }
                    else -> {
                        // A bad status with any other body type is passed to onFailure as the
                        // original exception.
                        onFailure(e)
                    }
                }
            }
            is Exception -> onFailure(e)
            else -> onFailure(Exception("Unexpected!!"))
        }
    }
}
