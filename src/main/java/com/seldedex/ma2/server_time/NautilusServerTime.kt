/*
 * Keeps a server-derived current time: one or more fetches from a time-check API, then a clock
 * that advances the last fetched server time by the device clock elapsed since that fetch.
 * Initialization requires NautilusApp to be initialized, registers the module, runs one fetch to
 * completion and then starts a periodic update loop. Lifecycle callbacks cancel the one-shot and
 * periodic jobs on pause and restart them on resume. Fetch failures set the status to INVALID so
 * that now() returns null, and the failure type decides whether to retry after waiting for the
 * network or to give up.
 */
package com.seldedex.ma2.server_time

import android.app.Activity
import android.os.Bundle
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.server_time.api.TimeCheckApiClient
import com.seldedex.ma2.server_time.api.TimeCheckApiClientImpl
import com.seldedex.ma2.server_time.api.TimeCheckResponse
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkUtil
import com.squareup.moshi.JsonDataException
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.yield

/**
 * 現在日時を取得するためのクラス。
 *
 */
object NautilusServerTime : NautilusModule, NautilusCore by NautilusApp {

    /**
     * Storage keys read through cryptographyUtil in now(): the raw server time string and the
     * device epoch millis at which it was received.
     */
    private const val KEY_SERVER_TIME_JST: String = "__NAUTILUS_SERVER_TIME_JST"
    private const val KEY_SERVER_TIME_RESPONSE_TIME: String = "__NAUTILUS_SERVER_TIME_RESPONSE_TIME"
    private const val PATTERN_ISO_8601_JSR310: String = "uuuu-MM-dd'T'HH:mm:ssXXX" // ISO8601
    /**
     * Fourteen digits with no zone or offset, so now() parses it as a local date-time before
     * adding elapsed time.
     */
    private const val PATTERN_SERVER_TIME_API: String = "uuuuMMddHHmmss" // サーバ時刻チェックAPIのレスポンスの形式

