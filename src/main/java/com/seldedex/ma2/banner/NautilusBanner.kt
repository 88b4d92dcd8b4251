/*
 * Acts as the banner module singleton: most context, configuration, key, device and location
 * values are read through from NautilusApp, and pId and cId come from NautilusIdentify.
 * execInitialize requires NautilusApp to be initialized first, then builds apiClient and config
 * exactly once under a mutex, so those lateinit fields must not be read before it completes.
 * Internal suspend functions move work to the IO dispatcher for data or to Main for views. The
 * @JvmStatic functions launch on a new IO scope and report through a listener, with thrown errors
 * sent to an exception handler built from that listener.
 */
package com.seldedex.ma2.banner

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Bundle

import com.seldedex.ma2.banner.api.AppTrans
import com.seldedex.ma2.banner.api.BannerActionLog
import com.seldedex.ma2.banner.api.BannerApiClient
import com.seldedex.ma2.banner.api.BannerApiClientImpl
import com.seldedex.ma2.banner.api.BannerApiCommonBannerNormalResponse
import com.seldedex.ma2.banner.api.BannerApiCommonErrorResponse
import com.seldedex.ma2.banner.api.Category
import com.seldedex.ma2.banner.api.LinkType
import com.seldedex.ma2.banner.api.WebParam
import com.seldedex.ma2.banner.config.NautilusBannerConfig
import com.seldedex.ma2.banner.view.NautilusBannerCarouselView
import com.seldedex.ma2.banner.view.NautilusBannerListView
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusDeviceInfo
import com.seldedex.ma2.core.NautilusEventSender
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.core.NautilusLatestLocationFeeder
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.identify.NautilusIdentifyModule
import com.seldedex.ma2.tools.cryptography.CoreCryptographyUtil
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkUtil

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.ReplaceWith
import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

/**
 * バナーシステムモジュール
 *
 */
