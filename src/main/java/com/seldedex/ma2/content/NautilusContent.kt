package com.seldedex.ma2.content

import android.app.Activity
import android.content.Context
import android.location.Location
import android.net.Uri
import android.os.Bundle
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.content.api.Category
import com.seldedex.ma2.content.api.ContentApiClient
import com.seldedex.ma2.content.api.ContentApiClientImpl
import com.seldedex.ma2.content.api.ContentApiCommonContentNormalResponse
import com.seldedex.ma2.content.api.ContentApiCommonErrorResponse
import com.seldedex.ma2.content.api.ContentSort
import com.seldedex.ma2.content.api.ContentViewLog
import com.seldedex.ma2.content.api.SortKeyName
import com.seldedex.ma2.content.api.SortType
import com.seldedex.ma2.content.config.NautilusContentConfig
import com.seldedex.ma2.content.view.CategoryForView
import com.seldedex.ma2.content.view.ContentBrowseType
import com.seldedex.ma2.content.view.ContentForView
import com.seldedex.ma2.content.view.ContentImageForView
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
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import java.io.IOException
import java.time.ZonedDateTime
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext

/**
 * The module that manage all processes for contents.
 *
 * Provides APIs to Customer App.
 * * Get the content list
 * * Adding/deleting content favorites
 * * and so on..
 *
 */
