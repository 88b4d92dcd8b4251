/*
 * Provides a lottery feature module that registers with the core app, builds one API client during
 * initialization and offers four remote operations: listing lotteries, counting them, checking a
 * lottery's interval and applying to a lottery. Each public method starts a coroutine on the IO
 * dispatcher, awaits the matching internal suspend function and hands the result to a listener.
 * Each internal function builds a request from the app info and identity values, calls the API
 * client and maps the response to a model. Failures bypass the listener's onSuccess and go through
 * a per-listener exception handler to parseError. initialize must finish before any operation,
 * because every operation reads apiClient.
 */
package com.seldedex.ma2.lottery

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.identify.NautilusIdentifyModule
import com.seldedex.ma2.lottery.api.CheckIntervalRequest
import com.seldedex.ma2.lottery.api.ExecuteLotteryRequest
import com.seldedex.ma2.lottery.api.GetLotteryCountRequest
import com.seldedex.ma2.lottery.api.GetLotteryListRequest
import com.seldedex.ma2.lottery.api.LotteryApiClient
import com.seldedex.ma2.lottery.api.LotteryApiClientImpl
import com.seldedex.ma2.lottery.api.LotteryApiCommonErrorResponse
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The object delegates NautilusCore to NautilusApp and NautilusIdentifyModule to NautilusIdentify,
 * so it shares their state instead of keeping copies of its own.
 */
object NautilusLottery : NautilusModule, NautilusCore by NautilusApp, NautilusIdentifyModule by NautilusIdentify {

    /**
     * Callbacks run on an IO dispatcher thread, not the main thread. An exception thrown by
     * onSuccess itself is also caught by the launch's handler and reported through onFailure or
     * onApiProcessFailure.
     */
    interface BaseCouponResponseListener<T> {
        fun onSuccess(result: T)
        fun onFailure(exception: Exception)
        fun onApiProcessFailure(error: LotteryApiError)
    }

    interface LotteryListResponseListener : BaseCouponResponseListener<List<Lottery>>

    interface ListCountResponseListener : BaseCouponResponseListener<Int>

    interface IntervalCheckResponseListener : BaseCouponResponseListener<LotteryIntervalCheckResult>

    interface LotteryApplyResponseListener : BaseCouponResponseListener<LotteryResult>

    /**
     * Sent as flgIgnoreEndingLottery only when ignoreMissed is true; false and null both leave the
     * flag null.
     */
    private const val IGNORE_MISSED_VALUE = 1

    private const val PATTERN_ISO_8601_JSR310 = "yyyy-MM-dd'T'HH:mm:ssXXX"

    /**
     * Read without the lock as a fast path, but set to true only inside initializeMutex after
     * apiClient has been assigned.
     */
    private val initialized = AtomicBoolean(false)

    private val initializeMutex = Mutex()

    override val isInitialized: AtomicBoolean
        get() = initialized

    override val nautilusConfig: NautilusAppConfig
        get() = nautilusApp.nautilusConfig

    private val nautilusApp: NautilusApp
        get() = NautilusApp

    override val configFileName: String? = null

    override fun onResume() {}  // donothing

    override fun onPause() {}  // donothing

    /**
     * The module does no per-Activity work, so all of these lifecycle callbacks are empty.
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
     * The launched job inherits the caller's context, including its Job, and join suspends the
     * caller until execInitialize has finished on the IO dispatcher.
     */
    override suspend fun initialize() {
        CoroutineScope(currentCoroutineContext() + Dispatchers.IO).launch {
            execInitialize()
        }.join()
    }

    /**
     * Precondition: NautilusApp must already be initialized, otherwise this throws
     * IllegalStateException before anything is registered or built.
     */
    internal suspend fun execInitialize() {
        if (!nautilusApp.initialized) {
            throw IllegalStateException("${NautilusLottery::class.java.simpleName}:NautilusApp is not initialized in this process. call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate().}")
        }

        // This runs before the already-initialized check, so every call adds the module again,
        // including repeated calls.
        nautilusApp.modules.add(this)

        if (initialized.get()) {
            if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                Timber.w("initialize abort:already initialized")
            }
            return
        }
        // Double-checked locking: two callers can both pass the first check, so the flag is tested
        // again under the mutex and only one of them builds the client.
        initializeMutex.withLock {
            if (initialized.get()) {
                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                    Timber.w("initialize abort:already initialized(withLock)")
                }
                return
            }