    /**
     * Scope used only by updateServerTime, separate from continuousUpdateScope.
     */
    private val serverTimeCoroutineScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.IO)
    internal var updateServerTimeOneShotJob: Job? = null
    internal var updateServerTimeJob: Job? = null
    private val continuousUpdateScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.IO)
    internal var waitForNetworkAvailableJob: Job? = null

    /**
     * Both intervals are in seconds and are multiplied by 1000 wherever a millisecond value is
     * needed, giving 60,000 ms and 600,000 ms.
     */
    private var retryTimeInterval: Int = 60 // 60秒固定
    private var updateTimeInterval: Int = 600 // 10分固定

    // サービスのステータス
    internal var status: NautilusServerTimeStatus? = null

    /**
     * Checked once without the lock and again inside initializeMutex, so concurrent initialize
     * calls set up apiClient and the update jobs only once.
     */
    private val initialized = AtomicBoolean(false)

    override val isInitialized: AtomicBoolean
        get() = initialized

    private val initializeMutex = Mutex()

    internal var apiClient: TimeCheckApiClient? = null

    override val configFileName: String? = null

    override suspend fun initialize() {
        Plank.d("#31007 initialize start")
        // Runs on IO with the caller's context, and join keeps initialize suspended until
        // execInitialize finishes or throws.
        CoroutineScope(coroutineContext + Dispatchers.IO).launch {
            execInitialize()
        }.join()
        Plank.d("#31007 initialize end")
    }

    internal suspend fun execInitialize() {
        // Precondition: a call before NautilusApp is initialized throws instead of registering the
        // module.
        if (!NautilusApp.initialized) {
            throw IllegalStateException(
                "${this::class.java.simpleName}:" +
                    "NautilusApp is not initialized in this process. " +
                    "call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate().}",
            )
        }
        // NautilusAppに参加することでAPIが利用可能になる
        NautilusApp.modules.add(this)
        // Fast path that skips taking the mutex once initialization has completed.
        if (initialized.get()) {
            Plank.w("initialize abort:already initialized")
            return
        }
        initializeMutex.withLock {
            // 本処理の排他制御
            if (!initialized.get()) {
                NetworkUtil.setLogLevel(nautilusLogLevel)
                apiClient = TimeCheckApiClientImpl(
                    nautilusConfig.environment,
                    NetworkUtil.okHttpClient(),
                )

                // A failure of the first fetch is only logged, so initialization still completes
                // when the server cannot be reached.
                val job: Job? = CoroutineScope(Job() + Dispatchers.IO).launch(
                    CoroutineExceptionHandler { _, throwable -> Plank.w(throwable.toString()) },
                ) {
                    updateServerTimeOneShot(onInitialize = true)
                }
                updateServerTimeOneShotJob = job
                // Joining before setting the flag means the first fetch attempt has finished
                // before the module is reported as initialized and before the periodic loop
                // starts.
                job?.join()
                initialized.set(true)
                startContinuousUpdateServerTime()
            } else {
                Plank.w("initialize abort:already initialized(withLock)")
            }
        }
    }

    override fun onResume() {
        // Restarts the one-shot fetch only if onPause cancelled it; a job that finished normally
        // is not restarted.
        if (updateServerTimeOneShotJob?.isCancelled == true) {
            val job = CoroutineScope(Job() + Dispatchers.IO)
            updateServerTimeOneShotJob = job.launch(CoroutineExceptionHandler { _, throwable -> Plank.w(throwable.toString()) }) {
                updateServerTimeOneShot()
            }
        }
        // If the periodic job was never started or was cancelled, fetches once right away and then
        // restarts the loop, which first waits because withDelay is true.
        if (updateServerTimeJob == null || updateServerTimeJob?.isCancelled == true) {
            val job = CoroutineScope(Job() + Dispatchers.IO)
            job.launch(CoroutineExceptionHandler { _, throwable -> Plank.w(throwable.toString()) }) {
                updateServerTimeOneShot() // すぐにサーバ時刻を更新する
            }
            updateServerTimeJob = CoroutineScope(Job() + Dispatchers.IO).launch(
                CoroutineExceptionHandler { _, throwable -> Plank.w(throwable.toString()) },
            ) {
                runContinuousUpdateServerTime(
                    withDelay = true,
                    retryIntervalMillis = retryTimeInterval * 1000L,
                    intervalMillis = updateTimeInterval * 1000L,
                )
            }
        }
    }

    override fun onPause() {
        // Cancels both jobs, so no fetch runs while the app is paused; onResume relies on
        // isCancelled to restart them.
        updateServerTimeOneShotJob?.cancel()
        updateServerTimeJob?.cancel()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        /* No OP */
    }

    override fun onActivityStarted(activity: Activity) {
        /* No OP */
    }

    override fun onActivityResumed(activity: Activity) {
        /* No OP */
    }

    override fun onActivityPaused(activity: Activity) {
        /* No OP */
    }

    override fun onActivityStopped(activity: Activity) {
        /* No OP */
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        /* No OP */
    }

    override fun onActivityDestroyed(activity: Activity) {
        /* No OP */
    }

    /**
     * 現在日時を取得する。
     *
     * サーバ時刻チェックに成功した場合のみ日時情報をレスポンスする。
     *
     * @return 現在日時 (日付不正時: null)
     */
    fun now(): NautilusZonedDateTime? {
        // サービスの状態をチェックしてValidでない場合はnullを返す
        if (status != NautilusServerTimeStatus.VALID) {
            // Any status other than VALID, including null before the first fetch, yields no time.
            return null
        }
        // サーバ時刻の取得。未保存時はnullとする。
        val lastResponseTimeMillis = cryptographyUtil.getRawLong(KEY_SERVER_TIME_RESPONSE_TIME, 0L)
        val serverTimeApi = cryptographyUtil.getRawString(KEY_SERVER_TIME_JST)

        if (serverTimeApi == null || lastResponseTimeMillis == 0L) {
            return null
        } else {
            val currentTimeMillis = DatetimeProvider.nowEpochMilli()
            if (nautilusLogLevel == LogLevel.All) {
                val currentTimeMillisStr = DatetimeProvider.getDateTimeString(currentTimeMillis, PATTERN_ISO_8601_JSR310)
                val lastResponseTimeMillisStr =
                    DatetimeProvider.getDateTimeString(lastResponseTimeMillis, PATTERN_ISO_8601_JSR310)
                Plank.apply {
                    i("NautilusServerTime::now() currentTimeMillis:$currentTimeMillisStr")
                    i("NautilusServerTime::now() lastResponseTimeMillis:$lastResponseTimeMillisStr")
                }
            }

            // The result is serverTime + (deviceNow - deviceAtResponse); e.g. server millis
            // 1,000,000, response at device millis 500,000 and device now 560,000 gives 1,060,000,
            // i.e. 60 seconds after the server time.
            val serverTimeEpochMillis =
                DatetimeProvider.getEpochMilliFromLocalDateTime(serverTimeApi, PATTERN_SERVER_TIME_API)
            // サーバ日時をこの端末の時計でインクリメントする
            val incrementedTimeString: String? =
                DatetimeProvider.getDateTimeString(
                    serverTimeEpochMillis + (currentTimeMillis - lastResponseTimeMillis)
                , PATTERN_ISO_8601_JSR310)
            // Returns null when the incremented value could not be formatted.
            return incrementedTimeString?.let { NautilusZonedDateTime(it) }
        }
    }

    /**
     * onApiProcessFailure receives API status-code errors and onFailure receives every other
     * exception, as mapped by parseError.
     */
    interface ServerTimeUpdateListener {
        fun onSuccess(now: NautilusZonedDateTime)
        fun onApiProcessFailure(error: ServerTimeApiError)
        fun onFailure(exception: Exception)
    }

    /**
     * サーバ時刻をチェックし、リスナを登録する
     */
    fun updateServerTime(listener: ServerTimeUpdateListener) {
        // parseError also sets the status to INVALID before the listener is called.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.parseError({ listener.onApiProcessFailure(it) }, { listener.onFailure(it) })
        }
        serverTimeCoroutineScope.launch(exceptionHandler) {
            // Cancels the periodic loop before fetching and does not restart it here; the next
            // onResume restarts it because the job is then cancelled.
            updateServerTimeJob?.cancel()
            updateServerTimeOneShot(listener)
        }
    }

    internal suspend fun updateServerTimeOneShot(
        listener: ServerTimeUpdateListener? = null,
        onInitialize: Boolean = false,
    ): Job {
        // Wraps timeCheckFlow in a cold flow so that each retry collects it afresh.
        val timeCheckFlow = flow<TimeCheckResponse> {
            emitAll(timeCheckFlow())
        }
            .retryWhen { cause, attempt ->
                Plank.v(cause.javaClass.simpleName)
                // Every failure sets INVALID before the retry decision, so now() returns null
                // while retries are pending.
                this@NautilusServerTime.status = NautilusServerTimeStatus.INVALID // reset
                // Gives cancellation (for example from onPause) a chance to take effect before
                // waiting or retrying.
                yield()
                when (cause) {
                    is JsonDataException -> {
                        Plank.v(cause.message.toString())
                        false // パースエラーはそのまま抜ける
                    }
                    is UnknownHostException -> {
                        // Online means the host lookup itself failed, so retrying on connectivity
                        // would not help.
                        if (NetworkUtil.isOnline(applicationContext)) {
                            Plank.v(cause.message.toString())
                            false // オンライン時はそのまま抜ける
                        } else if (onInitialize) {
                            Plank.v(cause.message.toString())
                            false // 初期化時はオフラインであれば抜ける
                        } else {
                            waitForNetworkAvailable()
                            true
                        }
                    }
                    is IOException -> {
                        waitForNetworkAvailable() // ネットワークの復帰を待ってリトライする
                        true
                    }
                    else -> {
                        Plank.v(cause.message.toString())
                        false // それ以外のエラーはそのまま抜ける
                    }
                }
            }

        // coroutineScope does not return until every child launched inside it has completed.
        return coroutineScope {
            launchUpdateServerTimeOneShot(listener, timeCheckFlow)
        }
    }

    /**
     * Makes sure any waitForNetworkAvailableJob has finished before a new network wait begins: it
     * returns at once when there is none, joins one that is cancelling, and cancels and joins one
     * that is active.
     */
    private suspend fun cancelIfCalled() {
        when {
            // 呼ばれていないときで即時
            waitForNetworkAvailableJob == null ->
                Plank.d("NautilusServerTime:handleFailure not handled")

            // 呼ばれた時でキャンセルされていて完了していないとき、完了を待つ
            waitForNetworkAvailableJob?.run { isCancelled && !isCompleted } == true -> {
                Plank.d("NautilusServerTime:handleFailure job wait")
                // Suspends the caller until the launched join completes.
                coroutineScope {
                    launch(CoroutineExceptionHandler { _, throwable -> Plank.w(throwable.toString()) }) {
                        waitForNetworkAvailableJob?.join()
                    }
                }
            }

            // 呼ばれた時でキャンセルされていないとき、キャンセルして完了を待つ
            waitForNetworkAvailableJob?.isActive == true -> {
                Plank.d("NautilusServerTime:handleFailure job do cancel and join")
                coroutineScope {
                    launch(CoroutineExceptionHandler { _, throwable -> Plank.w(throwable.toString()) }) {
                        waitForNetworkAvailableJob?.run {
                            cancel()
                            join()
                        }
                    }
                }
            }
            else -> Plank.d("NautilusServerTime:handleFailure other not handled instance:$waitForNetworkAvailableJob")
        }
    }

    /**
     * Waits for connectivity, then adds the fixed 60-second retry delay, so a retry starts at
     * least 60 seconds after the network is back.
     */
    private suspend fun waitForNetworkAvailable() {
        cancelIfCalled()
        NetworkUtil.waitForNetworkAvailable(applicationContext)
        delay(retryTimeInterval * 1000L)
    }

    /**
     * サーバ時刻を常時チェックする。
     *
     * @param withDelay true: 初回チェックをdelay後に実行(=初回起動時)、false: 初回チェックを即時実行
     */
    internal fun startContinuousUpdateServerTime(withDelay: Boolean = true) {
        // 定期的にサーバ日時取得処理を呼ぶ
        val updateInterval = updateTimeInterval  * 1000L
        // With the fixed intervals this gives 600,000 ms between updates and 60,000 ms between
        // retries.
        val retryInterval = retryTimeInterval * 1000L
        // Stored in updateServerTimeJob so that onPause can cancel it and onResume can detect the
        // cancellation.
        updateServerTimeJob = continuousUpdateScope.launch(ContinuousUpdateExceptionHandler(CoroutineExceptionHandler)) {
            runContinuousUpdateServerTime(
                withDelay = withDelay,
                retryIntervalMillis = retryInterval,
                intervalMillis = updateInterval,
            )
        }
    }

    internal fun Throwable.parseError(
        onApiProcessFailure: (error: ServerTimeApiError) -> Unit,
        onFailure: (exception: Exception) -> Unit
    ) {
        // Any error routed here invalidates the time before the callback runs.
        status = NautilusServerTimeStatus.INVALID
        when (this) {
            is MaBaasApiInvalidStatusCodeException -> {
                // errorResponse may be null, in which case the error is passed on with a null
                // message.
                val errorMessage = errorResponse?.errorMessage
                ServerTimeApiError(errorMessage = errorMessage).also { onApiProcessFailure(it) }
            }
            is Exception -> {
                this.also { onFailure(it) }
            }
            else -> {
                // Throwables that are not Exceptions are replaced with a generic Exception, so
                // onFailure always gets an Exception.
                Exception("Unexpected!!").also { onFailure(it) }
            }
        }
    }

    /**
     * NautilusServerTime専用 Exception Handlerを作成する
     *
     * @param responseListener リスナ
     * @return Exception Handler
     */
    internal fun createCoroutineExceptionHandler(responseListener: ServerTimeUpdateListener?): CoroutineExceptionHandler {
        // Same mapping as in updateServerTime, but with a nullable listener the status is still
        // set to INVALID when no callback is made.
        val ce = CoroutineExceptionHandler { _, throwable ->
            throwable.parseError(
                { responseListener?.onApiProcessFailure(it) },
                { responseListener?.onFailure(it) },
            )
        }
        return ce
    }
}
