package com.seldedex.ma2.identify

import android.app.Activity
import android.os.Bundle
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.identify.api.GetPIdRequest
import com.seldedex.ma2.identify.api.IdentifyApiClient
import com.seldedex.ma2.identify.api.IdentifyApiClientImpl
import com.seldedex.ma2.identify.api.IdentifyApiCommonErrorResponse
import com.seldedex.ma2.identify.api.SetManageCodeRequest
import com.seldedex.ma2.identify.config.NautilusIdentifyConfig
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * The identify module: gets this install's personal id (pId) and client id (cId) from the server
 * when it starts, keeps them in the encrypted store, and links a manage code to the user.
 *
 * The ids held from an earlier run are used at once and sent to the server, which confirms them.
 * When the server can't be reached and no pId is held yet, the module asks again every
 * `ma_identify_pid_retry_time_interval` seconds until it gets one.
 */
object NautilusIdentify : NautilusModule, NautilusCore by NautilusApp, NautilusIdentifyModule {

    private const val KEY_PID = "NautilusIdentifyPId"
    private const val KEY_CID = "NautilusIdentifyCId"

    interface SetManageCodeAndExternalIdListener {
        fun onSuccess(result: Boolean)
        fun onApiProcessFailure(error: IdentifyApiError)
        fun onFailure(exception: Exception)
    }

    private val initialized = AtomicBoolean(false)
    override val isInitialized: AtomicBoolean get() = initialized
    override val configFileName: String? get() = null
    private val initializeMutex = Mutex()

    internal lateinit var apiClient: IdentifyApiClient
    private lateinit var config: NautilusIdentifyConfig
    private val retryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var retryJob: Job? = null

    /** The user of this install, or null until the server has issued a pId. */
    @Volatile
    var currentUser: NautilusIdentifyUser? = null
        private set

    /** The client id the server issued, or null until then. */
    @Volatile
    var currentCId: String? = null
        private set

    override val pId: String get() = currentUser?.pId.orEmpty()
    override val cId: String get() = currentCId.orEmpty()

    override suspend fun initialize() {
        val job = CoroutineScope(coroutineContext + Dispatchers.IO).launch {
            execInitialize()
        }
        job.join()
    }

    private suspend fun execInitialize() {
        check(NautilusApp.initialized) { "${NautilusIdentify::class.java.simpleName}:NautilusApp is not initialized in this process. call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate()." }
        NautilusApp.modules.add(this)
        if (initialized.get()) return
        initializeMutex.withLock {
            if (initialized.get()) return
            NetworkUtil.setLogLevel(nautilusLogLevel)
            apiClient = IdentifyApiClientImpl(nautilusApiKey, nautilusConfig.environment, nautilusAppInfo, NetworkUtil.okHttpClient())
            config = NautilusIdentifyConfig(NautilusConfig)
            currentUser = cryptographyUtil.load(KEY_PID)?.takeIf { it.isNotEmpty() }?.let { NautilusIdentifyUser(it) }
            currentCId = cryptographyUtil.load(KEY_CID)?.takeIf { it.isNotEmpty() }
            initialized.set(true)
        }
        if (!requestIds() && currentUser == null) {
            retryJob?.cancel()
            retryJob = retryScope.launch {
                do {
                    delay(config.pIdRetryTimeInterval * 1000L)
                } while (!requestIds())
            }
        }
    }

    /** Asks the server for the ids and keeps what it answers; false when that failed. */
    private suspend fun requestIds(): Boolean = try {
        val response = apiClient.getPId(
            GetPIdRequest(
                appVersion = nautilusAppInfo.appVersion,
                appLocale = nautilusAppInfo.appLocale,
                osVersion = nautilusAppInfo.osVersion,
                shopAccountAppId = shopAccountAppId,
                cId = currentCId,
                pId = pId,
            )
        )
        keepIds(response.pId, response.cId)
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (LogLevel.Warn.canLogging(Plank.logLevel)) Timber.w(e, "getPId failed")
        false
    }

    private fun keepIds(pId: String, cId: String?) {
        cryptographyUtil.save(KEY_PID, pId)
        currentUser = NautilusIdentifyUser(pId)
        if (cId != null) {
            cryptographyUtil.save(KEY_CID, cId)
            currentCId = cId
        }
    }

    /**
     * Links [manageCode] and the user's external id [userId] to the current pId. The server answers
     * the pId that the code belongs to, which becomes the current user. The listener is called on
     * an IO thread.
     */
    fun setManageCode(userId: String, manageCode: String, listener: SetManageCodeAndExternalIdListener) {
        val handler = CoroutineExceptionHandler { _, e ->
            parseError(e, listener::onApiProcessFailure, listener::onFailure)
        }
        CoroutineScope(Job() + Dispatchers.IO).launch(handler) {
            val response = apiClient.setManageCode(
                SetManageCodeRequest(
                    appVersion = nautilusAppInfo.appVersion,
                    appLocale = nautilusAppInfo.appLocale,
                    osVersion = nautilusAppInfo.osVersion,
                    shopAccountAppId = shopAccountAppId,
                    cId = currentCId,
                    pId = pId,
                    userId = userId,
                    manageCode = manageCode,
                )
            )
            keepIds(response.pId, null)
            listener.onSuccess(response.result)
        }
    }

    /**
     * An invalid status whose body parsed goes to [onApiProcessFailure], anything else to
     * [onFailure].
     */
    private fun parseError(e: Throwable, onApiProcessFailure: (IdentifyApiError) -> Unit, onFailure: (Exception) -> Unit) {
        val errorResponse = (e as? MaBaasApiInvalidStatusCodeException)?.errorResponse as? IdentifyApiCommonErrorResponse
        when {
            errorResponse != null -> onApiProcessFailure(
                IdentifyApiError(
                    date = NautilusZonedDateTime(errorResponse.date),
                    errorMessage = errorResponse.errorMessage,
                    errorCode = errorResponse.errorCode,
                    pId = errorResponse.pId,
                )
            )
            e is Exception -> onFailure(e)
            else -> onFailure(Exception(e))
        }
    }

    override fun onResume() = Unit
    override fun onPause() = Unit
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