            NetworkUtil.logLevel = nautilusLogLevel

            apiClient = LotteryApiClientImpl(
                    nautilusApiKey,
                    nautilusConfig.environment,
                    nautilusAppInfo,
                    NetworkUtil.okHttpClient())
            // Set last, so a caller that sees true on the fast path also finds apiClient assigned.
            initialized.set(true)
        }
    }

    /**
     * Sorts a failure into one of three outcomes. An invalid-status exception whose body is a
     * LotteryApiCommonErrorResponse becomes a LotteryApiError. Any other Exception, including an
     * invalid-status one with a different body type, goes to onFailure unchanged. A Throwable that
     * is not an Exception, such as an Error, is replaced by a generic Exception.
     */
    internal fun Throwable.parseError(
            onApiProcessFailure: (error: LotteryApiError) -> Unit,
            onFailure: (e: Exception) -> Unit
    ) {
        when {
            this is MaBaasApiInvalidStatusCodeException && errorResponse is LotteryApiCommonErrorResponse -> {
                // The is-check above does not smart-cast this property, so an explicit cast is
                // needed.
                val errorResponse = errorResponse as LotteryApiCommonErrorResponse
                onApiProcessFailure(LotteryApiError(
                        date = NautilusZonedDateTime(errorResponse.date),
                        errorMessage = errorResponse.errorMessage,
                        errorCode = errorResponse.errorCode,
                        pId = errorResponse.pId
                ))
            }
            this is Exception -> {
                onFailure(this)
            }
            else -> onFailure(Exception("Unexpected!!"))
        }
    }

    /**
     * withContext waits for its child async to finish, so the returned Deferred is already
     * complete. A request failure is thrown by withContext itself, not when the caller awaits.
     */
    internal suspend fun getLotteryListAsync(
            lotteryId: Int? = null,
            ignoreMissed: Boolean? = null
    ): Deferred<List<Lottery>> =
            withContext(Dispatchers.IO) {
                async {
                    val response = apiClient.getLotteryList(GetLotteryListRequest(
                            appVersion = nautilusAppInfo.appVersion,
                            appLocale = nautilusAppInfo.appLocale,
                            osVersion = nautilusAppInfo.osVersion,
                            shopAccountAppId = shopAccountAppId,
                            cId = cId,
                            pId = pId,
                            lotteryId = lotteryId,
                            flgIgnoreEndingLottery = if (ignoreMissed == true) IGNORE_MISSED_VALUE else null
                    ))
                    // A null items field yields an empty list. Each item is converted separately,
                    // and any failure drops only that item. For example, with three items where
                    // one has an unrecognized lotteryType, the result has two lotteries.
                    response.items?.let {
                        // Items that cannot be converted are skipped
                        it.mapNotNull { item ->
                            runCatching {
                                Lottery(
                                        lotteryId = item.lotteryId,
                                        lotteryTitle = item.lotteryTitle,
                                        alias = item.alias,
                                        imagePath = item.imagePath?.let { url -> Uri.parse(url) },
                                        imageAspectRatio = item.imageAspectRatio,
                                        publishStartDatetime = NautilusZonedDateTime(item.publishStartDatetime),
                                        publishEndDatetime = item.publishEndDatetime?.let { datetime -> NautilusZonedDateTime(datetime) },
                                        lotteryType = LotteryType.fromTypeValue(item.lotteryType)
                                                ?: throw Exception(),
                                        isRepeat = item.flgRepeat,
                                        isCompleted = item.flgLotteryCompleted
                                )
                            }.getOrNull()
                        }
                    } ?: emptyList()
                }
            }

    @JvmStatic
    fun getLotteryList(
            lotteryId: Int? = null,
            ignoreMissed: Boolean? = null,
            responseListener: LotteryListResponseListener
    ) {
        // Each call gets a fresh root Job that is not tied to any lifecycle, so the request keeps
        // running even if the caller goes away. The handler applies because it is attached to this
        // root coroutine.
        CoroutineScope(Job() + Dispatchers.IO).launch(responseListener.createCoroutineExceptionHandler()) {
            responseListener.onSuccess(getLotteryListAsync(lotteryId, ignoreMissed).await())
        }
    }

    internal suspend fun getLotteryCountAsync(
            checkDateTime: NautilusZonedDateTime? = null,
            ignoreMissed: Boolean? = null
    ): Deferred<Int> =
            withContext(Dispatchers.IO) {
                // When checkDateTime is null, no date is sent. Otherwise it is passed in its
                // dateTimeString form.
                async {
                    val response = apiClient.getLotteryCount(GetLotteryCountRequest(
                            appVersion = nautilusAppInfo.appVersion,
                            appLocale = nautilusAppInfo.appLocale,
                            osVersion = nautilusAppInfo.osVersion,
                            shopAccountAppId = shopAccountAppId,
                            cId = cId,
                            pId = pId,
                            stringCheckDatetime = checkDateTime?.dateTimeString,
                            flgIgnoreEndingLottery = if (ignoreMissed == true) IGNORE_MISSED_VALUE else null
                    ))
                    // The server's count is returned as is, with no mapping.
                    response.count
                }
            }

    @JvmStatic
    fun getLotteryCount(
            checkDateTime: NautilusZonedDateTime? = null,
            ignoreMissed: Boolean? = null,
            responseListener: ListCountResponseListener
    ) {
        // Same launch pattern as getLotteryList: a fresh Job and the IO dispatcher, with failures
        // routed to the listener through the handler.
        CoroutineScope(Job() + Dispatchers.IO).launch(responseListener.createCoroutineExceptionHandler()) {
            responseListener.onSuccess(getLotteryCountAsync(checkDateTime, ignoreMissed).await())
        }
    }

    internal suspend fun checkLotteryIntervalAsync(lotteryId: Int): Deferred<LotteryIntervalCheckResult> =
            withContext(Dispatchers.IO) {
                async {
                    val response = apiClient.checkInterval(CheckIntervalRequest(
                            appVersion = nautilusAppInfo.appVersion,
                            appLocale = nautilusAppInfo.appLocale,
                            osVersion = nautilusAppInfo.osVersion,
                            shopAccountAppId = shopAccountAppId,
                            cId = cId,
                            pId = pId,
                            lotteryId = lotteryId
                    ))
                    // prize is null when the response has no prizeData; otherwise it is built by
                    // convert.
                    LotteryIntervalCheckResult(
                            checkResult = response.checkResult,
                            rank = response.rank,
                            prize = response.prizeData?.let { convert(it) }
                    )
                }
            }

    @JvmStatic
    fun checkLotteryInterval(
            lotteryId: Int,
            responseListener: IntervalCheckResponseListener
    ) {
        CoroutineScope(Job() + Dispatchers.IO).launch(responseListener.createCoroutineExceptionHandler()) {
            // Uses the same launch and error routing as the other public operations.
            responseListener.onSuccess(checkLotteryIntervalAsync(lotteryId).await())
        }
    }

    internal suspend fun applyLotteryAsync(lotteryId: Int): Deferred<LotteryResult> =
            withContext(Dispatchers.IO) {
                async {
                    val response = apiClient.executeLottery(ExecuteLotteryRequest(
                            appVersion = nautilusAppInfo.appVersion,
                            appLocale = nautilusAppInfo.appLocale,
                            osVersion = nautilusAppInfo.osVersion,
                            shopAccountAppId = shopAccountAppId,
                            cId = cId,
                            pId = pId,
                            lotteryId = lotteryId
                    ))
                    // Only rank and prize are kept from the execution response.
                    LotteryResult(
                            rank = response.rank,
                            prize = response.prizeData?.let { convert(it) }
                    )
                }
            }

    @JvmStatic
    fun applyLottery(
            lotteryId: Int,
            responseListener: LotteryApplyResponseListener
    ) {
        CoroutineScope(Job() + Dispatchers.IO).launch(responseListener.createCoroutineExceptionHandler()) {
            // Uses the same launch and error routing as the other public operations.
            responseListener.onSuccess(applyLotteryAsync(lotteryId).await())
        }
    }

    /**
     * This builds a CoroutineExceptionHandler keyed by CoroutineExceptionHandler.Key. It forwards
     * each uncaught failure to this listener's onApiProcessFailure or onFailure, as chosen by
     * parseError.
     */
    private fun <T> BaseCouponResponseListener<T>.createCoroutineExceptionHandler() =
            object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    exception.parseError(
                            onApiProcessFailure = this@createCoroutineExceptionHandler::onApiProcessFailure,
                            onFailure = this@createCoroutineExceptionHandler::onFailure
                    )
                }
            }

    /**
     * Assigned once, in execInitialize. Reading it before initialization throws
     * UninitializedPropertyAccessException, which in the public methods reaches onFailure.
     */
    internal lateinit var apiClient: LotteryApiClient
}