object NautilusContent: NautilusModule
    , NautilusCore
    , NautilusIdentifyModule
    , NautilusEventSender
    , NautilusLatestLocationFeeder {
    internal lateinit var config: NautilusContentConfig

    override val configFileName: String
        get() = "moduleapps-contents.json"

    // Unset until execInitialize assigns it, so a call made before initialization throws
    // UninitializedPropertyAccessException.
    internal lateinit var apiClient: ContentApiClient

    override val nautilusApiKey: String
        get() = NautilusApp.nautilusApiKey
    override val nautilusAppInfo: NautilusAppInfo
        get() = NautilusApp.nautilusAppInfo
    override val nautilusDeviceInfo: NautilusDeviceInfo
        get() = NautilusApp.nautilusDeviceInfo
    override val nautilusConfig: NautilusAppConfig
        get() = NautilusApp.nautilusConfig
    override val nautilusLogLevel: LogLevel
        get() = NautilusApp.nautilusLogLevel
    override val shopAccountAppId: Int
        get() = NautilusApp.shopAccountAppId
    override val applicationContext: Context
        get() = NautilusApp.applicationContext
    // Reads and writes go straight to NautilusApp, so this object holds no copy of the listener.
    override var nautilusGlobalEventListener: NautilusGlobalEventListener?
        get() = NautilusApp.nautilusGlobalEventListener
        set(value) {
            NautilusApp.nautilusGlobalEventListener = value
        }
    override val latestLocation: Location?
        get() = NautilusApp.latestLocation
    override val cId: String
        get() = NautilusIdentify.cId

    override val pId: String
        get() = NautilusIdentify.pId

    override val cryptographyUtil: CoreCryptographyUtil
        get() = NautilusApp.cryptographyUtil

    // Evaluated once, on first use, and it reads the application context at that moment. It is used
    // as a delay, so the unit is milliseconds.
    internal val waitingForRetry: Long by lazy { NautilusApp.applicationContext.resources.getInteger(R.integer.content_api_timer_waiting_mils).toLong() }

    private val initialized = AtomicBoolean(false)
    private val initializeMutex = Mutex()

    // Returns the live flag rather than a snapshot, so callers see later changes.
    override val isInitialized: AtomicBoolean
        get() = initialized

    override suspend fun initialize(){
        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("#31007 initialize start")
        }
        // The launched coroutine is a child of the caller's Job, so cancelling the caller cancels
        // initialization, and a failure in execInitialize cancels the caller too.
        val scope =
            CoroutineScope(coroutineContext + Dispatchers.IO)
        scope.launch {
            execInitialize()
        }.join()
        if (LogLevel.Debug.canLogging(Plank.logLevel)) {
            Timber.d("#31007 initialize end")
        }
    }

    internal suspend fun execInitialize(){
        if (NautilusApp.initialized.not()) throw IllegalStateException(
            "${NautilusContent::class.java.simpleName}" +
                    ":NautilusApp is not initialized in this process. " +
                    "call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate().}")

        /**
         * Add LifeCycle callbacks
         */
        NautilusApp.modules.add(this)

        // Checked before taking the lock so repeated calls return without waiting on the mutex.
        if (initialized.get()) {
            if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                Timber.w("initialize abort:already initialized")
            }
            return
        }

        initializeMutex.withLock {
            // Checked again under the lock because another caller may have finished initialization
            // while this one waited.
            if (initialized.get()) {
                if (LogLevel.Warn.canLogging(Plank.logLevel)) {
                    Timber.w("initialize abort:already initialized(withLock)")
                }
                return
            }

            NetworkUtil.setLogLevel(nautilusLogLevel)
            apiClient =
                ContentApiClientImpl(
                    nautilusApiKey,
                    nautilusConfig.environment,
                    nautilusAppInfo,
                    NetworkUtil.okHttpClient()
                )
            config = NautilusContentConfig(NautilusConfig)
            // This runs only on the first successful initialization, so the module is added to
            // senderList once.
            NautilusApp.senderList.add(this)
            // The flag is set last and under the lock, so true means apiClient and config are
            // already assigned.
            initialized.set(true)
        }
    }

    /**
     * Gets the category list for the views, retrying failed requests after a wait.
     */
    internal suspend fun getCategoryList(): List<CategoryForView> = withContext(Dispatchers.IO) {
        val categoryList = ArrayList<CategoryForView>()
        // The flow emits only after the request returns, so a failed attempt adds nothing to
        // categoryList and no partial results mix across retries.
        val getCategoryListFlow = flow {
            emitCategoryList(this)
        }.retryWhen { cause, _ ->
            delay(waitingForRetry)
            cause is IOException
        }
        getCategoryListFlow.collect { response ->
            response.items?.forEach {
                categoryList.add(
                    CategoryForView(
                        categoryId = it.categoryId,
                        parentCategoryId = it.parentCategoryId,
                        hierarchy = it.hierarchy,
                        categoryName = it.categoryName,
                        sortNo = it.sortNo,
                        alias = it.alias
                    )
                )
            }
        }
        categoryList
    }

    /**
     * Gets a list of contents.
     *
     * @param offset An offset value
     * @param limit A limit value
     * @param useCache Whether use cache or not
     * @param contentIdList A list of content IDs
     * @param categoryIdList A list of category IDs
     * @param sortKeys Sort key
     * @param checkDateTime Targeted date and time
     */
    internal suspend fun getContentListForView(
        offset: Int? = null,
        limit: Int? = null,
        useCache: Boolean? = null,
        contentIdList: List<Int>? = null,
        categoryIdList: List<Int>? = null,
        sortKeys: List<ContentSortKey>? = null,
        checkDateTime: NautilusZonedDateTime? = null)
            = withContext(Dispatchers.IO) {
        // The common, private and favourite-shop contents, merged and sorted by the first key.
        ContentListForViewTask(sortKeys, offset, limit, useCache, contentIdList, categoryIdList, checkDateTime)(this)
    }

    /**
     * Gets a list of favorite contents.
     *
     * @param limit A limit value
     * @param offset An offset value
     */
    internal suspend fun getFavoriteContentList(
        limit: Int? = null,
        offset: Int? = null,
    ): List<ContentForView> = withContext(Dispatchers.IO) {
        FavoriteContentListTask(offset, limit)()
    }

    /**
     * Adds content(s) into the favorites.
     *
     * @param contentIdList A list of content IDs
     */
    internal suspend fun addFavoriteContent(contentIdList: List<Int>) {
        withContext(Dispatchers.IO) {
            com.seldedex.ma2.content.addFavoriteContent(contentIdList)
        }
    }

    /**
     * Deletes content(s) from the faborites
     * @param contentIdList A list of content IDs
     */
    internal suspend fun deleteFavoriteContent(contentIdList: List<Int>) {
        withContext(Dispatchers.IO) {
            com.seldedex.ma2.content.deleteFavoriteContent(contentIdList)
        }
    }

    /**
     * Logs contents views
     *
     * @param contentId Content ID
     * @param contentBrowseType Content browse type
     * @param viewDatetime Viewed content date and time
     */
    suspend internal fun logContentView(
        contentId: Int,
        contentBrowseType: ContentBrowseType,
        viewDatetime: String = DatetimeProvider.now()
    ) {
        withContext(Dispatchers.IO) {
            com.seldedex.ma2.content.logContentView(
                contentId = contentId,
                viewDatetime = viewDatetime,
                contentBrowseType = contentBrowseType
            )
        }
    }

    /**
     * Logs contents views
     *
     * @param contentViewLogList The logs that will be posted.
     */
    suspend internal fun logContentView(
        contentViewLogList: List<ContentViewLog>
    ) {
        withContext(Dispatchers.IO) {
            com.seldedex.ma2.content.logContentView(
                contentViewLogList = contentViewLogList
            )
        }
    }

    /**
     * Gets the list of commons(General and personalized) contents
     *
     * @param offset An offset value
     * @param limit  A limit value
     * @param useCache  Whether use cache or not
     * @param contentIdList  A list of content IDs
     * @param categoryIdList A list of category IDs
     * @param sortKeys   Sort key
     * @param checkDateTime  Check date and time
     */
    internal suspend fun getCommonContentListCore(
        offset: Int? = null,
        limit: Int? = null,
        useCache: Boolean? = null,
        contentIdList: List<Int>? = null,
        categoryIdList: List<Int>? = null,
        sortKeys: List<ContentSortKey>? = null,
        checkDateTime: NautilusZonedDateTime? = null): List<ContentApiCommonContentNormalResponse>
        = withContext(Dispatchers.IO) {
        fetchCommonContentListItems(
            contentIdList = contentIdList,
            checkDateTime = checkDateTime,
            categoryIdList = categoryIdList,
            limit = limit,
            offset = offset,
            useCache = useCache,
            sortKeys = sortKeys
        )
    }

    /**
     *
     * Gets the list of commons(General and personalized) contents.
     *
     * @param responseListener Listener for callback
     * @param offset An offset value of contents
     * @param limit A limit value of contents
     * @param useCache Whether use cache or not
     * @param contentIdList A list of content IDs
     * @param categoryIdList A list of category IDs
     * @param sortKeys Sort key
     * @param checkDateTime Target content date and time
     */
    @JvmStatic
    fun getCommonContentList(
        offset: Int?,
        limit: Int?,
        useCache: Boolean?,
        contentIdList: List<Int>?,
        categoryIdList: List<Int>?,
        sortKeys: List<ContentSortKey>?,
        checkDateTime: NautilusZonedDateTime?,
        responseListener: ContentListResponseListener) {
        val exceptionHandler = createCoroutineExceptionHandler(responseListener)
        // Each call starts a root coroutine with a fresh Job that no lifecycle owns. onSuccess
        // runs on an IO thread, not the main thread. An exception from the request, from
        // conversion or from onSuccess itself reaches exceptionHandler and is reported through the
        // listener.
        CoroutineScope(Job() + Dispatchers.IO).launch(exceptionHandler)  {
            // A failure inside async also fails this parent launch, so await never hands a partial
            // result to onSuccess.
            val result = async {
                val response = getCommonContentListCore(
                    contentIdList = contentIdList,
                    checkDateTime = checkDateTime,
                    categoryIdList = categoryIdList,
                    limit = limit,
                    offset = offset,
                    useCache = useCache,
                    sortKeys = sortKeys
                )

                response.map {
                    convert(it)
                }
            }

            responseListener.onSuccess(result.await())
        }
    }


    /**
     * Gets the count of commons(General and personalized) contents.
     *
     * @param responseListener Listener for callback
     * @param checkDateTime Check date and time
     */
    @JvmStatic
    fun getCommonContentCount(checkDateTime: NautilusZonedDateTime?,
                              responseListener: ContentCountResponseListener) {
        val exceptionHandler = createCoroutineExceptionHandler(responseListener)
        CoroutineScope(Job() + Dispatchers.IO).launch(exceptionHandler)  {
            val result = async {
                // No filters or paging are sent, so the count covers whatever the API returns by
                // default. checkDateTime is used only for the local period filter below.
                val response = getCommonContentListCore()

                val completeContentResponseArray = response.filterIsInstance<ContentApiCommonContentNormalResponse>()
                    .filter {
                        //get start date and end date from Content
                        val start: NautilusZonedDateTime? =
                            if(it.publishStartDatetime != null) {
                                val str = it.publishStartDatetime
                                NautilusZonedDateTime(value = str)
                            }else {
                                it.eventStartDatetime?.let { NautilusZonedDateTime(value = it) } }

                        val end: NautilusZonedDateTime? =
                            if(it.publishEndDatetime != null) {
                                val str = it.publishEndDatetime
                                NautilusZonedDateTime(value = str)
                            }else {
                                it.eventEndDatetime?.let { NautilusZonedDateTime(value = it) } }

                        //filter the enabled period
                        checkDateTime?.isEnabled(start, end) ?: true
                    }

                //return count information
                completeContentResponseArray.size
            }

            responseListener.onSuccess(result.await())


        }
    }

    /**
     * Gets the list of private contents
     *
     * @param offset An offset value
     * @param limit  A limit value
     * @param useCache  Whether use cache or not
     * @param contentIdList  A list of content IDs
     * @param categoryIdList A list of category IDs
     * @param sortKeys   Sort key
     * @param checkDateTime  Check date and time
     */
    internal suspend fun getPrivateContentListCore(
        offset: Int?,
        limit: Int?,
        useCache: Boolean?,
        contentIdList: List<Int>?,
        categoryIdList: List<Int>?,
        sortKeys: List<ContentSortKey>?,
        checkDateTime: NautilusZonedDateTime?): List<ContentApiCommonContentNormalResponse>
            = withContext(Dispatchers.IO) {
        com.seldedex.ma2.content.getPrivateContentListCore(
        offset = offset,
        limit = limit,
        useCache = useCache,
        contentIdList = contentIdList,
        categoryIdList = categoryIdList,
        sortKeys = sortKeys,
        checkDateTime = checkDateTime
    )
    }

    /**
     *
     * Gets the list of private contents
     *
     * @param responseListener Listener for callback
     * @param offset An offset value of contents
     * @param limit A limit value of contents
     * @param useCache Whether uses cache or not
     * @param contentIdList A list of content IDs
     * @param categoryIdList A list of category IDs
     * @param sortKeys Sort key
     * @param checkDateTime Filtering content date and time
     */
    @JvmStatic
    fun getPrivateContentList(
        offset: Int?,
        limit: Int?,
        useCache: Boolean?,
        contentIdList: List<Int>?,
        categoryIdList: List<Int>?,
        sortKeys: List<ContentSortKey>?,
        checkDateTime: NautilusZonedDateTime?,
        responseListener: ContentListResponseListener) {
        val exceptionHandler = createCoroutineExceptionHandler(responseListener)
        CoroutineScope(Job() + Dispatchers.IO).launch(exceptionHandler)  {
            val result = async {
                val response = getPrivateContentListCore(
                    contentIdList = contentIdList,
                    checkDateTime = checkDateTime,
                    categoryIdList = categoryIdList,
                    limit = limit,
                    offset = offset,
                    useCache = useCache,
                    sortKeys = sortKeys
                )

                response.map {
                    convert(it)
                }
            }

            responseListener.onSuccess(result.await())
        }
    }

    /**
     * Gets the count of private contents
     *
     * @param responseListener Listener for callback
     * @param checkDateTime Filtering content date and time
     */
    @JvmStatic
    fun getPrivateContentCount(
        checkDateTime: NautilusZonedDateTime?,
        responseListener: ContentCountResponseListener) {
        val exceptionHandler = createCoroutineExceptionHandler(responseListener)
        CoroutineScope(Job() + Dispatchers.IO).launch(exceptionHandler)  {
            val result = async {
                // checkDateTime is not sent to the API here; it filters the returned list locally
                // instead.
                val response = getPrivateContentListCore(
                    offset = null,
                    limit = null,
                    useCache = null,
                    contentIdList = null,
                    categoryIdList = null,
                    sortKeys = null,
                    checkDateTime = null
                )

                val completeContentResponseArray = response.filterIsInstance<ContentApiCommonContentNormalResponse>()
                    .filter {
                        //get start date and end date from Content
                        val start: NautilusZonedDateTime? =
                            if(it.publishStartDatetime != null) {
                                val str = it.publishStartDatetime
                                NautilusZonedDateTime(value = str)
                            }else {
                                it.eventStartDatetime?.let { NautilusZonedDateTime(value = it) } }

                        val end: NautilusZonedDateTime? =
                            if(it.publishEndDatetime != null) {
                                val str = it.publishEndDatetime
                                NautilusZonedDateTime(value = str)
                            }else {
                                it.eventEndDatetime?.let { NautilusZonedDateTime(value = it) } }

                        //filter the enabled period
                        checkDateTime?.isEnabled(start, end) ?: true
                    }

                //return count information
                completeContentResponseArray.size
            }

            responseListener.onSuccess(result.await())


        }
    }

    /**
     * Gets the list of favorite contents from shops filtered by the location you specified.
     * 
     * @param offset An offset value
     * @param limit  A limit value
     * @param useCache  Whether use cache or not
     * @param contentIdList  A list of content IDs
     * @param categoryIdList A list of category IDs
     * @param sortKeys   Sort key
     * @param checkDateTime  Check date and time
     */
    internal suspend fun getFavoriteShopContentListCore(
        offset: Int?,
        limit: Int?,
        useCache: Boolean?,
        contentIdList: List<Int>?,
        categoryIdList: List<Int>?,
        sortKeys: List<ContentSortKey>?,
        checkDateTime: NautilusZonedDateTime?): List<ContentApiCommonContentNormalResponse>
            = withContext(Dispatchers.IO) {
        com.seldedex.ma2.content.getFavoriteShopContentListCore(
        contentIdList = contentIdList,
        checkDateTime = checkDateTime,
        categoryIdList = categoryIdList,
        limit = limit,
        offset = offset,
        useCache = useCache,
        sortKeys = sortKeys
    )
    }


    /**
     * Gets the list of favorite contents from shops
     * filtered by the location you specified.
     *
     * @param responseListener Listener for callback
     * @param offset An offset value of contents
     * @param limit A limit value of contents
     * @param useCache Whether use cache or not
     * @param contentIdList A list of content IDs
     * @param categoryIdList A list of category IDs
     * @param sortKeys Sort key
     * @param checkDateTime Reference date and time
     */
    @JvmStatic
    fun getFavoriteShopContentList(
        offset: Int?,
        limit: Int?,
        useCache: Boolean?,
        contentIdList: List<Int>?,
        categoryIdList: List<Int>?,
        sortKeys: List<ContentSortKey>?,
        checkDateTime: NautilusZonedDateTime?,
        responseListener: ContentListResponseListener) {
        val exceptionHandler = createCoroutineExceptionHandler(responseListener)
        CoroutineScope(Job() + Dispatchers.IO).launch(exceptionHandler)  {
            val result = async {
                val response = getFavoriteShopContentListCore(
                    contentIdList = contentIdList,
                    checkDateTime = checkDateTime,
                    categoryIdList = categoryIdList,
                    limit = limit,
                    offset = offset,
                    useCache = useCache,
                    sortKeys = sortKeys
                )

                response.map {
                    convert(it)
                }
            }

            responseListener.onSuccess(result.await())
        }

    }


    /**
     * Gets the count of favorite contents from shops
     * filtered by the location you specified.
     *
     * @param responseListener Listener for callback
     * @param checkDateTime Target date and time
     */
    @JvmStatic
    fun getFavoriteShopContentCount(
        checkDateTime: NautilusZonedDateTime?,
        responseListener: ContentCountResponseListener) {
            val exceptionHandler = createCoroutineExceptionHandler(responseListener)
            CoroutineScope(Job() + Dispatchers.IO).launch(exceptionHandler)  {
                val result = async {
                    // checkDateTime is not sent to the API here; it filters the returned list
                    // locally instead.
                    val response = getFavoriteShopContentListCore(
                        offset = null,
                        limit = null,
                        useCache = null,
                        contentIdList = null,
                        categoryIdList = null,
                        sortKeys = null,
                        checkDateTime = null
                    )

                    val completeContentResponseArray = response.filterIsInstance<ContentApiCommonContentNormalResponse>()
                        .filter {
                            //get start date and end date from Content
                            val start: NautilusZonedDateTime? =
                                if(it.publishStartDatetime != null) {
                                    val str = it.publishStartDatetime
                                    NautilusZonedDateTime(value = str)
                                }else {
                                    it.eventStartDatetime?.let { NautilusZonedDateTime(value = it) } }

                            val end: NautilusZonedDateTime? =
                                if(it.publishEndDatetime != null) {
                                    val str = it.publishEndDatetime
                                    NautilusZonedDateTime(value = str)
                                }else {
                                    it.eventEndDatetime?.let { NautilusZonedDateTime(value = it) } }

                            //filter the enabled period
                            checkDateTime?.isEnabled(start, end) ?: true
                        }

                    //return count information
                    completeContentResponseArray.size
                }

                responseListener.onSuccess(result.await())


            }
    }

    /**
     * Added or removed favorite contents from list of favorites.
     *
     * @param addFavoriteContentIdList IDs of that be added as favorites.
     * @param removeFavoriteContentIdList Removing from list content IDs
     * @param responseListener Listener for callback
     */
    @JvmStatic
    fun updateFavorite(
        addFavoriteContentIdList: List<Int>?,
        removeFavoriteContentIdList: List<Int>?,
        responseListener: UpdateFavoriteResponseListener
    ) {
        val exceptionHandler = createCoroutineExceptionHandler(responseListener)
        CoroutineScope(Job() + Dispatchers.IO).launch(exceptionHandler) {
            val result = async {
                updateFavoriteRequest(
                    addFavoriteContentIdList = addFavoriteContentIdList.orEmpty(),
                    removeFavoriteContentIdList = removeFavoriteContentIdList.orEmpty()
                )
            }
            // Awaiting first means onSuccess is called only after the update request completes; a
            // failed request goes to the handler instead. The response body is not passed on.
            result.await()
            responseListener.onSuccess(Unit)
        }
    }

    /**
     * Gets a list of favorite contents.
     *
     * @param responseListener Listener for callback
     */
    @JvmStatic
    fun getFavoriteContentList(
        responseListener: ContentListResponseListener
    ) {
        val exceptionHandler = createCoroutineExceptionHandler(responseListener)
        CoroutineScope(Job() + Dispatchers.IO).launch(exceptionHandler) {
            // This inner coroutine has its own Job, so it is not a child of the outer launch. The
            // outer one finishes at once, and errors from the request or from onSuccess go to the
            // second handler created here.
            CoroutineScope(Job() + Dispatchers.IO).launch(createCoroutineExceptionHandler(responseListener)) {
                fetchFavoriteContentList(responseListener)
            }
        }

    }

    /**
     * Gets the category list of the contents.
     *
     * @param responseListener Listener for callback
     */
    @JvmStatic
    fun getContentCategoryList(
        responseListener: CategoryListResponseListener
    ) {
        val exceptionHandler = createCoroutineExceptionHandler(responseListener)
        CoroutineScope(Job() + Dispatchers.IO).launch(exceptionHandler) {
            val result = async {
                contentCategoryListDeferredResult()
            }

            responseListener.onSuccess(result.await())
        }
    }

    /**
     * Sends the log of content(s) information display or Web transition
     *
     * @param contentLogList List of content logs information
     * @param responseListener Listener for callback
     */
    @JvmStatic
    fun sendContentLog(
        contentLogList: List<ContentLog>,
        responseListener: SendContentLogResponseListener
    ) {

        val exceptionHandler = createCoroutineExceptionHandler(responseListener)
        CoroutineScope(Job() + Dispatchers.IO).launch(exceptionHandler) {
            val result = async {
                sendContentLogRequest(contentLogList)
            }
            result.await()
            responseListener.onSuccess(Unit)
        }
    }

    fun Throwable.parseError(
        onApiProcessFailure: (apiError: ContentApiError) -> Unit,
        onFailure: (exception: Exception) -> Unit) {
        // Only an error response of type ContentApiCommonErrorResponse becomes an API failure. The
        // safe cast sends any other error-response type to onFailure with the original exception.
        if (this is MaBaasApiInvalidStatusCodeException) {
            val errorResponse =
                this.errorResponse as? ContentApiCommonErrorResponse
            if (errorResponse != null) {
                onApiProcessFailure(
                    ContentApiError(
                        date = com.seldedex.ma2.core.datetime.NautilusZonedDateTime(errorResponse.date),
                        errorMessage = errorResponse.errorMessage,
                        errorCode = errorResponse.errorCode,
                        pId = errorResponse.pId
                    )
                )
                return
            }
        }
        if (this is Exception) {
            onFailure(this)
        } else {
            // A Throwable that is not an Exception, such as an Error, is replaced by a generic
            // Exception, so the original is not passed to the listener.
            onFailure(java.lang.Exception("Unexpected!!"))
        }
    }

    internal fun convert(response: ContentApiCommonContentNormalResponse): Content {
        return Content(
            contentId = response.contentId,
            contentManageTitle = response.contentManageTitle,
            contentTitle = response.contentTitle,
            contentText = response.contentText,
            publishStartDateTime = NautilusZonedDateTime(response.publishStartDatetime),
            publishEndDateTime = response.publishEndDatetime?.let { NautilusZonedDateTime(it) },
            eventStartDateTime = response.eventStartDatetime?.let { NautilusZonedDateTime(it) },
            eventEndDateTime = response.eventEndDatetime?.let { NautilusZonedDateTime(it) },
            barcodeText = response.barcode,
            barcodeImageUrl = response.barcodeImagePath?.let { Uri.parse(it) },
            categoryIds = response.categoryIds,
            sortNumber = response.sortNo,
            searchWord = response.searchWord,
            contentImages = response.contentImageList?.mapNotNull {
                // An image missing its path, aspect ratio or sortNo is dropped rather than failing
                // the whole conversion. The remaining images keep the response order.
                ContentImage(
                    imageUrl = it.imagePath?.let { Uri.parse(it) } ?: return@mapNotNull null,
                    aspectRatio = it.aspectRatio?.toDouble() ?: return@mapNotNull null,
                    sortNumber = it.sortNo ?: return@mapNotNull null
                )
            },
            contentType = response.contentType?.let { ContentType.fromTypeValue(it) },
            isFavorited = response.flagFavorite
        )
    }

    internal fun convertForView(response: ContentApiCommonContentNormalResponse): ContentForView {
        return ContentForView(
            publishStartDatetimeText = response.publishStartDatetime,
            contentId = response.contentId,
            contentTitle = response.contentTitle,
            contentText = response.contentText,
            publishStartDatetime = response.publishStartDatetime,
            publishEndDatetime = response.publishEndDatetime,
            eventStartDatetime = response.eventStartDatetime,
            eventEndDatetime = response.eventEndDatetime,
            barcode = response.barcode,
            barcodeImagePath = response.barcodeImagePath,
            categoryIds = response.categoryIds,
            sortNo = response.sortNo,
            searchWord = response.searchWord,
            contentImageList = response.contentImageList?.map {
                // Unlike convert, every image is kept here. sortedBy is stable and puts a null
                // sortNo before any number, so sortNo values null, 2, 1 come out as null, 1, 2.
                ContentImageForView(it.imagePath, it.aspectRatio, it.sortNo)
            }?.sortedBy { it.sortNo },
            contentType = response.contentType?.let { ContentType.fromTypeValue(it) },
            flagFavorite = response.flagFavorite
        )
    }

    internal fun convert(category: Category): ContentCategory {
        return ContentCategory(
            categoryId = category.categoryId,
            parentCategoryId = category.parentCategoryId,
            hierarchy = category.hierarchy,
            categoryName = category.categoryName,
            sortNumber = category.sortNo,
            alias = category.alias
        )
    }

    internal fun convert(sortKeys: List<ContentSortKey>): List<ContentSort> = sortKeys.convert()

    // The list order is kept, so the first key stays the primary sort.
    private fun List<ContentSortKey>.convert(): List<ContentSort> {
        return this.map {
            ContentSort.createContentSort(it.convertSortKeyName(), it.convertSortType())
        }
    }

    private fun ContentSortKey.convertSortKeyName(): SortKeyName {
        // With no else branch, this when must cover every KeyName, so adding a key does not
        // compile until it is mapped here.
        return when (this.keyName) {
            ContentSortKey.KeyName.PUBLISH_START_DATE_TIME -> SortKeyName.RELEASE_DATETIME
            ContentSortKey.KeyName.PUBLISH_END_DATE_TIME -> SortKeyName.CLOSE_DATETIME
            ContentSortKey.KeyName.SORT_NUMBER -> SortKeyName.SORT_NO
        }
    }

    private fun ContentSortKey.convertSortType(): SortType {
        // With no else branch, this when must cover every Order value.
        return when (this.order) {
            ContentSortKey.Order.ASCENDING -> SortType.ASC
            ContentSortKey.Order.DESCENDING -> SortType.DESC
        }
    }

    /**
     * Creates a handler that passes uncaught errors of the coroutine to the listener.
     */
    private fun <T> createCoroutineExceptionHandler(responseListener: BaseContentResponseListener<T>): CoroutineExceptionHandler {
        // The handler sees only exceptions that reach the root coroutine it was given to. It runs
        // on the thread where the failure happened.
        return ParseErrorHandler(CoroutineExceptionHandler, responseListener)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    interface BaseContentResponseListener<T> {
        fun onSuccess(result: T)


        fun onFailure(exception: Exception)

        fun onApiProcessFailure(error: ContentApiError)
    }

    /**
     * Listener for callback of content list
     */
    interface ContentListResponseListener : BaseContentResponseListener<List<Content>>

    /**
     * Listener for callback of content count
     */
    interface ContentCountResponseListener : BaseContentResponseListener<Int>

    /**
     * Listener for callback of favorites updates
     */
    interface UpdateFavoriteResponseListener : BaseContentResponseListener<Unit>

    /**
     * Listener for callback
     */
    interface CategoryListResponseListener : BaseContentResponseListener<List<ContentCategory>>

    /**
     * Listener for sending callback of contents information
     */
    interface SendContentLogResponseListener : BaseContentResponseListener<Unit>

    // This scope lives as long as the object and is never cancelled here.
    private val sendEventScope
            = CoroutineScope(Job() + Dispatchers.IO)

    override fun sendNautilusEvent(eventType: String, eventProperties: Map<String, Any>?) {
        // The call returns at once, and the event is sent later on an IO thread.
        sendEventScope.launch {
            sendNautilusEventStart(eventType)
        }
    }
}
