/*
 * Serves as the coupon module's entry point, forwarding context, API key, config and the pId and
 * cId identity to NautilusApp and NautilusIdentify, and exposing coupon lists, counts, details,
 * use, favorites, view logs and prize publishing. Most requests carry app version, locale, OS
 * version, shop account app id, cId and pId, go through apiClient, and have their items mapped to
 * Coupon, CouponForView, category or prize models. Suspend variants run on Dispatchers.IO, and
 * @JvmStatic variants launch on the main dispatcher and answer through listeners. A used coupon's
 * validity end is computed from config and server time and watched by per-coupon timers.
 */
package com.seldedex.ma2.coupon

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.content.view.CategoryForView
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
import com.seldedex.ma2.core.datetime.NautilusDateTimeParseException
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.coupon.api.Category
import com.seldedex.ma2.coupon.api.CategoryListRequest
import com.seldedex.ma2.coupon.api.CommonCouponCountRequest
import com.seldedex.ma2.coupon.api.CommonCouponListItem
import com.seldedex.ma2.coupon.api.CommonCouponListRequest
import com.seldedex.ma2.coupon.api.CouponApiClient
import com.seldedex.ma2.coupon.api.CouponApiClientImpl
import com.seldedex.ma2.coupon.api.CouponApiCommonCouponNormalResponse
import com.seldedex.ma2.coupon.api.CouponApiCommonErrorResponse
import com.seldedex.ma2.coupon.api.CouponDetailRequest
import com.seldedex.ma2.coupon.api.CouponForViewListRequest
import com.seldedex.ma2.coupon.api.CouponSort
import com.seldedex.ma2.coupon.api.CouponViewLog
import com.seldedex.ma2.coupon.api.FavoriteCouponListRequest
import com.seldedex.ma2.coupon.api.FavoriteShopCouponCountRequest
import com.seldedex.ma2.coupon.api.FavoriteShopCouponListRequest
import com.seldedex.ma2.coupon.api.PrivateCouponCountRequest
import com.seldedex.ma2.coupon.api.PrivateCouponListRequest
import com.seldedex.ma2.coupon.api.PrizeCouponCountRequest
import com.seldedex.ma2.coupon.api.PrizeCouponListItem
import com.seldedex.ma2.coupon.api.PrizeCouponListRequest
import com.seldedex.ma2.coupon.api.PublishPrizeCouponRequest
import com.seldedex.ma2.coupon.api.SetCouponViewLogRequest
import com.seldedex.ma2.coupon.api.SetCouponViewLogResponse
import com.seldedex.ma2.coupon.api.SetFavoriteCouponRequest
import com.seldedex.ma2.coupon.api.SetFavoriteCouponResponse
import com.seldedex.ma2.coupon.api.SortKeyName
import com.seldedex.ma2.coupon.api.SortType
import com.seldedex.ma2.coupon.api.UseCouponOption
import com.seldedex.ma2.coupon.api.UseCouponRequest
import com.seldedex.ma2.coupon.api.UseCouponResponse
import com.seldedex.ma2.coupon.api.UseCouponTargetId
import com.seldedex.ma2.coupon.config.NautilusCouponConfig
import com.seldedex.ma2.coupon.config.UseLimitType
import com.seldedex.ma2.coupon.view.CouponBrowseType
import com.seldedex.ma2.coupon.view.CouponForView
import com.seldedex.ma2.coupon.view.CouponImageForView
import com.seldedex.ma2.coupon.view.CouponStateForView
import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.identify.NautilusIdentifyModule
import com.seldedex.ma2.server_time.NautilusServerTime
import com.seldedex.ma2.tools.cryptography.CoreCryptographyUtil
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkUtil

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * クーポンモジュールのエントリーポイント
 * クーポンモジュールAPIのすべての処理をここから開始する。
 */