object NautilusBanner : NautilusModule, NautilusCore, NautilusIdentifyModule, NautilusEventSender,
    NautilusLatestLocationFeeder {

    /**
     * 初期化済みのフラグ
     */
    private val initialized = AtomicBoolean(false)

    /**
     * Returns the same AtomicBoolean instance held privately, so readers see the flag flip made by
     * execInitialize without copying.
     */
    override val isInitialized: AtomicBoolean
        get() = this.initialized

    /**
     * NautilusAppへの依存性
     */
    private val appDelegate = NautilusApp
    /**
     * Source of the pId and cId getters below; no other member reads it.
     */
    private val identifyDelegate = NautilusIdentify
    /**
     * Reading this before execInitialize assigns it throws UninitializedPropertyAccessException.
     */
    internal lateinit var config: NautilusBannerConfig

    /**
     * Serializes the body of execInitialize so two concurrent callers cannot both build apiClient
     * and config.
     */
    private val initializeMutex = Mutex()

    override val configFileName: String
        get() = "moduleapps-banner.json"

    override val nautilusConfig: NautilusAppConfig
        get() = appDelegate.nautilusConfig

    override val applicationContext: Context
        get() = appDelegate.applicationContext

    /**
     * Both accessors forward to NautilusApp, so setting the listener here replaces the one
     * NautilusApp holds rather than keeping a banner-only copy.
     */
    override var nautilusGlobalEventListener: NautilusGlobalEventListener?
        get() = appDelegate.nautilusGlobalEventListener
        set(value) {
            appDelegate.nautilusGlobalEventListener = value
        }

    override val nautilusAppInfo: NautilusAppInfo
        get() = appDelegate.nautilusAppInfo

    override val nautilusDeviceInfo: NautilusDeviceInfo
        get() = appDelegate.nautilusDeviceInfo

    override val latestLocation: Location?
        get() = appDelegate.latestLocation

    override val cryptographyUtil: CoreCryptographyUtil
        get() = appDelegate.cryptographyUtil

    /**
     * Long-lived IO scope used only by sendNautilusEvent; nothing in this object cancels it, so
     * launched sends outlive their callers.
     */
    private val sendEventScope = CoroutineScope(Job() + Dispatchers.IO)

    override val nautilusApiKey: String
        get() = appDelegate.nautilusApiKey
    override val nautilusLogLevel: LogLevel
        get() = appDelegate.nautilusLogLevel
    override val pId: String
        get() = identifyDelegate.pId
    override val cId: String
        get() = identifyDelegate.cId

    override val shopAccountAppId: Int
        get() = appDelegate.shopAccountAppId

    /**
     * APIクライアント
     */
    internal lateinit var apiClient: BannerApiClient

    // ライフサイクルイベントを受け取る
    override fun onResume() {}

    /**
     * Lifecycle callbacks are empty; the module does nothing on any activity or app transition.
     */
    override fun onPause() {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    //Waiting time when retry (unit millisecond)
    internal val waitingForRetry: Long by lazy {
        // Resolved once on first access from a resource integer and widened to Long, so the first
        // access needs NautilusApp's applicationContext to be available.
        applicationContext.resources.getInteger(R.integer.banner_api_timer_waiting_mils).toLong()
    }

    /**
     * Three exclusive outcomes: a result, an API error body that parseError could decode, or any
     * other exception.
     */
    interface BaseBannerResponseListener<T> {
        fun onSuccess(result: T)
        fun onApiProcessFailure(error: BannerApiError)
        fun onFailure(exception: Exception)
    }

    interface CategoryListResponseListener : BaseBannerResponseListener<List<BannerCategory>>

    interface BannerListResponseListener : BaseBannerResponseListener<List<Banner>>

    /**
     * Uses Unit because sending logs yields no data; onSuccess(Unit) only signals completion.
     */
    interface SendBannerLogResponseListener : BaseBannerResponseListener<Unit>

    /**
     * 利用開始
     *
     */
    internal suspend fun execInitialize() {
        /**
         * Throws IllegalStateException with this message before anything is registered if
         * NautilusApp has not been initialized.
         */
        check(NautilusApp.initialized) {
            NautilusBanner::class.java.simpleName + ":NautilusApp is not initialized in this process. call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate().}"
        }
        /**
         * Runs ahead of the initialized check, so it happens on every call, including calls that
         * return early below.
         */
        NautilusApp.modules.add(this)
        /**
         * Lock-free fast path; the flag is checked again under the mutex because another caller
         * may finish initializing while this one waits.
         */
        if (this.initialized.get()) {
            if(LogLevel.Warn.canLogging(Plank.logLevel)) Timber.w("initialize abort:already initialized")
            return
        }
        this.initializeMutex.withLock {
            if (this.initialized.get()) {
                if(LogLevel.Warn.canLogging(Plank.logLevel)) Timber.w("initialize abort:already initialized(withLock)")
                return
            }
            // The log level is applied before NetworkUtil.okHttpClient() is called for the API
            // client below.
            NetworkUtil.setLogLevel(this.nautilusLogLevel)
            this.apiClient = BannerApiClientImpl(
                apiKey = this.nautilusApiKey,
                environment = this.nautilusConfig.environment,
                appInfo = this.nautilusAppInfo,
                client = NetworkUtil.okHttpClient()
            )
            this.config = NautilusBannerConfig(NautilusConfig)
            NautilusApp.senderList.add(this)

            // Set last and inside the lock, so any caller that sees true finds apiClient and
            // config already assigned.
            this.initialized.set(true)
        }
    }

    override suspend fun initialize() {

        if (LogLevel.Debug.canLogging(Plank.logLevel)) Timber.d("#31007 initialize start")

        // The new scope includes the caller's Job, so the launched coroutine is its child and a
        // failure propagates to the caller; join suspends until initializeJob finishes.
        CoroutineScope(coroutineContext + Dispatchers.IO).launch {
            initializeJob()
        }.join()

        if (LogLevel.Debug.canLogging(Plank.logLevel)) Timber.d("#31007 initialize end")
    }

    override fun sendNautilusEvent(eventType: String, eventProperties: Map<String, Any>?) {
        // Fire-and-forget on sendEventScope; only eventType is passed on, and eventProperties is
        // ignored.
        sendEventScope.launch {
            sendNautilusEventBody(eventType)
        }
    }

    /**
     * Builds a flow around getBannerCategoryListBody, restarts it as categoryListRetry decides,
     * and lets CategoryListCollector add items to list, which is returned only after collection
     * ends.
     */
    internal suspend fun getCategoryList(): List<BannerCategory> =  withContext(Dispatchers.IO) {
        val list = mutableListOf<BannerCategory>()
        flow { getBannerCategoryListBody(this@NautilusBanner) }
            .retryWhen(categoryListRetry())
            .collect(CategoryListCollector(list))
        list
    }

    /**
     * A null categoryId is passed through unchanged.
     */
    internal suspend fun getBannerList(categoryId: Int?): List<Banner> =
        withContext(Dispatchers.IO) { getBannerListBody(categoryId) }

    internal suspend fun logActionBanner(
        bannerId: Int,
        actionType: BannerActionType,
        actionDatetime: String = DatetimeProvider.now()
    ) {
        withContext(Dispatchers.IO) {
            logActionBannerBody(bannerId = bannerId, actionDatetime = actionDatetime, actionType = actionType)
        }
    }

    internal suspend fun logActionBanner(
        bannerActionLogList: List<BannerActionLog>
    ) {
        withContext(Dispatchers.IO) { logActionBannerListBody(bannerActionLogList) }
    }

    @Deprecated(
        "NautilusBannerViewActionListener 未設定時にブラウザ起動ができないため",
        ReplaceWith("NautilusBanner.getBannerCarouselView(requireContext())")
    )
    /**
     * Falls back to the application context; the deprecation message says a browser cannot be
     * launched this way when NautilusBannerViewActionListener is not set.
     */
    suspend fun getBannerCarouselView(): NautilusBannerCarouselView =
        getBannerCarouselView(applicationContext)

    /**
     * Switches to Main because the view is built inside getBannerCarouselViewBody and Android
     * views are created on the main thread.
     */
    suspend fun getBannerCarouselView(context: Context): NautilusBannerCarouselView =
        withContext(Dispatchers.Main) { getBannerCarouselViewBody(context) }

    @Deprecated(
        "NautilusBannerViewActionListener 未設定時にブラウザ起動ができないため",
        ReplaceWith("NautilusBanner.getBannerListView(requireContext())")
    )
    suspend fun getBannerListView(): NautilusBannerListView = getBannerListView(applicationContext)

    suspend fun getBannerListView(context: Context): NautilusBannerListView =
        withContext(Dispatchers.Main) { getBannerListViewBody(context) }

    @JvmStatic
    fun getBannerList(categoryId: Int, responseListener: BannerListResponseListener) {
        // Each call makes a fresh, untracked scope, so the caller cannot cancel the request;
        // onSuccess runs on an IO thread, and anything thrown goes to the listener-based handler.
        CoroutineScope(Job() + Dispatchers.IO).launch(createCoroutineExceptionHandler(responseListener)) {
            deferredGetBannerList(categoryId).let {
                responseListener.onSuccess(it.await())
            }
        }
    }

    @JvmStatic
    fun getBannerCategoryList(responseListener: CategoryListResponseListener) {
        CoroutineScope(Job() + Dispatchers.IO).launch(createCoroutineExceptionHandler(responseListener)) {
            deferredGetBannerCategoryList().let {
                responseListener.onSuccess(it.await())
            }
        }
    }

    @JvmStatic
    fun sendBannerLog(bannerLogList: List<BannerLog>, responseListener: SendBannerLogResponseListener) {
        // Unlike the two calls above, no Job is passed; CoroutineScope adds one itself. onSuccess
        // fires only after await returns without throwing.
        CoroutineScope(Dispatchers.IO).launch(createCoroutineExceptionHandler(responseListener)) {
            deferredSendBannerLog(bannerLogList).let {
                it.await()
            }
            responseListener.onSuccess(Unit)
        }
    }

    /**
     * Calls exactly one callback: onApiProcessFailure when the exception carries a
     * BannerApiCommonErrorResponse, otherwise onFailure.
     */
    internal fun Throwable.parseError(
        onApiProcessFailure: (BannerApiError) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        if (this is MaBaasApiInvalidStatusCodeException) {
            (this.errorResponse)?.let { errorResponse ->
                if (errorResponse is BannerApiCommonErrorResponse) {
                    // Fields are copied from the error body; the date string is parsed through
                    // NautilusZonedDateTime.
                    onApiProcessFailure(
                        BannerApiError(
                            date = NautilusZonedDateTime(errorResponse.date),
                            errorMessage = errorResponse.errorMessage,
                            errorCode = errorResponse.errorCode,
                            pId = errorResponse.pId
                        )
                    )
                    return
                }
            }
        }

        // Reached when there is no errorResponse or it is another type, as well as for every
        // non-API exception.
        if (this is Exception) {
            onFailure(this)
            return
        }

        // Throwables that are not Exceptions, such as an Error, reach onFailure as a new generic
        // Exception, and the original is not attached.
        onFailure(Exception("Unexpected!!"))
    }

    /**
     * These internal functions expose the private extension converters to the rest of the module.
     */
    internal fun convert(response: BannerApiCommonBannerNormalResponse) = response.convert()

    internal fun convert(category: Category) = category.convert()

    /**
     * A null linkType, webParam or appTrans becomes a null field; a non-null linkType is mapped
     * through LinkType.fromTypeValue.
     */
    private fun BannerApiCommonBannerNormalResponse.convert() = Banner(
        bannerId = this.bannerId,
        bannerManageTitle = this.bannerManageTitle,
        publishStartDateTime = NautilusZonedDateTime(this.publishStartDatetime),
        publishEndDateTime = NautilusZonedDateTime(this.publishEndDatetime),
        imagePath = this.imagePath,
        categoryId = this.categoryId,
        sortNo = this.sortNo,
        linkType = this.linkType?.let { LinkType.fromTypeValue(it) },
        webLink = this.webParam?.convert(),
        appLink = this.appTrans?.convert(),
        cohort = this.cohort,
        bannerAlias = this.alias,
        gaTag = this.gaTag
    )

    /**
     * The API's flgUseCid flag becomes isUseCid.
     */
    private fun WebParam.convert() = BannerWebLink(
        linkUrl = this.linkUrl,
        appBrowserTitle = this.appBrowserTitle,
        isUseCid = this.flgUseCid
    )

    private fun AppTrans.convert() = BannerAppLink(
        transParam = this.transParam
    )

    private fun Category.convert() = BannerCategory(
        hierarchy = this.hierarchy,
        parentCategoryId = this.parentCategoryId,
        categoryId = this.categoryId,
        categoryName = this.categoryName,
        sortNo = this.sortNo,
        alias = this.alias
    )

    /**
     * Each call wraps the given listener in a new BannerExceptionHandler, so failures of that
     * launch reach only that listener.
     */
    private fun <T> createCoroutineExceptionHandler(responseListener: BaseBannerResponseListener<T>): CoroutineExceptionHandler =
        BannerExceptionHandler(responseListener)

    private const val UNCLASSIFIED_BANNER_CATEGORY_ID = 0
}