object NautilusCoupon :
    NautilusModule,
    NautilusCore,
    NautilusIdentifyModule,
    NautilusEventSender,
    NautilusLatestLocationFeeder by NautilusApp {

    /**
     * Most overridden properties below read through this delegate on every access, so they report
     * NautilusApp's values at the moment of the call rather than a copy taken when this object was
     * created.
     */
    private val appDelegate = NautilusApp
    /**
     * pId and cId come from this delegate on each read, so every request built later in this
     * object carries the identifiers NautilusIdentify holds when that request is built.
     */
    private val identifyDelegate = NautilusIdentify

    /**
     * Read once, at the first retry, so that the object can be touched before NautilusApp is
     * initialized. It is passed to delay() between retries, so the value is in milliseconds.
     */
    private val waitingForRetry: Long by lazy {
        // The integer resource is looked up through applicationContext, which itself forwards to
        // NautilusApp; the lazy delegate stores the result, so later retries reuse it without
        // another resource lookup.
        applicationContext.resources.getInteger(R.integer.coupon_api_timer_waiting_mils).toLong()
    }

    /**
     * Becomes true only as the last step of execInitialize, under initializeMutex; it is read
     * without the lock for the fast early return and is also handed out through isInitialized.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)
    /**
     * Guards the second initialized check together with the setup, so two concurrent initialize
     * calls cannot both build an apiClient and both register this object as a sender.
     */
    private val initializeMutex = Mutex()
    /**
     * Built around its own Job rather than a caller's, so coroutines launched here are not
     * cancelled when the code that started them finishes or is cancelled.
     */
    private val sendEventScope = CoroutineScope(Job() + Dispatchers.IO)

    /**
     * Reads and writes pass straight through to NautilusApp, so assigning a listener here changes
     * the value NautilusApp holds rather than keeping a separate one for this module.
     */
    override var nautilusGlobalEventListener: NautilusGlobalEventListener?
        get() = appDelegate.nautilusGlobalEventListener
        set(value) {
            appDelegate.nautilusGlobalEventListener = value
        }

    /**
     * Supplies appVersion, appLocale and osVersion, which every request builder written out in
     * this object copies into its request.
     */
    override val nautilusAppInfo: NautilusAppInfo
        get() = appDelegate.nautilusAppInfo

    /**
     * Sent as shopAccountAppId in each request this object builds itself.
     */
    override val shopAccountAppId: Int
        get() = appDelegate.shopAccountAppId

    override val pId: String
        get() = identifyDelegate.pId

    override val cId: String
        get() = identifyDelegate.cId

    override val nautilusLogLevel: LogLevel
        get() = appDelegate.nautilusLogLevel

    /**
     * Used for the lazy resource read of waitingForRetry; it resolves to NautilusApp's context on
     * each access.
     */
    override val applicationContext: Context
        get() = appDelegate.applicationContext

    /**
     * Read once, when execInitialize hands it to CouponApiClientImpl; the client keeps the value
     * it received then.
     */
    override val nautilusApiKey: String
        get() = appDelegate.nautilusApiKey

    override val cryptographyUtil: CoreCryptographyUtil
        get() = appDelegate.cryptographyUtil

    /**
     * Unlike the neighbouring properties this one is not forwarded: it names the coupon module's
     * own configuration file.
     */
    override val configFileName: String
        get() = "moduleapps-coupon.json"

    override val nautilusDeviceInfo: NautilusDeviceInfo
        get() = appDelegate.nautilusDeviceInfo

    /**
     * Its environment value is read once in execInitialize to choose the API client's environment.
     */
    override val nautilusConfig: NautilusAppConfig
        get() = appDelegate.nautilusConfig

    /**
     * Activity lifecycle callbacks required by the implemented interfaces; this module takes no
     * action on any of them, so no coupon state here depends on activity state.
     */
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Likewise no-ops: pausing or resuming does not stop validity timers or pending requests
     * started by this object.
     */
    override fun onPause() {}
    override fun onResume() {}

    /**
     * Returns the same AtomicBoolean instance used internally, so a reader sees the set(true) made
     * at the end of execInitialize.
     */
    override val isInitialized: AtomicBoolean
        get() = initialized

    /**
     * Runs execInitialize on Dispatchers.IO in a child of the caller's job and suspends until it
     * ends; cancelling the caller cancels it, and a failure inside it, such as the NautilusApp
     * check, cancels the caller's coroutine instead of returning normally.
     */
    override suspend fun initialize() {
        CoroutineScope(coroutineContext + Dispatchers.IO).launch { execInitialize() }.join()
    }

    /**
     * [NautilusModule.initialize]の実体
     */
    internal suspend fun execInitialize() {
        // Fails with IllegalStateException before any state changes, so a premature call leaves
        // apiClient and config unassigned and the module unregistered.
        check(NautilusApp.initialized) { "${this::class.java.simpleName}:NautilusApp is not initialized in this process. call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate().}" }

        // This registration runs before both initialized checks, so it happens on every call,
        // including calls that then return early.
        NautilusApp.modules.add(this)
        // Fast path without the mutex; a second caller that loses the race here is caught by the
        // repeated check under the lock.
        if (initialized.get()) {
            if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                Timber.w("initialize abort:already initialized")
            }
            return
        }

        // ロックをとってもう一度チェック
        initializeMutex.withLock {
            // A caller that waited on the mutex while another finished setup sees true here and
            // returns instead of building a second client.
            if (initialized.get()) {
                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                    Timber.w("initialize abort:already initialized(withLock)")
                }
                return
            }

            // NetworkUtilの初期化
            NetworkUtil.setLogLevel(nautilusLogLevel)
            // Built after NetworkUtil's log level is set, from the API key, the configured
            // environment, the app info and NetworkUtil's OkHttp client; every apiClient call in
            // this object goes through this instance.
            apiClient = CouponApiClientImpl(
                nautilusApiKey,
                nautilusConfig.environment,
                nautilusAppInfo,
                NetworkUtil.okHttpClient()
            )

            // Holds defaultUseLimitType and the limit values that calculateUsedCouponValidEndDate
            // reads, so validity calculations throw UninitializedPropertyAccessException until
            // this line has run.
            config = NautilusCouponConfig(NautilusConfig)

            // Sender registration comes before the flag, and the flag is the last write, so a
            // fast-path reader that sees true also finds apiClient and config assigned.
            NautilusApp.senderList.add(this)
            initialized.set(true)
        }
    }

    /**
     * Returns at once; the launched coroutine runs on sendEventScope's IO dispatcher, detached
     * from the caller.
     */
    override fun sendNautilusEvent(eventType: String, eventProperties: Map<String, Any>?) {
        sendEventScope.launch {
        }
    }

    private fun <T> createCoroutineExceptionHandler(
        responseListener: BaseCouponResponseListener<T>
    ): CoroutineExceptionHandler {
        // Receives any exception that ends the launched coroutine, including failures of its child
        // launches, and passes it to parseError with the listener's two failure callbacks;
        // cancellation exceptions never reach a CoroutineExceptionHandler, so a cancelled call
        // notifies neither callback.
        return CoroutineExceptionHandler { _, throwable ->
            parseError(
                throwable,
                responseListener::onApiProcessFailure,
                responseListener::onFailure
            )
        }
    }

    //region [public] Interface定義

    interface BaseCouponResponseListener<T> {
        fun onSuccess(result: T)
        /**
         * Receives exceptions that are not API error responses, and also the generic Exception
         * that some operations create themselves for inputs they cannot send.
         */
        fun onFailure(exception: Exception)
        /**
         * Receives a CouponApiError built by parseError when the server answered with a status
         * error whose body is a CouponApiCommonErrorResponse.
         */
        fun onApiProcessFailure(error: CouponApiError)
    }

    /**
     * Shared by the common, private, favorite-shop, prize and favorite coupon list callbacks; each
     * delivers Coupon models built by convert, with unconvertible items dropped.
     */
    interface CouponListResponseListener : BaseCouponResponseListener<List<Coupon>>

    /**
     * Delivers the response's count field as-is for the common, private, favorite-shop and prize
     * count calls.
     */
    interface CouponCountResponseListener : BaseCouponResponseListener<Int>

    /**
     * Success carries no data; used by both the single and the multiple coupon use callbacks.
     */
    interface UseCouponResponseListener : BaseCouponResponseListener<Unit>

    /**
     * Used by updateFavorite, which reports success only after the favorite request and its
     * retries have completed.
     */
    interface UpdateFavoriteResponseListener : BaseCouponResponseListener<Unit>

    /**
     * Delivers categories mapped by convert(Category); an absent item list arrives as an empty
     * list.
     */
    interface CategoryListResponseListener : BaseCouponResponseListener<List<CouponCategory>>

    /**
     * Delivers one PrizeCoupon per item returned by the publish request.
     */
    interface PublishCouponResponseListener : BaseCouponResponseListener<List<PrizeCoupon>>

    /**
     * Used by sendCouponLog, which reports success after the view log request has completed.
     */
    interface SendCouponLogResponseListener : BaseCouponResponseListener<Unit>

    /**
     * クーポン使用状態監視をするためのインターフェース
     * 使用したクーポンの有効期間の終了時に onCouponInvalid(coupon: Coupon) で通知される。
     */
    interface NautilusCouponUseValidObserver {
        /**
         * 対応するクーポンの有効期間が終了したことを通知する。
         *
         * @param coupon 有効期間が終了したクーポン
         * @see [com.seldedex.ma2.coupon.NautilusCoupon.registerCouponUseValidObserver]
         * @see [com.seldedex.ma2.coupon.NautilusCoupon.unregisterCouponUseValidObserver]
         */
        fun onCouponInvalid(coupon: Coupon)
    }
    //endregion

    //region [internal] プロパティ
    internal lateinit var apiClient: CouponApiClient
    /**
     * apiClient and config are both assigned only inside execInitialize; any operation that
     * touches either before then throws UninitializedPropertyAccessException, which the callback
     * variants pass to onFailure through parseError.
     */
    internal lateinit var config: NautilusCouponConfig
    //endregion

    private const val USED_COUPON_VALID_DURATION_DELAY_SECOND = 1
    /**
     * Converts between seconds and milliseconds: a FIXED_PERIOD limit of 3600 seconds adds
     * 3,600,000 ms, and the one extra second of the validity timer becomes 1000 ms.
     */
    private const val MILLI_SECOND = 1000L

    /**
     * One observer per coupon id; this map's monitor is also the lock for useValidJobMap, so both
     * maps change together.
     */
    private val useValidObserverMap = mutableMapOf<Int, NautilusCouponUseValidObserver>()

    /**
     * Timer job per coupon id. Read and written only while holding the lock on useValidObserverMap.
     */
    private val useValidJobMap = mutableMapOf<Int, Job>()

    //region [public] クーポン取得処理
    /**
     * カテゴリ情報一覧取得
     */
    internal suspend fun getCategoryList(): List<CategoryForView> {
        // Runs on Dispatchers.IO and returns categories as CategoryForView; once retries are used
        // up, or for an error that is not retried, the exception leaves this function to the
        // caller.
        return withContext(Dispatchers.IO) {
            // Filled by collect; the flow emits only after a request succeeds, so the list ends up
            // with exactly one response's items.
            val outList = mutableListOf<CategoryForView>()
            // Wrapping the request in a flow lets retryWhen rerun the whole block, so each retry
            // builds a fresh request with the current identifiers.
            flow {
                emit(
                    apiClient.getCategoryList(
                        CategoryListRequest(
                            appVersion = nautilusAppInfo.appVersion,
                            appLocale = nautilusAppInfo.appLocale,
                            osVersion = nautilusAppInfo.osVersion,
                            shopAccountAppId = shopAccountAppId,
                            cId = cId,
                            pId = pId
                        )
                    ).items?.map {
                        // Each category field is copied unchanged; a null items list yields an
                        // empty list rather than an error.
                        CategoryForView(
                            categoryId = it.categoryId,
                            parentCategoryId = it.parentCategoryId,
                            hierarchy = it.hierarchy,
                            categoryName = it.categoryName,
                            sortNo = it.sortNo,
                            alias = it.alias
                        )
                    } ?: listOf()
                )
            }
                .retryWhen { cause, attempt: Long ->
                    if (cause is MaBaasApiInvalidStatusCodeException) {
                        // Only a MaBaasApiInvalidStatusCodeException whose body is a
                        // CouponApiCommonErrorResponse carrying one of the two 500-class codes is
                        // retried; every other failure is rethrown at once.
                        val errorResponse = cause.errorResponse
                        if (errorResponse is CouponApiCommonErrorResponse) {
                            when (errorResponse.errorCode) {
                                CouponApiConst.RESPONSE_500_SERVER_ERROR,
                                CouponApiConst.RESPONSE_500_DATABASE_ERROR -> {
                                    // attempt counts from 0 at the first failure, so with a limit
                                    // of 3 the failures at attempts 0, 1 and 2 are retried and the
                                    // fourth, attempt 3, is rethrown: at most four requests in
                                    // all.
                                    if (attempt < CouponApiConst.RETRY_DEFAULT) {
                                        if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                                            Timber.w("retryWhen getCategoryList retry $attempt")
                                        }
                                        // The pause comes before returning true, so each retry
                                        // waits waitingForRetry milliseconds; the first pause also
                                        // triggers the lazy resource read.
                                        delay(waitingForRetry)
                                        true
                                    } else {
                                        false
                                    }
                                }
                                else -> {
                                    false
                                }
                            }
                        } else {
                            false
                        }
                    } else {
                        false
                    }

                }
                .collect { outList.addAll(it) }

            // Returned as the result of withContext, so the caller resumes on its own dispatcher
            // with the list.
            outList
        }
    }

    @JvmStatic
    fun getCouponCategoryList(responseListener: CategoryListResponseListener) {
        // Launches in a new scope on the main dispatcher and calls apiClient directly, without the
        // retry that getCategoryList applies; items are mapped with convert(Category) and a null
        // list becomes empty.
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            responseListener.onSuccess(
                apiClient.getCategoryList(
                    CategoryListRequest(
                        appVersion = nautilusAppInfo.appVersion,
                        appLocale = nautilusAppInfo.appLocale,
                        osVersion = nautilusAppInfo.osVersion,
                        shopAccountAppId = shopAccountAppId,
                        cId = cId,
                        pId = pId
                    )
                ).items?.map { convert(it) } ?: emptyList()
            )
        }
    }

    /**
     * クーポン状態の判定を行う
     * 「使用有効期間」、「最大発行枚数」、「ユーザー使用上限」のチェックのみを行う。
     */
    private fun getCouponState(apiResponse: CouponApiCommonCouponNormalResponse): CouponStateForView {
        // Only these six fields feed the state decision; release and close datetimes and the
        // coupon type do not affect it.
        return CouponStateForView.decideCouponState(
            useStartDatetime = apiResponse.useStartDatetime,
            useEndDatetime = apiResponse.useEndDatetime,
            maxSheet = apiResponse.maxSheet,
            useLimit = apiResponse.useLimit,
            useDatetime = apiResponse.useDatetime,
            useCount = apiResponse.useCount
        )
    }

    /**
     * クーポン一覧取得(View用)
     */
    internal suspend fun getCouponForViewList(
        offset: Int? = null,
        limit: Int? = null,
        useCache: Boolean? = null,
        couponIdList: List<Int>? = null,
        categoryIdList: List<Int>? = null,
        sortKeys: List<CouponSortKey>? = null,
        checkDateTime: NautilusZonedDateTime? = null
    ): List<CouponForView> {
        // Same request fields as getCommonCouponList but sent through getCouponForViewList with
        // retry; first() takes the single emission, and items whose conversion throws
        // NumberFormatException are dropped by mapNotNull.
        return withContext(Dispatchers.IO) {
            flow {
                emit(
                    apiClient.getCouponForViewList(
                        CouponForViewListRequest(
                            appVersion = nautilusAppInfo.appVersion,
                            appLocale = nautilusAppInfo.appLocale,
                            osVersion = nautilusAppInfo.osVersion,
                            shopAccountAppId = shopAccountAppId,
                            cId = cId,
                            pId = pId,
                            sortKeys = sortKeys?.let { convert(it) },
                            offset = offset,
                            limit = limit,
                            useCache = useCache,
                            couponIdList = couponIdList,
                            categoryIdList = categoryIdList,
                            checkDatetime = checkDateTime?.dateTimeString
                        )
                    ).items?.mapNotNull { convertForView(it) } ?: listOf()
                )
            }
                .retryWhen { cause: Throwable, attempt: Long ->
                    if (cause is MaBaasApiInvalidStatusCodeException) {
                        // Same retry rule as getCategoryList: only the two 500-class codes in a
                        // common error body are retried, each after a pause of waitingForRetry.
                        val errorResponse = cause.errorResponse
                        if (errorResponse is CouponApiCommonErrorResponse) {
                            when (errorResponse.errorCode) {
                                CouponApiConst.RESPONSE_500_SERVER_ERROR, CouponApiConst.RESPONSE_500_DATABASE_ERROR -> {
                                    // Because attempt starts at 0, RETRY_DEFAULT is the number of
                                    // retries, not the number of requests.
                                    if (attempt < CouponApiConst.RETRY_DEFAULT) {
                                        if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                                            Timber.w("retryWhen getCouponForViewList retry $attempt")
                                        }
                                        delay(waitingForRetry)
                                        true
                                    } else {
                                        false
                                    }
                                }
                                else -> {
                                    false
                                }
                            }
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }
                .first()
        }
    }

    /**
     * クーポン一覧取得
     */
    internal suspend fun getCommonCouponList(
        offset: Int? = null,
        limit: Int? = null,
        useCache: Boolean? = null,
        couponIdList: List<Int>? = null,
        categoryIdList: List<Int>? = null,
        sortKeys: List<CouponSortKey>? = null,
        checkDateTime: NautilusZonedDateTime? = null
    ): List<CommonCouponListItem> {
        // No retry on this path, so any failure leaves at once; checkDateTime is sent as its
        // dateTimeString, sortKeys are translated by convert(List<CouponSortKey>), and a null
        // items list becomes empty.
        return withContext(Dispatchers.IO) {
            apiClient.getCommonCouponList(
                CommonCouponListRequest(
                    appVersion = nautilusAppInfo.appVersion,
                    appLocale = nautilusAppInfo.appLocale,
                    osVersion = nautilusAppInfo.osVersion,
                    shopAccountAppId = shopAccountAppId,
                    cId = cId,
                    pId = pId,
                    couponIdList = couponIdList,
                    checkDatetime = checkDateTime?.dateTimeString,
                    categoryIdList = categoryIdList,
                    limit = limit,
                    offset = offset,
                    useCache = useCache,
                    sortKeys = sortKeys?.let { convert(it) }
                )
            ).items ?: listOf()
        }
    }

    /**
     * クーポン一覧 ForView取得
     */
    internal suspend fun getCommonCouponForViewList(
        offset: Int? = null,
        limit: Int? = null,
        useCache: Boolean? = null,
        couponIdList: List<Int>? = null,
        categoryIdList: List<Int>? = null,
        sortKeys: List<CouponSortKey>? = null,
        checkDateTime: NautilusZonedDateTime? = null
    ): List<CouponForView> {
        // Each item is cast to CouponApiCommonCouponNormalResponse before convertForView; an item
        // of another CommonCouponListItem type would throw ClassCastException, which nothing here
        // catches.
        return getCommonCouponList(
            offset,
            limit,
            useCache,
            couponIdList,
            categoryIdList,
            sortKeys,
            checkDateTime
        )
            .mapNotNull { convertForView(it as CouponApiCommonCouponNormalResponse) }
    }

    @JvmStatic
    fun getCommonCouponList(
        offset: Int?,
        limit: Int?,
        useCache: Boolean?,
        couponIdList: List<Int>?,
        categoryIdList: List<Int>?,
        sortKeys: List<CouponSortKey>?,
        checkDateTime: NautilusZonedDateTime?,
        responseListener: CouponListResponseListener
    ) {
        // Calls the suspend getCommonCouponList, which moves to Dispatchers.IO, then maps to
        // Coupon back on the main dispatcher; onSuccess receives only the items that convert
        // without NumberFormatException.
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            responseListener.onSuccess(
                getCommonCouponList(
                    offset,
                    limit,
                    useCache,
                    couponIdList,
                    categoryIdList,
                    sortKeys,
                    checkDateTime
                )
                    .mapNotNull { convert(it as CouponApiCommonCouponNormalResponse) }
            )
        }
    }

    /**
     * クーポン数取得
     */
    @JvmStatic
    fun getCommonCouponCount(
        checkDateTime: NautilusZonedDateTime?,
        responseListener: CouponCountResponseListener,
    ) {
        // Single request without retry; the response's count goes to onSuccess unchanged, and a
        // null checkDateTime is passed as a null checkDatetime.
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            responseListener.onSuccess(
                apiClient.getCommonCouponCount(
                    CommonCouponCountRequest(
                        appVersion = nautilusAppInfo.appVersion,
                        appLocale = nautilusAppInfo.appLocale,
                        osVersion = nautilusAppInfo.osVersion,
                        shopAccountAppId = shopAccountAppId,
                        cId = cId,
                        pId = pId,
                        checkDatetime = checkDateTime?.dateTimeString
                    )
                ).count
            )
        }
    }

    /**
     * プライベートクーポン一覧取得(各ユースケースに対応するAPIとの中継用)
     */
    internal suspend fun getPrivateCouponList(
        offset: Int? = null,
        limit: Int? = null,
        useCache: Boolean? = null,
        couponIdList: List<Int>? = null,
        categoryIdList: List<Int>? = null,
        sortKeys: List<CouponSortKey>? = null,
        checkDateTime: NautilusZonedDateTime? = null
    ): List<CommonCouponListItem> {
        // Same request fields as the common list, sent to apiClient's private coupon call, with no
        // retry and an empty list for null items.
        return withContext(Dispatchers.IO) {
            apiClient.getPrivateCouponList(
                PrivateCouponListRequest(
                    appVersion = nautilusAppInfo.appVersion,
                    appLocale = nautilusAppInfo.appLocale,
                    osVersion = nautilusAppInfo.osVersion,
                    shopAccountAppId = shopAccountAppId,
                    cId = cId,
                    pId = pId,
                    couponIdList = couponIdList,
                    checkDatetime = checkDateTime?.dateTimeString,
                    categoryIdList = categoryIdList,
                    limit = limit,
                    offset = offset,
                    useCache = useCache,
                    sortKeys = sortKeys?.let { convert(it) }
                )
            ).items ?: listOf()
        }
    }

    /**
     * プライベートクーポン一覧取得 ForView版
     */
    internal suspend fun getPrivateCouponForViewList(
        offset: Int? = null,
        limit: Int? = null,
        useCache: Boolean? = null,
        couponIdList: List<Int>? = null,
        categoryIdList: List<Int>? = null,
        sortKeys: List<CouponSortKey>? = null,
        checkDateTime: NautilusZonedDateTime? = null
    ): List<CouponForView> {
        // ForView mapping of the private list, with the same cast to
        // CouponApiCommonCouponNormalResponse as the common variant.
        return getPrivateCouponList(
            offset,
            limit,
            useCache,
            couponIdList,
            categoryIdList,
            sortKeys,
            checkDateTime
        )
            .mapNotNull { convertForView(it as CouponApiCommonCouponNormalResponse) }
    }

    @JvmStatic
    fun getPrivateCouponList(
        offset: Int?,
        limit: Int?,
        useCache: Boolean?,
        couponIdList: List<Int>?,
        categoryIdList: List<Int>?,
        sortKeys: List<CouponSortKey>?,
        checkDateTime: NautilusZonedDateTime?,
        responseListener: CouponListResponseListener
    ) {
        // Callback form: the request runs on Dispatchers.IO inside getPrivateCouponList, while
        // Coupon conversion and onSuccess run on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            responseListener.onSuccess(
                getPrivateCouponList(
                    offset,
                    limit,
                    useCache,
                    couponIdList,
                    categoryIdList,
                    sortKeys,
                    checkDateTime
                )
                    .mapNotNull { convert(it as CouponApiCommonCouponNormalResponse) }
            )
        }
    }

    /**
     * プライベートクーポン数取得
     */
    @JvmStatic
    fun getPrivateCouponCount(
        checkDateTime: NautilusZonedDateTime?,
        responseListener: CouponCountResponseListener,
    ) {
        // Private coupon count without retry; failures go through the exception handler to
        // parseError.
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            responseListener.onSuccess(
                apiClient.getPrivateCouponCount(
                    PrivateCouponCountRequest(
                        appVersion = nautilusAppInfo.appVersion,
                        appLocale = nautilusAppInfo.appLocale,
                        osVersion = nautilusAppInfo.osVersion,
                        shopAccountAppId = shopAccountAppId,
                        cId = cId,
                        pId = pId,
                        checkDatetime = checkDateTime?.dateTimeString
                    )
                ).count
            )
        }
    }

    /**
     * お気に入り店舗クーポン一覧取得(各ユースケースに対応するAPIとの中継用)
     */
    internal suspend fun getFavoriteShopCouponList(
        offset: Int? = null,
        limit: Int? = null,
        useCache: Boolean? = null,
        couponIdList: List<Int>? = null,
        categoryIdList: List<Int>? = null,
        sortKeys: List<CouponSortKey>? = null,
        checkDateTime: NautilusZonedDateTime? = null
    ): List<CommonCouponListItem> {
        // Favorite-shop list with the same fields as the other list requests; no retry, and an
        // empty list when items is null.
        return withContext(Dispatchers.IO) {
            apiClient.getFavoriteShopCouponList(
                FavoriteShopCouponListRequest(
                    appVersion = nautilusAppInfo.appVersion,
                    appLocale = nautilusAppInfo.appLocale,
                    osVersion = nautilusAppInfo.osVersion,
                    shopAccountAppId = shopAccountAppId,
                    cId = cId,
                    pId = pId,
                    couponIdList = couponIdList,
                    checkDatetime = checkDateTime?.dateTimeString,
                    categoryIdList = categoryIdList,
                    limit = limit,
                    offset = offset,
                    useCache = useCache,
                    sortKeys = sortKeys?.let { convert(it) }
                )
            ).items ?: listOf()
        }
    }

    /**
     * お気に入り店舗クーポン一覧取得 ForView版
     */
    internal suspend fun getFavoriteShopCouponForViewList(
        offset: Int? = null,
        limit: Int? = null,
        useCache: Boolean? = null,
        couponIdList: List<Int>? = null,
        categoryIdList: List<Int>? = null,
        sortKeys: List<CouponSortKey>? = null,
        checkDateTime: NautilusZonedDateTime? = null
    ): List<CouponForView> {
        // Casts each favorite-shop item before convertForView, so the item type rule of the common
        // variant applies here too.
        return getFavoriteShopCouponList(
            offset,
            limit,
            useCache,
            couponIdList,
            categoryIdList,
            sortKeys,
            checkDateTime
        )
            .mapNotNull { convertForView(it as CouponApiCommonCouponNormalResponse) }
    }

    @JvmStatic
    fun getFavoriteShopCouponList(
        offset: Int?,
        limit: Int?,
        useCache: Boolean?,
        couponIdList: List<Int>?,
        categoryIdList: List<Int>?,
        sortKeys: List<CouponSortKey>?,
        checkDateTime: NautilusZonedDateTime?,
        responseListener: CouponListResponseListener
    ) {
        // Java-callable form that converts favorite-shop items to Coupon; items whose conversion
        // returns null are left out of the delivered list.
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            responseListener.onSuccess(
                getFavoriteShopCouponList(
                    offset,
                    limit,
                    useCache,
                    couponIdList,
                    categoryIdList,
                    sortKeys,
                    checkDateTime
                )
                    .mapNotNull { convert(it as CouponApiCommonCouponNormalResponse) }
            )
        }
    }

    /**
     * お気に入り店舗クーポン数取得
     */
    @JvmStatic
    fun getFavoriteShopCouponCount(
        checkDateTime: NautilusZonedDateTime?,
        responseListener: CouponCountResponseListener,
    ) {
        // Favorite-shop count, passed to onSuccess unchanged.
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            responseListener.onSuccess(
                apiClient.getFavoriteShopCouponCount(
                    FavoriteShopCouponCountRequest(
                        appVersion = nautilusAppInfo.appVersion,
                        appLocale = nautilusAppInfo.appLocale,
                        osVersion = nautilusAppInfo.osVersion,
                        shopAccountAppId = shopAccountAppId,
                        cId = cId,
                        pId = pId,
                        checkDatetime = checkDateTime?.dateTimeString
                    )
                ).count
            )
        }
    }

    /**
     * 応募用クーポン一覧取得(各ユースケースに対応するAPIとの中継用)
     */
    internal suspend fun getPrizeCouponList(
        offset: Int? = null,
        limit: Int? = null,
        useCache: Boolean? = null,
        couponIdList: List<Int>? = null,
        categoryIdList: List<Int>? = null,
        sortKeys: List<CouponSortKey>? = null,
        checkDateTime: NautilusZonedDateTime? = null
    ): List<PrizeCouponListItem> {
        // The prize list returns PrizeCouponListItem entries, a different element type from the
        // other lists, and has no retry.
        return withContext(Dispatchers.IO) {
            apiClient.getPrizeCouponList(
                PrizeCouponListRequest(
                    appVersion = nautilusAppInfo.appVersion,
                    appLocale = nautilusAppInfo.appLocale,
                    osVersion = nautilusAppInfo.osVersion,
                    shopAccountAppId = shopAccountAppId,
                    cId = cId,
                    pId = pId,
                    couponIdList = couponIdList,
                    checkDatetime = checkDateTime?.dateTimeString,
                    categoryIdList = categoryIdList,
                    limit = limit,
                    offset = offset,
                    useCache = useCache,
                    sortKeys = sortKeys?.let { convert(it) }
                )
            ).items ?: listOf()
        }
    }

    /**
     * 応募用クーポン一覧取得 ForView版
     */
    internal suspend fun getPrizeCouponForViewList(
        offset: Int? = null,
        limit: Int? = null,
        useCache: Boolean? = null,
        couponIdList: List<Int>? = null,
        categoryIdList: List<Int>? = null,
        sortKeys: List<CouponSortKey>? = null,
        checkDateTime: NautilusZonedDateTime? = null
    ): List<CouponForView> {
        // Prize items go through the same cast and convertForView as the other lists, so they must
        // be CouponApiCommonCouponNormalResponse instances to be converted.
        return getPrizeCouponList(
            offset,
            limit,
            useCache,
            couponIdList,
            categoryIdList,
            sortKeys,
            checkDateTime
        )
            .mapNotNull { convertForView(it as CouponApiCommonCouponNormalResponse) }
    }

    @JvmStatic
    fun getPrizeCouponList(
        offset: Int?,
        limit: Int?,
        useCache: Boolean?,
        couponIdList: List<Int>?,
        categoryIdList: List<Int>?,
        sortKeys: List<CouponSortKey>?,
        checkDateTime: NautilusZonedDateTime?,
        responseListener: CouponListResponseListener
    ) {
        // Prize coupons reach the listener as Coupon models; convert also copies exchangeId from
        // the response into each Coupon.
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            responseListener.onSuccess(
                getPrizeCouponList(
                    offset,
                    limit,
                    useCache,
                    couponIdList,
                    categoryIdList,
                    sortKeys,
                    checkDateTime
                )
                    .mapNotNull { convert(it as CouponApiCommonCouponNormalResponse) }
            )
        }
    }

    /**
     * 応募用クーポン数取得
     */
    @JvmStatic
    fun getPrizeCouponCount(
        checkDateTime: NautilusZonedDateTime?,
        responseListener: CouponCountResponseListener,
    ) {
        // Prize coupon count without retry.
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            responseListener.onSuccess(
                apiClient.getPrizeCouponCount(
                    PrizeCouponCountRequest(
                        appVersion = nautilusAppInfo.appVersion,
                        appLocale = nautilusAppInfo.appLocale,
                        osVersion = nautilusAppInfo.osVersion,
                        shopAccountAppId = shopAccountAppId,
                        cId = cId,
                        pId = pId,
                        checkDatetime = checkDateTime?.dateTimeString
                    )
                ).count
            )
        }
    }

    /**
     * お気に入りクーポン一覧取得(各ユースケースに対応するAPIとの中継用)
     */
    private suspend fun getFavoriteCouponList(
        offset: Int? = null,
        limit: Int? = null
    ): List<CouponApiCommonCouponNormalResponse> {
        // Only offset and limit are sent besides the common identifiers; items are already typed
        // as CouponApiCommonCouponNormalResponse, so no cast is needed.
        return withContext(Dispatchers.IO) {
            apiClient.getFavoriteCouponList(
                FavoriteCouponListRequest(
                    appVersion = nautilusAppInfo.appVersion,
                    appLocale = nautilusAppInfo.appLocale,
                    osVersion = nautilusAppInfo.osVersion,
                    shopAccountAppId = shopAccountAppId,
                    cId = cId,
                    pId = pId,
                    offset = offset,
                    limit = limit
                )
            ).items ?: listOf()
        }
    }

    /**
     * お気に入りクーポン一覧 ForView取得
     */
    internal suspend fun getFavoriteCouponForViewList(
        offset: Int? = null,
        limit: Int? = null
    ): List<CouponForView> {
        // Maps straight through convertForView, dropping items whose conversion throws
        // NumberFormatException.
        return getFavoriteCouponList(offset, limit).mapNotNull { convertForView(it) }
    }

    @JvmStatic
    fun getFavoriteCouponList(
        responseListener: CouponListResponseListener
    ) {
        // Calls the private suspend list with its default null offset and limit, so both are sent
        // as null.
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            responseListener.onSuccess(getFavoriteCouponList().mapNotNull { convert(it) })
        }
    }

    /**
     * クーポン詳細取得
     */
    private suspend fun getCouponDetail(couponId: Int, couponType: CouponType): Coupon {
        // Fetches one coupon by id and type with the shared retry rule; couponType is sent as its
        // typeValue.
        return withContext(Dispatchers.IO) {
            val response = flow {
                emit(
                    apiClient.getCouponDetail(
                        CouponDetailRequest(
                            appVersion = nautilusAppInfo.appVersion,
                            appLocale = nautilusAppInfo.appLocale,
                            osVersion = nautilusAppInfo.osVersion,
                            shopAccountAppId = shopAccountAppId,
                            cId = cId,
                            pId = pId,
                            couponType = couponType.typeValue,
                            couponId = couponId
                        )
                    )
                )
            }
                .retryWhen { cause: Throwable, attempt: Long ->
                    if (cause is MaBaasApiInvalidStatusCodeException) {
                        val errorResponse = cause.errorResponse
                        if (errorResponse is CouponApiCommonErrorResponse) {
                            when (errorResponse.errorCode) {
                                CouponApiConst.RESPONSE_500_SERVER_ERROR, CouponApiConst.RESPONSE_500_DATABASE_ERROR -> {
                                    // Retries only while attempt is below RETRY_DEFAULT; past that
                                    // the status error leaves getCouponDetail to its caller.
                                    if (attempt < CouponApiConst.RETRY_DEFAULT) {
                                        if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                                            Timber.w("retryWhen getCouponDetail retry $attempt")
                                        }
                                        delay(waitingForRetry)
                                        true
                                    } else {
                                        false
                                    }
                                }
                                else -> {
                                    false
                                }
                            }
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }
                .first()
            // A conversion returning null throws NullPointerException, which is not caught here.
            convert(response)!!
        }
    }

    /**
     * クーポン詳細取得(View用)
     */
    internal suspend fun getCouponDetailForView(couponId: Int, couponType: CouponType): CouponForView? {
        // Same request and retry as getCouponDetail but returns CouponForView?, so callers must
        // handle null when conversion fails.
        return withContext(Dispatchers.IO) {
            val response = flow {
                emit(
                    apiClient.getCouponDetail(
                        CouponDetailRequest(
                            appVersion = nautilusAppInfo.appVersion,
                            appLocale = nautilusAppInfo.appLocale,
                            osVersion = nautilusAppInfo.osVersion,
                            shopAccountAppId = shopAccountAppId,
                            cId = cId,
                            pId = pId,
                            couponType = couponType.typeValue,
                            couponId = couponId
                        )
                    )
                )
            }
                .retryWhen { cause: Throwable, attempt: Long ->
                    if (cause is MaBaasApiInvalidStatusCodeException) {
                        val errorResponse = cause.errorResponse
                        if (errorResponse is CouponApiCommonErrorResponse) {
                            when (errorResponse.errorCode) {
                                CouponApiConst.RESPONSE_500_SERVER_ERROR, CouponApiConst.RESPONSE_500_DATABASE_ERROR -> {
                                    if (attempt < CouponApiConst.RETRY_DEFAULT) {
                                        if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                                            Timber.w("retryWhen getCouponDetailForView retry $attempt")
                                        }
                                        delay(waitingForRetry)
                                        true
                                    } else {
                                        false
                                    }
                                }
                                else -> {
                                    false
                                }
                            }
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }
                .first()
            // Unlike getCouponDetail, a failed conversion yields null instead of throwing.
            convertForView(response)
        }
    }
    //endregion

    //region [public] クーポン操作処理
    /**
     * お気に入り更新
     */
    internal suspend fun setFavoriteCoupon(
        addFavoriteCouponIdList: List<Int>?,
        removeFavoriteCouponIdList: List<Int>?
    ): SetFavoriteCouponResponse {

        // Sends both lists in one request; either may be null, as addFavoriteCoupon and
        // deleteFavoriteCoupon pass. A retried attempt resends the same add and delete lists.
        return withContext(Dispatchers.IO) {
            flow {
                emit(
                    apiClient.setFavoriteCoupon(
                        SetFavoriteCouponRequest(
                            appVersion = nautilusAppInfo.appVersion,
                            appLocale = nautilusAppInfo.appLocale,
                            osVersion = nautilusAppInfo.osVersion,
                            shopAccountAppId = shopAccountAppId,
                            cId = cId,
                            pId = pId,
                            addCouponIdList = addFavoriteCouponIdList,
                            deleteCouponIdList = removeFavoriteCouponIdList
                        )
                    )
                )
            }
                .retryWhen { cause: Throwable, attempt: Long ->
                    if (cause is MaBaasApiInvalidStatusCodeException) {
                        val errorResponse = cause.errorResponse
                        if (errorResponse is CouponApiCommonErrorResponse) {
                            when (errorResponse.errorCode) {
                                CouponApiConst.RESPONSE_500_SERVER_ERROR, CouponApiConst.RESPONSE_500_DATABASE_ERROR -> {
                                    if (attempt < CouponApiConst.RETRY_DEFAULT) {
                                        if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                                            Timber.w("retryWhen setFavoriteCoupon retry $attempt")
                                        }
                                        delay(waitingForRetry)
                                        true
                                    } else {
                                        false
                                    }
                                }
                                else -> {
                                    false
                                }
                            }
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }
                .first()
        }
    }

    /**
     * お気に入り追加
     *
     * @param couponIdList
     */
    internal suspend fun addFavoriteCoupon(couponIdList: List<Int>) {
        // The SetFavoriteCouponResponse is discarded; only a thrown exception tells the caller the
        // update failed.
        setFavoriteCoupon(addFavoriteCouponIdList = couponIdList, removeFavoriteCouponIdList = null)
    }

    /**
     * お気に入り削除
     *
     * @param couponIdList
     */
    internal suspend fun deleteFavoriteCoupon(couponIdList: List<Int>) {
        // As with adding, the response is discarded and failure arrives only as an exception.
        setFavoriteCoupon(addFavoriteCouponIdList = null, removeFavoriteCouponIdList = couponIdList)
    }

    /**
     * お気に入り登録状態の更新 - コールバック版
     *
     * @param addFavoriteCouponIdList   : List<Int>     : お気に入り登録するクーポンのID一覧
     * @param removeFavoriteCouponIdList: List<Int>     : お気に入り解除するクーポンのID一覧
     * @param responseListener: [UpdateFavoriteResponseListener] : リクエストの結果通知を受けるListener
     */
    @JvmStatic
    fun updateFavorite(
        addFavoriteCouponIdList: List<Int>?,
        removeFavoriteCouponIdList: List<Int>?,
        responseListener: UpdateFavoriteResponseListener
    ) {
        // The outer coroutine carries the exception handler and the inner launch is its child, so
        // a failure inside setFavoriteCoupon cancels the parent, join throws cancellation,
        // onSuccess is skipped and the handler reports the child's exception.
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            val job = launch {
                setFavoriteCoupon(addFavoriteCouponIdList, removeFavoriteCouponIdList)
            }
            // Waiting here is what holds onSuccess back until the request and any retries are
            // done.
            job.join()
            responseListener.onSuccess(Unit)
        }
    }

    /**
     * クーポン閲覧ログ登録
     *
     * @param couponViewLogList
     */
    internal suspend fun setCouponViewLog(couponViewLogList: List<CouponViewLog>): SetCouponViewLogResponse {
        // Sends the whole log list in one request with the shared retry rule; a retry resends
        // every entry in the list.
        return withContext(Dispatchers.IO) {
            flow {
                emit(
                    apiClient.setCouponViewLog(
                        SetCouponViewLogRequest(
                            appVersion = nautilusAppInfo.appVersion,
                            appLocale = nautilusAppInfo.appLocale,
                            osVersion = nautilusAppInfo.osVersion,
                            shopAccountAppId = shopAccountAppId,
                            cId = cId,
                            pId = pId,
                            couponViewLogList = couponViewLogList
                        )
                    )
                )
            }
                .retryWhen { cause: Throwable, attempt: Long ->
                    if (cause is MaBaasApiInvalidStatusCodeException) {
                        val errorResponse = cause.errorResponse
                        if (errorResponse is CouponApiCommonErrorResponse) {
                            when (errorResponse.errorCode) {
                                CouponApiConst.RESPONSE_500_SERVER_ERROR, CouponApiConst.RESPONSE_500_DATABASE_ERROR -> {
                                    if (attempt < CouponApiConst.RETRY_DEFAULT) {
                                        if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                                            Timber.w("retryWhen setCouponViewLog retry $attempt")
                                        }
                                        delay(waitingForRetry)
                                        true
                                    } else {
                                        false
                                    }
                                }
                                else -> {
                                    false
                                }
                            }
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }
                .first()
        }
    }

    /**
     * クーポンの閲覧ログを、指定の参照元区分、閲覧日時（省略時は端末の現在日時）、現在地を利用して送信する。
     * CouponViewLog 型の配列で一括で送信したい時には logCouponView(couponViewLogList: List<CouponViewLog>) を使用する。
     */
    internal suspend fun logCouponView(
        couponId: Int,
        couponBrowseType: CouponBrowseType,
        viewDatetime: String = DatetimeProvider.now()
    ) {
        // Read once so latitude and longitude come from the same location snapshot; a null
        // location still goes through toLocationString, which decides the value sent.
        val latestLocation = latestLocation
        // viewDatetime defaults to DatetimeProvider.now() at call time, and viewType is the browse
        // type's typeValue.
        val couponViewLog = CouponViewLog(
            couponId = couponId,
            viewDatetime = viewDatetime,
            viewType = couponBrowseType.typeValue,
            latitude = latestLocation?.latitude.toLocationString(),
            longitude = latestLocation?.longitude.toLocationString()
        )
        // The response is discarded; failures surface as exceptions from setCouponViewLog.
        setCouponViewLog(listOf(couponViewLog))
    }

    /**
     * クーポン閲覧ログを CouponViewLog で送信する。
     */
    internal suspend fun logCouponView(couponViewLogList: List<CouponViewLog>) {
        // Passes the list through unchanged, so each entry keeps its own datetime and location.
        setCouponViewLog(couponViewLogList)
    }

    /**
     * クーポン閲覧ログ送信 - コールバック版
     *
     * @param couponLogList: list<CouponLog> : クーポン閲覧ログ
     * @param responseListener: [SendCouponLogResponseListener]    : リクエストの結果通知を受けるListener
     */
    @JvmStatic
    fun sendCouponLog(
        couponLogList: List<CouponLog>,
        responseListener: SendCouponLogResponseListener
    ) {
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            // One location reading is taken when the coroutine starts and stamped on every entry,
            // while each entry keeps its own logDateTime, so a log recorded earlier carries the
            // location at sending time.
            val latestLocation = latestLocation
            val couponViewLogList = couponLogList.map { couponLog ->
                CouponViewLog(
                    couponId = couponLog.coupon.couponId,
                    viewDatetime = couponLog.logDateTime.dateTimeString,
                    viewType = couponLog.logType.typeValue,
                    latitude = latestLocation?.latitude.toLocationString(),
                    longitude = latestLocation?.longitude.toLocationString()
                )
            }
            // Child launch joined before onSuccess, as in updateFavorite, so a failed send reaches
            // the handler instead of a success callback.
            val job = launch {
                setCouponViewLog(couponViewLogList)
            }
            job.join()
            responseListener.onSuccess(Unit)
        }
    }

    /**
     * クーポン使用処理
     *
     * @param couponId
     * @param couponType
     * @param exchangeId
     * @param optionParams
     */
    private suspend fun useCoupon(
        couponId: Int,
        couponType: CouponType,
        exchangeId: Int? = null,
        optionParams: Map<String, String>? = null
    ): UseCouponResponse {
        // Only the call to the top-level useCoupon sits inside the flow, so each retry repeats
        // that whole call.
        return withContext(Dispatchers.IO) {
            flow {
                // The request, with the latest location, is built by the top-level useCoupon.
                emit(com.seldedex.ma2.coupon.useCoupon(couponId, optionParams, exchangeId, couponType))
            }
                .retryWhen { cause: Throwable, attempt: Long ->
                    if (cause is MaBaasApiInvalidStatusCodeException) {
                        val errorResponse = cause.errorResponse
                        if (errorResponse is CouponApiCommonErrorResponse) {
                            when (errorResponse.errorCode) {
                                CouponApiConst.RESPONSE_500_SERVER_ERROR, CouponApiConst.RESPONSE_500_DATABASE_ERROR -> {
                                    if (attempt < CouponApiConst.RETRY_DEFAULT) {
                                        if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                                            Timber.w("retryWhen useCoupon retry $attempt")
                                        }
                                        delay(waitingForRetry)
                                        true
                                    } else {
                                        false
                                    }
                                }
                                else -> {
                                    false
                                }
                            }
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }
                .first()
        }
    }

    /*
     * クーポン使用処理 - コールバックなし(内部利用用)
     */
    private suspend inline fun useCouponCore(
        couponId: Int,
        couponType: CouponType,
        exchangeId: Int? = null,
        optionParams: Map<String, String>? = null
    ) {
        // Inline wrapper that drops the UseCouponResponse; callers learn of failure only through
        // exceptions.
        useCoupon(couponId, couponType, exchangeId, optionParams)
    }

    /**
     * クーポン使用処理 - コールバックなし(クーポンブック内部利用用)
     */
    internal suspend fun useCoupon(
        couponId: Int,
        couponType: CouponType,
        optionParams: Map<String, String>? = null,
        exchangeId: Int?
    ) {
        // Parameter order differs from the private useCoupon: optionParams comes before exchangeId
        // here, and exchangeId has no default, so callers must pass it.
        useCouponCore(couponId, couponType, exchangeId, optionParams)
    }

    /**
     * 応募用クーポン交換処理 - コールバックなし(クーポンブック内部利用用)
     */
    internal suspend fun exchangePrizeCoupon(
        couponId: Int,
        exchangeId: Int,
        optionParams: Map<String, String>? = null
    ) {
        // Fixes the type to CouponType.PRIZE and requires an exchangeId, unlike useCoupon where it
        // may be null.
        useCouponCore(
            couponId,
            couponType = CouponType.PRIZE,
            exchangeId = exchangeId,
            optionParams = optionParams
        )
    }

    /**
     * クーポン使用処理 - コールバック版(公開用)
     *
     * @param couponUseInfo      : CouponUseInfo              : 使用クーポン情報
     * @param optionalParameters : Map<String, String>?       : API使用者側から渡す、任意のKey -> Value 情報
     * @param responseListener   : UseCouponResponseListener  : リクエストの結果通知を受けるListener
     */
    @JvmStatic
    fun useCoupon(
        couponUseInfo: CouponUseInfo,
        optionalParameters: Map<String, String>?,
        responseListener: UseCouponResponseListener
    ) {
        // Id and type are read from the coupon before anything is launched.
        val couponId = couponUseInfo.coupon.couponId
        val couponType = couponUseInfo.coupon.couponType
        // A coupon without a type cannot be sent, so onFailure is called synchronously on the
        // caller's thread and no coroutine starts.
        if (couponType == null) {
            responseListener.onFailure(Exception("Unexpected!!"))
            return
        }
        // The arguments match the private suspend useCoupon's parameter order, so this path gets
        // the retry on 500-class errors.
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            useCoupon(couponId, couponType, couponUseInfo.exchangeId, optionalParameters)
            responseListener.onSuccess(Unit)
        }
    }

    /**
     * クーポン使用処理
     *
     * @param targetIdList
     * @param optionParams
     */
    private suspend fun useCoupons(
        targetIdList: List<UseCouponTargetId>,
        optionParams: Map<String, String>? = null
    ): UseCouponResponse {
        return withContext(Dispatchers.IO) {
            // No retry here, unlike the single-coupon path. The top-level useCoupons sends the
            // multi-use request with the latest location.
            com.seldedex.ma2.coupon.useCoupons(optionParams, targetIdList)
        }
    }

    private suspend fun useCouponsCore(
        targetIdList: List<UseCouponTargetId>,
        optionParams: Map<String, String>? = null
    ) {
        // Discards the response of the multiple-use request.
        useCoupons(targetIdList, optionParams)
    }


    /**
     * クーポン複数同時使用処理 - コールバック版
     *
     * @param couponUseInfoList: List<CouponUseInfo> : クーポン使用情報
     * @param optionalParameters: Map<String, String>? : API使用者側から渡す、任意のKey -> Value 情報
     * @param responseListener: [UseCouponResponseListener]  : リクエストの結果通知を受けるListener
     */
    @JvmStatic
    fun useCoupons(
        couponUseInfoList: List<CouponUseInfo>,
        optionalParameters: Map<String, String>?,
        responseListener: UseCouponResponseListener
    ) {
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            // Entries that convert cannot express are dropped silently: a coupon of another type,
            // or a PRIZE coupon without exchangeId. With three entries of which one PRIZE lacks an
            // exchangeId, two ids are sent and onSuccess still follows.
            val targetIdList = couponUseInfoList.mapNotNull { convert(it) }
            // Only when every entry was dropped, including for an empty input list, does the call
            // fail, through onFailure with a generic exception and without any request.
            if (targetIdList.isEmpty()) {
                responseListener.onFailure(Exception("Unexpected!!"))
                return@launch
            }
            // Single request without retry; onSuccess follows only if it returns without throwing.
            useCouponsCore(targetIdList, optionalParameters)
            responseListener.onSuccess(Unit)
        }
    }

    /**
     * 応募用クーポン発行処理 - コールバック版
     *
     * @param trigger: CouponPublishTrigger : 応募用クーポン発行のトリガー
     * @param responseListener  : [PublishCouponResponseListener]    : リクエストの結果通知を受けるListener
     */
    @JvmStatic
    fun publishPrizeCoupon(
        trigger: CouponPublishTrigger,
        responseListener: PublishCouponResponseListener
    ) {
        // Sends the trigger's timing type, code text, card number, card type and coupon id list in
        // one request without retry, then maps each returned item to PrizeCoupon on the main
        // dispatcher.
        CoroutineScope(Dispatchers.Main).launch(createCoroutineExceptionHandler(responseListener)) {
            // exchangeId is asserted with !!, so an item lacking it throws NullPointerException;
            // unlike convert, this mapping catches nothing, so that error or any date parsing
            // error reaches onFailure through the handler and no partial list is delivered.
            responseListener.onSuccess(
                apiClient.publishPrizeCoupon(
                    PublishPrizeCouponRequest(
                        appVersion = nautilusAppInfo.appVersion,
                        appLocale = nautilusAppInfo.appLocale,
                        osVersion = nautilusAppInfo.osVersion,
                        shopAccountAppId = shopAccountAppId,
                        cId = cId,
                        pId = pId,
                        publishTimingType = trigger.publishTriggerType.typeValue,
                        publishCode = trigger.codeText,
                        cardNo = trigger.cardNumber,
                        cardType = trigger.cardType,
                        couponIdList = trigger.couponIdList
                    )
                ).items?.map { item ->
                    PrizeCoupon(
                        exchangeId = item.exchangeId!!,
                        couponId = item.couponId,
                        couponManageTitle = item.couponManageTitle,
                        couponImageText = item.couponImageText,
                        couponText = item.couponText,
                        noticeText = item.noticeText,
                        releaseDatetime = NautilusZonedDateTime(item.releaseDatetime),
                        closeDatetime = item.closeDatetime?.let {
                            // Optional datetimes stay null when absent; present strings are
                            // wrapped in NautilusZonedDateTime.
                            NautilusZonedDateTime(it)
                        },
                        useStartDatetime = item.useStartDatetime?.let {
                            NautilusZonedDateTime(it)
                        },
                        useEndDatetime = item.useEndDatetime?.let {
                            NautilusZonedDateTime(it)
                        },
                        barcode = item.barcode,
                        barcodeImagePath = item.barcodeImagePath?.let {
                            // The barcode image path becomes a Uri only when present.
                            Uri.parse(it)
                        },
                        couponCode = item.couponCode,
                        maxSheet = item.maxSheet,
                        useType = item.useType?.let {
                            // useType here and couponType below are resolved through fromTypeValue
                            // only when the raw value is present.
                            CouponUseType.fromTypeValue(it)
                        },
                        useLimit = item.useLimit,
                        categoryIds = item.categoryIds,
                        sortNo = item.sortNo,
                        searchWord = item.searchWord,
                        couponImageList = item.couponImageList?.mapNotNull { image ->
                            val imagePath = image.imagePath
                            // An image is kept only when path, aspect ratio and sort number are
                            // all present; one missing field drops that image, not the coupon.
                            val aspectRatio = image.aspectRatio
                            val sortNo = image.sortNo
                            if (imagePath != null && aspectRatio != null && sortNo != null) {
                                CouponImage(
                                    imageUrl = Uri.parse(imagePath),
                                    aspectRatio = aspectRatio.toDouble(),
                                    sortNumber = sortNo
                                )
                            } else {
                                null
                            }
                        },
                        useDatetime = item.useDatetime?.let {
                            NautilusZonedDateTime(it)
                        },
                        couponType = item.couponType?.let {
                            CouponType.fromTypeValue(it)
                        },
                        flagFavorite = item.flagFavorite,
                        useCount = item.useCount,
                        alias = item.alias
                    )
                } ?: emptyList()
            )
        }
    }
    //endregion

    //region [public] 検証用処理

    /**
     * クーポンが有効期間内か否かを判定する。
     * コンフィギュレーションパラメータに設定された使用有効期間の上限値の考慮を行う。
     *
     * @param coupon 判定するクーポン
     * @return true:有効期間内で使用可 / false: 有効期間外
     * @throws NautilusDateTimeParseException クーポンの使用日時の日時文字列が想定と異なっている場合に発生。基本的に発生しない想定
     * @see com.seldedex.ma2.server_time.NautilusServerTime.now()
     * @see com.seldedex.ma2.core.datetime.DatetimeProvider.isBefore
     */
    @Throws(NautilusDateTimeParseException::class)
    @JvmStatic
    fun isValidUsedCoupon(coupon: Coupon): Boolean {
        // Starts false, so an unused coupon, an end date that cannot be calculated or a missing
        // server time all report invalid.
        var outFlag = false

        val couponUseDateTime = coupon.couponUseDateTime
        if (couponUseDateTime != null) {
            val validEndDate = calculateUsedCouponValidEndDate(coupon)?.dateTimeString
            // Server time is fetched only when an end date exists, so coupons whose limit cannot
            // be computed skip that call.
            val currentDate = validEndDate?.let { NautilusServerTime.now()?.dateTimeString }

            // Equality counts as valid: with an end of 12:00:00 and a server time of exactly
            // 12:00:00 the coupon is still usable, and one second later it is not.
            if (validEndDate != null && currentDate != null) {
                // 現在日時 <= 使用有効期限終了日時
                outFlag = (DatetimeProvider.isEqual(
                    currentDate,
                    validEndDate
                ) || DatetimeProvider.isBefore(currentDate, validEndDate))
            }
        }

        return outFlag
    }

    /**
     * クーポンの使用有効期限終了日時算出
     *
     * 使用日時(利用済みクーポンのみ) + コンフィギュレーションで種別に設定された期限値を使用有効期限とする
     * @param coupon : Coupon : 対象クーポン
     * @return NautilusZonedDateTime?    : 使用有効期限終了日時
     *          算出不可の時にはnullを返す
     */
    @Throws(NautilusDateTimeParseException::class)
    @JvmStatic
    fun calculateUsedCouponValidEndDate(coupon: Coupon): NautilusZonedDateTime? {
        // Starts null and stays null for an unused coupon or when a date operation returns null.
        var outDateTime: NautilusZonedDateTime? = null

        // let on the nullable value followed by an explicit check, so the calculation runs only
        // for used coupons.
        coupon.couponUseDateTime.let { usedDateTime ->
            if (usedDateTime != null) {
                // The limit type comes from config, which execInitialize assigns; before
                // initialization this read throws.
                when (config.defaultUseLimitType) {
                    UseLimitType.FIXED_HOUR -> {
                        // FIXED_HOUR adds defaultUseLimit hours as minutes: a limit of 24 adds
                        // 1440 minutes, so a use at 10:00 ends at 10:00 the following day.
                        val fixDateTime = DatetimeProvider.modifyDatetime(
                            usedDateTime.dateTimeString,
                            minute = config.defaultUseLimit * 60
                        )
                        // ZonedDateTimeのフォーマットに変換
                        outDateTime = fixDateTime?.let { DatetimeProvider.convertNautilusZonedDateTime(it) }
                    }
                    UseLimitType.FIXED_PERIOD -> {
                        // FIXED_PERIOD treats defaultFixedPeriodUseLimit as seconds: the use time
                        // is parsed to epoch milliseconds, the limit times MILLI_SECOND is added
                        // and the sum is formatted back, so 3600 seconds gives the instant one
                        // hour after use.
                        val outFDate = DatetimeProvider.getDateTimeString(
                            DatetimeProvider.getEpochMilli(
                                usedDateTime.dateTimeString,
                                "yyyy-MM-dd'T'HH:mm:ssXXX",
                                Locale.JAPAN
                            ) + (config.defaultFixedPeriodUseLimit * MILLI_SECOND),
                            "yyyy-MM-dd'T'HH:mm:ssXXX"
                        )
                        // Only a successfully formatted string is converted; null leaves the
                        // result null.
                        if (outFDate != null) {
                            outDateTime = DatetimeProvider.convertNautilusZonedDateTime(outFDate)
                        }
                    }
                }
            }
        }

        return outDateTime
    }

    /**
     * クーポンの使用有効期限終了日時算出 (文字列版)
     *
     * 使用日時(yyyy-MM-dd'T'HH:mm:ssXXX 形式の文字列) + コンフィギュレーションで種別に設定された期限値を使用有効期限とする
     * @param useDatetime : String?           : yyyy-MM-dd'T'HH:mm:ssXXX 形式の使用日時
     * @return NautilusZonedDateTime?    : 使用有効期限終了日時
     *          文字列がnullの時、日時算出不可の時にはnullを返す
     */
    @JvmStatic
    fun calculateUsedCouponValidEndDate(useDatetime: String?): NautilusZonedDateTime? {
        // String form used by convertForView, which has only the raw useDatetime; a null string
        // returns null without reading config.
        var outDateTime: NautilusZonedDateTime? = null

        useDatetime?.let { usedDateTime ->
            when (config.defaultUseLimitType) {
                UseLimitType.FIXED_HOUR -> {
                    // Same FIXED_HOUR rule as the Coupon version: a limit of 2 adds 120 minutes.
                    val fixDateTime = DatetimeProvider.modifyDatetime(
                        usedDateTime,
                        minute = config.defaultUseLimit * 60
                    )
                    // ZonedDateTimeのフォーマットに変換
                    outDateTime = fixDateTime?.let { DatetimeProvider.convertNautilusZonedDateTime(it) }
                }
                UseLimitType.FIXED_PERIOD -> {
                    // Same FIXED_PERIOD rule; the string is parsed with the pattern
                    // yyyy-MM-dd'T'HH:mm:ssXXX and Locale.JAPAN, so the input must follow that
                    // pattern.
                    val outFDate = DatetimeProvider.getDateTimeString(
                        DatetimeProvider.getEpochMilli(
                            usedDateTime,
                            "yyyy-MM-dd'T'HH:mm:ssXXX",
                            Locale.JAPAN
                        ) + (config.defaultFixedPeriodUseLimit * MILLI_SECOND),
                        "yyyy-MM-dd'T'HH:mm:ssXXX"
                    )
                    if (outFDate != null) {
                        outDateTime = DatetimeProvider.convertNautilusZonedDateTime(outFDate)
                    }
                }
            }
        }

        return outDateTime
    }

    /**
     * クーポン使用有効期限終了日時までの残り時間の算出(秒単位)
     *
     * @return : Int : 残り時間 - 有効期限切れや未使用の時には Int.MIN_VALUE を返すに注意
     * @see com.seldedex.ma2.core.datetime.DatetimeProvider.getEpochMilli
     * @see com.seldedex.ma2.server_time.NautilusServerTime.now
     */
    @Throws(NautilusDateTimeParseException::class)
    @JvmStatic
    fun calculateUsedCouponValidDurationFromNow(coupon: Coupon): Int {
        // Int.MIN_VALUE is the sentinel for every case without a positive remaining time, so
        // callers must compare against 0 rather than treat the value as a duration.
        var outDuration: Int = Int.MIN_VALUE
        if (coupon.couponUseDateTime == null) { // 未使用(使用されてない)
            return outDuration
        }

        // The end date and the server time are both converted to epoch milliseconds with the same
        // pattern and locale and then subtracted, so offsets in the strings do not distort the
        // difference.
        calculateUsedCouponValidEndDate(coupon)?.dateTimeString?.let { targetDate ->
            Locale.JAPAN.let { locale ->
                // お互い、EpochTimeで直接比較
                val targetEpochMillis = DatetimeProvider.getEpochMilli(targetDate, "yyyy-MM-dd'T'HH:mm:ssXXX", locale)
                NautilusServerTime.now()?.dateTimeString?.let { currentTime ->
                    val difference =
                        targetEpochMillis - DatetimeProvider.getEpochMilli(currentTime, "yyyy-MM-dd'T'HH:mm:ssXXX", locale)
                    // Only a positive difference counts; exactly 0 ms or an expired coupon leaves
                    // Int.MIN_VALUE. Division truncates: 90,500 ms remaining gives 90 seconds.
                    if (difference > 0) {
                        outDuration = (difference / MILLI_SECOND).toInt()
                    }
                }
            }
        }

        return outDuration
    }


    /**
     * クーポンの有効期間の終了を監視する。
     * コンフィギュレーションパラメータに設定された使用有効期間の上限値の終了を待ち、
     * 有効期間が終了した場合に [NautilusCouponUseValidObserver.onCouponInvalid] が呼ばれる（ノーティフィケーション）。
     *
     * @param coupon 監視するクーポン
     * @param observer 有効期間終了を受け取る [NautilusCouponUseValidObserver] 実装
     * @return true:監視登録済み / false: 監視登録できなかった場合。クーポンの使用日時が不正などで有効期間が決定できない場合
     * @see [com.seldedex.ma2.server_time.NautilusServerTime.now]
     * @see [com.seldedex.ma2.core.datetime.DatetimeProvider.isBefore]
     */
    @Throws(NautilusDateTimeParseException::class)
    @JvmStatic
    fun registerCouponUseValidObserver(coupon: Coupon, observer: NautilusCouponUseValidObserver): Boolean {
        // The duration is forced to Int.MIN_VALUE unless isValidUsedCoupon also agrees, so both
        // the remaining seconds and the inclusive end check must pass before a timer is set.
        val duration = calculateUsedCouponValidDurationFromNow(coupon).let {
            if (isValidUsedCoupon(coupon)) {
                it
            } else {
                Int.MIN_VALUE
            }
        }
        val couponId = coupon.couponId
        // A coupon that is unused, expired or whose end cannot be computed returns false and
        // leaves any existing registration for that id untouched.
        val isOK = duration > 0
        if (isOK) {
            // Entries are keyed by coupon id, so registering the same coupon again replaces the
            // stored observer and cancels its timer. The entry is removed before the callback runs.
            synchronized(useValidObserverMap) {
                useValidObserverMap[couponId] = observer
                useValidJobMap.remove(couponId)?.cancel()
                // The coroutine is launched while this thread still holds the lock, and its own
                // check takes the same lock, so it cannot read useValidJobMap before its Job has
                // been stored here.
                useValidJobMap[couponId] = CoroutineScope(Job() + Dispatchers.IO).launch {
                    // Waits the remaining seconds plus one, in milliseconds: 90 seconds remaining
                    // gives a delay of 91,000 ms, so the callback comes after the inclusive end
                    // instant has passed.
                    delay((duration + USED_COUPON_VALID_DURATION_DELAY_SECOND) * MILLI_SECOND)
                    // Fires only if this coroutine's Job is still the one stored for the id; a
                    // timer whose entry was replaced or removed does nothing even if it was
                    // already past its delay when cancelled.
                    val isCurrent = synchronized(useValidObserverMap) {
                        (useValidJobMap[couponId] === coroutineContext[Job]).also {
                            if (it) {
                                useValidJobMap.remove(couponId)
                                useValidObserverMap.remove(couponId)
                            }
                        }
                    }
                    if (isCurrent) {
                        // Runs on a Dispatchers.IO thread after the lock is released, so the
                        // observer can call register or unregister, which take the same lock, and
                        // must switch threads itself for UI work.
                        observer.onCouponInvalid(coupon)
                    }
                }
            }
        }
        return isOK
    }

    /**
     * クーポンの有効期間終了の監視を終わらせる
     *
     * @param coupon 監視終了を行いたいクーポン
     * @see registerCouponUseValidObserver
     */
    @JvmStatic
    fun unregisterCouponUseValidObserver(coupon: Coupon) {
        // Removes the observer and cancels the timer together under the lock; an id without a
        // registration is ignored.
        synchronized(useValidObserverMap) {
            useValidObserverMap.remove(coupon.couponId)
            useValidJobMap.remove(coupon.couponId)?.cancel()
        }
    }

    //endregion

    //region [private] privateメソッド

    /**
     * エラーを解析し、APIのエラーレスポンスなら onApiProcessFailure に、それ以外は onFailure に通知する。
     */
    internal fun parseError(
        e: Throwable,
        onApiProcessFailure: (error: CouponApiError) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        // Errorを解析
        if (e is MaBaasApiInvalidStatusCodeException) {
            // Only a status error whose body is a CouponApiCommonErrorResponse becomes a
            // CouponApiError; any other status error falls through to onFailure like other
            // exceptions.
            val errorResponse = e.errorResponse
            if (errorResponse is CouponApiCommonErrorResponse) {
                // Builds CouponApiError from the body's date, message, code and pId, then returns
                // so onFailure is not called as well.
                onApiProcessFailure(
                    CouponApiError(
                        errorDatetime = NautilusZonedDateTime(errorResponse.date),
                        errorMessage = errorResponse.errorMessage,
                        errorCode = errorResponse.errorCode,
                        errorPId = errorResponse.pId
                    )
                )
                return
            }
        }
        // Throwables that are not Exceptions, such as Errors, are replaced with a generic
        // Exception because onFailure accepts only Exception; the original throwable is not passed
        // on.
        if (e is Exception) {
            onFailure(e)
        } else {
            onFailure(Exception("Unexpected!!"))
        }
    }

    /**
     * クーポン情報のレスポンスをデータモデルとして変換
     *
     * @return [Coupon]
     */
    internal fun convert(apiResponse: CouponApiCommonCouponNormalResponse): Coupon? {
        // Maps every response field into Coupon, wrapping datetimes and parsing Uris; only
        // NumberFormatException becomes null, while any other exception from the constructors
        // propagates.
        var coupon: Coupon? =
            try {
                Coupon(
                    couponId = apiResponse.couponId,
                    couponManageTitle = apiResponse.couponManageTitle,
                    couponImageText = apiResponse.couponImageText,
                    couponText = apiResponse.couponText,
                    noticeText = apiResponse.noticeText,
                    releaseDatetime = NautilusZonedDateTime(apiResponse.releaseDatetime),
                    closeDatetime = apiResponse.closeDatetime?.let {
                        NautilusZonedDateTime(it)
                    },
                    useStartDatetime = apiResponse.useStartDatetime?.let {
                        NautilusZonedDateTime(it)
                    },
                    useEndDatetime = apiResponse.useEndDatetime?.let {
                        NautilusZonedDateTime(it)
                    },
                    barcode = apiResponse.barcode,
                    barcodeImagePath = apiResponse.barcodeImagePath?.let {
                        Uri.parse(it)
                    },
                    couponCode = apiResponse.couponCode,
                    maxSheet = apiResponse.maxSheet,
                    useType = apiResponse.useType?.let {
                        CouponUseType.fromTypeValue(it)
                    },
                    useLimit = apiResponse.useLimit,
                    categoryIds = apiResponse.categoryIds,
                    sortNo = apiResponse.sortNo,
                    searchWord = apiResponse.searchWord,
                    couponImageList = apiResponse.couponImageList?.mapNotNull { image ->
                        val imagePath = image.imagePath
                        val aspectRatio = image.aspectRatio
                        val sortNo = image.sortNo
                        // Images missing any of path, aspect ratio or sort number are skipped,
                        // matching the prize coupon mapping.
                        if (imagePath != null && aspectRatio != null && sortNo != null) {
                            CouponImage(
                                imageUrl = Uri.parse(imagePath),
                                aspectRatio = aspectRatio.toDouble(),
                                sortNumber = sortNo
                            )
                        } else {
                            null
                        }
                    },
                    couponUseDateTime = apiResponse.useDatetime?.let {
                        // useDatetime becomes couponUseDateTime, which the validity calculations
                        // read to tell used from unused coupons.
                        NautilusZonedDateTime(it)
                    },
                    couponType = apiResponse.couponType?.let {
                        CouponType.fromTypeValue(it)
                    },
                    flagFavorite = apiResponse.flagFavorite,
                    useCount = apiResponse.useCount,
                    alias = apiResponse.alias,
                    exchangeId = apiResponse.exchangeId
                )
            } catch (e: NumberFormatException) {
                null
            }

        return coupon
    }

    /**
     * View用クーポン情報を生成
     */
    internal fun convertForView(apiResponse: CouponApiCommonCouponNormalResponse): CouponForView? {
        // Keeps most datetimes as raw strings and adds a computed state and a validity end; as in
        // convert, only NumberFormatException yields null.
        var couponForView: CouponForView? =
            try {
                // validEndDatetime comes from the raw useDatetime through the string version of
                // calculateUsedCouponValidEndDate, so an unused coupon gets null; images are
                // neither filtered nor null-checked here, only ordered by sortNo.
                CouponForView(
                    couponState = getCouponState(apiResponse),
                    useEndDatetimeText = apiResponse.useEndDatetime,
                    couponId = apiResponse.couponId,
                    couponImageText = apiResponse.couponImageText,
                    couponText = apiResponse.couponText,
                    noticeText = apiResponse.noticeText,
                    releaseDatetime = apiResponse.releaseDatetime,
                    closeDatetime = apiResponse.closeDatetime,
                    useStartDatetime = apiResponse.useStartDatetime,
                    useEndDatetime = apiResponse.useEndDatetime,
                    barcode = apiResponse.barcode,
                    validEndDatetime = calculateUsedCouponValidEndDate(apiResponse.useDatetime)?.dateTimeString,
                    barcodeImagePath = apiResponse.barcodeImagePath,
                    couponCode = apiResponse.couponCode,
                    maxSheet = apiResponse.maxSheet,
                    useType = apiResponse.useType,
                    useLimit = apiResponse.useLimit,
                    categoryIds = apiResponse.categoryIds,
                    sortNo = apiResponse.sortNo,
                    searchWord = apiResponse.searchWord,
                    couponImageList = apiResponse.couponImageList
                        ?.map { image ->
                            CouponImageForView(
                                imagePath = image.imagePath,
                                aspectRatio = image.aspectRatio,
                                sortNo = image.sortNo
                            )
                        }?.sortedBy { it.sortNo },
                    useDatetime = apiResponse.useDatetime,
                    couponType = apiResponse.couponType?.let {
                        // Only couponType becomes an enum in this view model; useType stays the
                        // raw value.
                        CouponType.fromTypeValue(it)
                    },
                    exchangeId = apiResponse.exchangeId,
                    flagFavorite = apiResponse.flagFavorite
                )
            } catch (e: NumberFormatException) {
                null
            }

        return couponForView
    }

    /**
     * Field-for-field copy into the public CouponCategory model.
     */
    private fun convert(response: Category): CouponCategory {
        return CouponCategory(
            categoryId = response.categoryId,
            parentCategoryId = response.parentCategoryId,
            hierarchy = response.hierarchy,
            categoryName = response.categoryName,
            sortNo = response.sortNo,
            alias = response.alias
        )
    }

    private fun convert(couponUseInfo: CouponUseInfo): UseCouponTargetId? {
        // Each supported type yields a target id built for that type; PRIZE also needs the
        // exchange id, and any other type, null included, yields null, which useCoupons drops.
        return when (couponUseInfo.coupon.couponType) {
            CouponType.COMMON -> {
                UseCouponTargetId.createUseCommonCouponTargetId(
                    couponId = couponUseInfo.coupon.couponId,
                    couponType = CouponType.COMMON
                )
            }
            CouponType.PRIVATE -> {
                UseCouponTargetId.createUsePrivateCouponTargetId(
                    couponId = couponUseInfo.coupon.couponId,
                    couponType = CouponType.PRIVATE
                )
            }
            CouponType.FAVORITE_SHOP -> {
                UseCouponTargetId.createUseFavoriteShopCouponTargetId(
                    couponId = couponUseInfo.coupon.couponId,
                    couponType = CouponType.FAVORITE_SHOP
                )
            }
            CouponType.PRIZE -> {
                val prizeExchangeId = couponUseInfo.exchangeId
                // A PRIZE coupon without exchangeId cannot be targeted, so null is returned
                // instead of a partial id.
                if (prizeExchangeId != null) {
                    UseCouponTargetId.createUsePrizeCouponTargetId(
                        couponId = couponUseInfo.coupon.couponId,
                        exchangeId = prizeExchangeId,
                        couponType = CouponType.PRIZE,
                    )
                } else {
                    null
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * One CouponSort per key, in the given order; an empty list gives an empty list.
     */
    internal fun convert(sortKeys: List<CouponSortKey>) =
        sortKeys.map { sortKey ->
            CouponSort.createCouponSort(
                convertSortKeyName(sortKey),
                convertSortType(sortKey)
            )
        }

    /**
     * Exhaustive when over the enum with no else, so a key name added to CouponSortKey.KeyName
     * will not compile until it is mapped here.
     */
    private fun convertSortKeyName(sortKey: CouponSortKey) =
        when (sortKey.keyName) {
            // Publish start and end map to the API's release and close datetimes.
            CouponSortKey.KeyName.PUBLISH_START_DATE_TIME ->
                SortKeyName.RELEASE_DATETIME
            CouponSortKey.KeyName.PUBLISH_END_DATE_TIME ->
                SortKeyName.CLOSE_DATETIME
            CouponSortKey.KeyName.USE_START_DATE_TIME ->
                SortKeyName.USE_START_DATETIME
            CouponSortKey.KeyName.USE_END_DATE_TIME ->
                SortKeyName.USE_END_DATETIME
            CouponSortKey.KeyName.SORT_NUMBER ->
                SortKeyName.SORT_NO
        }

    /**
     * Also exhaustive: ASCENDING maps to ASC and DESCENDING to DESC.
     */
    private fun convertSortType(sortKey: CouponSortKey) =
        when (sortKey.order) {
            CouponSortKey.Order.ASCENDING ->
                SortType.ASC
            CouponSortKey.Order.DESCENDING ->
                SortType.DESC
        }

    internal fun convert(optionParams: Map<String, String>): List<UseCouponOption> {
        // One UseCouponOption per entry, in the map's iteration order; an empty map gives an empty
        // list.
        return optionParams.map { UseCouponOption(it.key, it.value) }
    }

    //endregion
}
