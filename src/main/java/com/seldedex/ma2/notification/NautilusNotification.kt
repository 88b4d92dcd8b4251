/*
 * Manages push-notification registration as a single module. execInitialize builds the API client
 * and loads the stored push device id. registerPushSendKey then picks registerDevice when no
 * device id is known, or registerToken when one is, and each retries through a Flow with growing
 * waits. The server-issued device id is kept both in currentPushDeviceId and in encrypted storage
 * through cryptographyUtil, and later calls such as registerOpenPushMessage require it. onPause
 * cancels a running key registration and onResume restarts it from sendingPushSendKey, while the
 * callback-style public entry points run on fresh IO scopes and report failures through
 * parseError.
 */
package com.seldedex.ma2.notification

import android.app.Activity
import android.location.Location
import android.os.Bundle
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusLatestLocationFeeder
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.RegistrationTarget
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.format.ktx.toLocationString
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.identify.NautilusIdentifyModule
import com.seldedex.ma2.notification.api.NautilusRemoteMessage
import com.seldedex.ma2.notification.api.OpenPushMessageRequest
import com.seldedex.ma2.notification.api.PushServiceApiClient
import com.seldedex.ma2.notification.api.PushServiceApiClientImpl
import com.seldedex.ma2.notification.api.PushServiceApiCommonErrorResponse
import com.seldedex.ma2.notification.api.RegisterDeviceRequest
import com.seldedex.ma2.notification.api.RegisterTokenRequest
import com.seldedex.ma2.notification.config.NautilusNotificationConfig
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkUtil
import com.squareup.moshi.JsonDataException
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.singleOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Single process-wide instance; values such as pId, cId, nautilusConfig, latestLocation and
 * cryptographyUtil are reached through delegation to NautilusApp and NautilusIdentify rather than
 * stored here.
 */
object NautilusNotification : NautilusModule, NautilusCore by NautilusApp, NautilusIdentifyModule by NautilusIdentify,
  NautilusLatestLocationFeeder by NautilusApp {

  /**
   * Storage key under which the server-issued push device id is saved, loaded and removed.
   */
  private const val KEY_PUSH_DEVICE_ID = "PushDeviceID"

  /**
   * Assigned only inside execInitialize; reading config or computing a retry wait before that
   * throws UninitializedPropertyAccessException.
   */
  private lateinit var _config: NautilusNotificationConfig
  internal lateinit var apiClient: PushServiceApiClient

  /**
   * In-memory copy of the device id: null or blank sends registerPushSendKey down the
   * device-registration path, and registerOpenPushMessage cannot build its request without it.
   */
  private var currentPushDeviceId: String? = null
  /**
   * Kept so onPause can cancel it and onResume can inspect it; only a job found cancelled is
   * restarted.
   */
  internal var registerPushSendKeyJob: Job? = null
  /**
   * Non-null from the start of a registerDevice or registerToken run until its end; a cancellation
   * or a non-retried failure skips the reset, so the key stays for onResume to resend.
   */
  private var sendingPushSendKey: String? = null

  /**
   * Shared by every open-push report; each report is launched here with a handler that only logs.
   */
  private val registerOpenPushMessageScope = CoroutineScope(Job() + Dispatchers.IO)

  internal val notificationCoroutineScope = CoroutineScope(Job() + Dispatchers.IO)

  /**
   * Checked both before and inside initializeMutex so concurrent callers initialize once and later
   * callers skip the lock.
   */
  private val initialized = AtomicBoolean(false)
  private val initializeMutex = Mutex()

  /**
   * Configured interval in seconds turned into milliseconds; the retry handlers multiply it again
   * by a factor of 2, 5 or 10.
   */
  private fun getRetryWaitTimeMillis() = _config.deviceTokenRetryTimeInterval * 1000

  override val configFileName: String
    get() = "moduleapps-notification.json"

  internal val config
    get() = _config

  interface BaseNotificationResponseListener<T> {
    fun onSuccess(result: T)
    fun onApiProcessFailure(error: NotificationApiError)
    fun onFailure(exception: Exception)
  }

  interface RegisterPushTargetResponseListener : BaseNotificationResponseListener<Unit>

  interface RemoteMessageListListener : BaseNotificationResponseListener<List<NautilusRemoteMessage>>

  /**
   * Fails fast when NautilusApp is not set up; the module is added to NautilusApp.modules on every
   * call, even when initialization itself is then skipped.
   */
  internal suspend fun execInitialize() {
    if (!NautilusApp.initialized) {
      throw IllegalStateException(
        "${NautilusNotification::class.java.simpleName}:NautilusApp is not initialized in this process. call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate().}"
      )
    }
    NautilusApp.modules.add(this)

    if (initialized.get()) {
      Plank.w("initialize abort:already initialized")
      return
    }

    /**
     * Second check inside the lock: a caller that waited while another finished sees the flag and
     * returns without rebuilding the client.
     */
    initializeMutex.withLock {
      if (initialized.get()) {
        Plank.w("initialize abort:already initialized")
        return
      }

      NetworkUtil.setLogLevel(nautilusLogLevel)
      apiClient = PushServiceApiClientImpl(
        nautilusApiKey,
        nautilusConfig.environment,
        nautilusAppInfo,
        NetworkUtil.okHttpClient()
      )
      _config = NautilusNotificationConfig(NautilusConfig)
      // apiClient and _config are assigned before the flag is raised, so a caller passing the
      // unlocked check finds them set.
      initialized.set(true)

      currentPushDeviceId = loadPushDeviceId()
      Plank.i("initialized")
    }
  }

  override suspend fun initialize() {
    Plank.d("#31007 initialize start")
    val context = coroutineContext
    // The scope is built from the caller's context, so the launched job is a child of the caller's
    // job, and join keeps initialize suspended until execInitialize finishes.
    CoroutineScope(context + Dispatchers.IO).launch {
      execInitialize()
    }.join()
    Plank.d("#31007 initialize end")
  }

  override val isInitialized: AtomicBoolean
    get() = initialized

  override fun onResume() {
    // Only a registration interrupted by onPause is resumed
    if (registerPushSendKeyJob?.isCancelled == true) {
      if (registerPushSendKeyJob?.isCompleted != true) {
        notificationCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
          Plank.i("failed:${throwable.message}")
        }) { registerPushSendKeyJob?.join() }
      }

      // sendingPushSendKey is null when the cancelled run had not started its request or had
      // already finished it, and then nothing is resent.
      sendingPushSendKey?.let { pushSendKey ->
        registerPushSendKeyJob =
          notificationCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Plank.i("failed:${throwable.message}")
          }) {
            registerPushSendKey(pushSendKey = pushSendKey) }
      }
    }

  }

  override fun onPause() {
    // Cancellation takes effect at suspension points such as the retry delay, the network wait or
    // the yield after the request.
    registerPushSendKeyJob?.cancel()
  }

  /**
   * Both identifiers must be present; a missing one only logs and returns, and the key is not kept
   * for a later resend.
   */
  internal suspend fun registerPushSendKey(pushSendKey: String) {
    // ID 未出力時は早期リターン
    if (pId.isBlank()) {
      Plank.i("ID registration failed.")
      return
    }
    if (cId.isNullOrBlank()) {
      Plank.i("ID registration failed.")
      return
    }
    // 省略不可の pushDeviceId がない、または空の場合は デバイス登録
    if (currentPushDeviceId.isNullOrBlank()) {
      Plank.i("Register device")
      // Registration is made against pId; the device id in the response is saved for later token
      // updates.
      registerDevice(RegistrationTarget.PId(pId), pushSendKey)
    } else {
      Plank.i("Register token")
      registerToken(pushSendKey, requireNotNull(currentPushDeviceId))
    }
  }

  private suspend fun registerDevice(
    registrationTarget: RegistrationTarget,
    pushSendKey: String
  ) {

    // The flow emits a single response; retryWhen re-collects it, which repeats the whole API
    // call.
    val registerDeviceFlow = flow {
      emit(
        apiClient.registerDevice(
          RegisterDeviceRequest(
            appVersion = nautilusAppInfo.appVersion,
            appLocale = nautilusAppInfo.appLocale,
            osVersion = nautilusAppInfo.osVersion,
            shopAccountAppId = shopAccountAppId,
            cId = cId,
            pId = pId,
            baasStage = nautilusConfig.environment.baasStage,
            iDValue = registrationTarget.key,
            iDKind = registrationTarget.keyType,
            appToken = pushSendKey
          )
        )
      )
    }.retryWhen { cause, attempt ->
      val waitTimeSeconds: Long = when (attempt) {
        0L -> 2
        1L -> 5
        else -> 10
      }
      // Worked example: with deviceTokenRetryTimeInterval 3 the base is 3000 ms, so attempt 0
      // waits 6000 ms, attempt 1 waits 15000 ms and every later attempt waits 30000 ms; there is
      // no cap on the number of attempts while the handler returns true.
      val waitTimeMillis = getRetryWaitTimeMillis() * waitTimeSeconds

      Plank.i("failed:${cause.javaClass.simpleName}")

      when (cause) {
        is MaBaasApiInvalidStatusCodeException -> {
          val errorResponse = cause.errorResponse
          val errorCode = errorResponse?.errorCode
          // These two error codes end the retries; any other status-code error waits and retries.
          if (errorCode == "101" || errorCode == "906") {
            Plank.i("failed(${errorResponse?.errorMessage}):${errorResponse?.errorCode}")
            false
          } else {
            delay(waitTimeMillis)
            Plank.i("registerDevice retrying")
            true
          }
        }
        is JsonDataException -> {
          // A response that does not match the expected JSON shape is not retried.
          Plank.i("failed(JsonDataException):${cause.message}")
          false
        }
        // ネットワークエラーの場合は接続を待ってからリトライ
        is IOException -> {
          // An unknown host while the device reports being online is final; any other IO error
          // first waits for connectivity, then for the backoff, before retrying.
          if (cause is UnknownHostException && NetworkUtil.isOnline(applicationContext)) {
              Plank.i("failed(ネットワークに接続されていない):${cause.message}")
              false
          } else {
              NetworkUtil.waitForNetworkAvailable(applicationContext)
              delay(waitTimeMillis)
              Plank.i("registerDevice retrying")
              true
          }
        }
        else -> {
          // Returning false makes the flow rethrow the cause, so singleOrNull below throws and
          // registerDevice exits early.
          Plank.i("failed:${cause.message}")
          false
        }
      }
    }
    Plank.i("start")
    sendingPushSendKey = pushSendKey
    // Reached lines after this run only on success, because every non-retried failure is rethrown
    // here.
    val response = registerDeviceFlow.singleOrNull()
    // Throws if the job was cancelled during the request, leaving sendingPushSendKey set for
    // onResume.
    yield()
    if (response != null) {
      val pushDeviceId = response.deviceId
      // A response without deviceId leaves both the cached and the stored id unchanged.
      if (pushDeviceId != null) {
        currentPushDeviceId = pushDeviceId
        savePushDeviceId(pushDeviceId)
      }
    }
    sendingPushSendKey = null
    Plank.i("completed")
  }

  /**
   * Same retry rules as registerDevice, but the response is discarded and the device id is not
   * changed.
   */
  private suspend fun registerToken(pushSendKey: String, deviceId: String) {

    val registerTokenFlow = flow {
      emit(
        apiClient.registerToken(
          RegisterTokenRequest(
            appVersion = nautilusAppInfo.appVersion,
            appLocale = nautilusAppInfo.appLocale,
            osVersion = nautilusAppInfo.osVersion,
            shopAccountAppId = shopAccountAppId,
            cId = cId,
            pId = pId,
            baasStage = nautilusConfig.environment.baasStage,
            appToken = pushSendKey,
            deviceId = deviceId
          )
        )
      )
    }.retryWhen { cause, attempt ->
      val waitTimeSeconds: Long = when (attempt) {
        0L -> 2
        1L -> 5
        else -> 10
      }
      val waitTimeMillis = getRetryWaitTimeMillis() * waitTimeSeconds

      Plank.i("failed:${cause.javaClass.simpleName}")

      when (cause) {
        is MaBaasApiInvalidStatusCodeException -> {
          val errorResponse = cause.errorResponse
          val errorCode = errorResponse?.errorCode
          if (errorCode == "101" || errorCode == "906") {
            Plank.i("failed(${errorResponse?.errorMessage}):${errorResponse?.errorCode}")
            false
          } else {
            delay(waitTimeMillis)
            Plank.i("registerToken retrying")
            true
          }
        }
        is JsonDataException -> {
          Plank.i("failed(JsonDataException):${cause.message}")
          false
        }
        // ネットワークエラーの場合は接続を待ってからリトライ
        is IOException -> {
          if (cause is UnknownHostException && NetworkUtil.isOnline(applicationContext)) {
            Plank.i("failed(ネットワークに接続されていない):${cause.message}")
            false
          } else {
            NetworkUtil.waitForNetworkAvailable(applicationContext)
            delay(waitTimeMillis)
            Plank.i("registerToken retrying")
            true
          }

        }
        else -> {
          Plank.i("failed:${cause.message}")
          false
        }
      }
    }
    Plank.i("start")
    sendingPushSendKey = pushSendKey
    registerTokenFlow.singleOrNull()
    // As in registerDevice, a cancellation surfaces here and keeps sendingPushSendKey for
    // onResume.
    yield()
    sendingPushSendKey = null
    Plank.i("completed")
  }

  @JvmStatic
  fun registerPushTarget(
    registrationTarget: RegistrationTarget,
    responseListener: RegisterPushTargetResponseListener
  ) {
    val coroutineExceptionHandler =
      CoroutineExceptionHandler { context, throwable ->
        Plank.w("registerPushTarget failed:${throwable.message}")
        // Logs, then passes the throwable to the listener through parseError.
        createCoroutineExceptionHandler(responseListener).handleException(context, throwable)
      }
    // A fresh scope per call, bound to no lifecycle; onSuccess runs only when the registration
    // returns normally.
    CoroutineScope(Job() + Dispatchers.IO).launch(coroutineExceptionHandler) {
      // A failing async child cancels this launch, so the handler receives the exception instead
      // of onSuccess being called.
      val deferredResult = async { registerDeviceForPushService(registrationTarget) }
      deferredResult.await()
      responseListener.onSuccess(Unit)
    }
  }

  @JvmStatic
  fun registerOpenPushMessage(
    pushId: Int,
    pushIdType: Int,
    openType: Int,
    latitude: String?,
    longitude: String?
  ) {
    // Failures here are only logged; callers of registerOpenPushMessage get no result or error
    // back.
    val coroutineExceptionHandler =
      CoroutineExceptionHandler { _, throwable ->
        if (throwable is MaBaasApiInvalidStatusCodeException) {
          Plank.i("failed(${throwable.javaClass.simpleName}):${throwable.errorResponse?.errorMessage}:${throwable.errorResponse?.date}")
        } else {
          Plank.i("failed(other):$throwable")
        }
      }

    registerOpenPushMessageScope.launch(coroutineExceptionHandler) {
      Plank.i("start")
      val location = latestLocation
      // If either caller coordinate is null, both come from latestLocation. For example, latitude
      // "35.6" with longitude null sends the latest fix for both. requireNotNull throws before the
      // request when no device id is known, and the handler only logs that.
      val response = apiClient.registerOpenPushMessage(
        OpenPushMessageRequest(
          appVersion = nautilusAppInfo.appVersion,
          appLocale = nautilusAppInfo.appLocale,
          osVersion = nautilusAppInfo.osVersion,
          shopAccountAppId = shopAccountAppId,
          cId = cId,
          pId = pId,
          stage = nautilusConfig.environment.baasStage,
          pushId = pushId,
          pushIdType = pushIdType,
          latitude = if (latitude == null || longitude == null) location?.latitude.toLocationString() else latitude,
          longitude = if (latitude == null || longitude == null) location?.longitude.toLocationString() else longitude,
          openType = openType,
          deviceId = requireNotNull(currentPushDeviceId)
        )
      )
      Plank.i("succeeded:${response.date}")
    }
  }

  @JvmStatic
  fun registerOpenPushMessage(
    pushId: Int,
    pushIdType: Int,
    openType: PushOpenType,
    latitude: String?,
    longitude: String?
  ) {
    // PushOpenType is reduced to its typeValue and routed to the Int overload.
    registerOpenPushMessage(
      pushId,
      pushIdType,
      openType.typeValue,
      latitude,
      longitude
    )
  }

  @JvmStatic
  fun registerOpenPushMessage(pushId: Int, pushIdType: Int, openType: Int, location: Location?) {
    // Location coordinates are converted with toLocationString before reaching the String
    // overload.
    registerOpenPushMessage(
      pushId,
      pushIdType,
      openType,
      location?.latitude.toLocationString(),
      location?.longitude.toLocationString()
    )
  }

  @JvmStatic
  fun registerOpenPushMessage(
    pushId: Int,
    pushIdType: Int,
    openType: PushOpenType,
    location: Location?
  ) {
    registerOpenPushMessage(
      pushId,
      pushIdType,
      openType.typeValue,
      location
    )
  }

  /**
   * Registers without an app token and without retries, so any API error propagates to the caller.
   * The returned deviceId replaces currentPushDeviceId even when null, while storage is only
   * overwritten with a non-null value.
   */
  internal suspend fun registerDeviceForPushService(registrationTarget: RegistrationTarget) {
    Plank.i("start")

    val response = apiClient.registerDevice(
      RegisterDeviceRequest(
        appVersion = nautilusAppInfo.appVersion,
        appLocale = nautilusAppInfo.appLocale,
        osVersion = nautilusAppInfo.osVersion,
        shopAccountAppId = shopAccountAppId,
        cId = cId,
        pId = pId,
        baasStage = nautilusConfig.environment.baasStage,
        iDValue = registrationTarget.key,
        iDKind = registrationTarget.keyType
      )
    )
    Plank.i("succeeded:$response")

    val pushDeviceId = response.deviceId
    currentPushDeviceId = pushDeviceId
    savePushDeviceId(pushDeviceId)
  }

  /**
   * Uses the stored id rather than currentPushDeviceId. The token job is joined before the
   * device-id job starts, and the second launch is not joined. withContext still waits for it, so
   * the function returns after both, although "completed" is logged earlier.
   */
  internal suspend fun registerDeviceToken(pushSendKey: String) = withContext(Dispatchers.IO) {
    val currentPushDeviceId = loadPushDeviceId()
    launch(Dispatchers.IO) {
      registerTokenJob(pushSendKey, currentPushDeviceId)
    }.join()
    Plank.i("registered token")
    launch(Dispatchers.IO) {
      registerDeviceIdJob(currentPushDeviceId)
    }
    Plank.i("completed")
  }

  private fun savePushDeviceId(pushDeviceId: String?) {
    pushDeviceId?.also { cryptographyUtil.save(KEY_PUSH_DEVICE_ID, it) }
  }

  internal fun loadPushDeviceId(): String? =
    cryptographyUtil.load(KEY_PUSH_DEVICE_ID)

  /**
   * Clears only the stored copy; currentPushDeviceId keeps its value until it is reassigned.
   */
  fun removePushDeviceId() {
    cryptographyUtil.remove(KEY_PUSH_DEVICE_ID)
  }

  /**
   * Suspending form: runs the page request on the IO dispatcher and returns the list, with errors
   * thrown to the caller instead of reported to a listener.
   */
  suspend fun getRemoteNotifications(
    offset: Int,
    limit: Int,
    isExternalPushOnly: Boolean
  ): List<NautilusRemoteMessage> =
    withContext(Dispatchers.IO) {
      getRemoteNotificationsPage(
        limit,
        offset,
        isExternalPushOnly
      )
    }

  @JvmStatic
  fun getRemoteNotifications(responseListener: RemoteMessageListListener) {
    // Null arguments leave start, count, check date and the external-only filter unspecified.
    getRemoteNotificationsCore(null, null, null, null, responseListener)
  }

  @JvmStatic
  fun getRemoteNotifications(isExternalPushOnly: Boolean, responseListener: RemoteMessageListListener) {
    getRemoteNotificationsCore(null, null, null, isExternalPushOnly, responseListener)
  }

  @JvmStatic
  fun getRemoteNotifications(
    checkDate: NautilusZonedDateTime,
    responseListener: RemoteMessageListListener
  ) {
    getRemoteNotificationsCore(null, null, checkDate, null, responseListener)
  }

  /**
   * JvmOverloads gives Java callers overloads that omit the trailing defaulted parameters.
   */
  @JvmStatic
  @JvmOverloads
  fun getRemoteNotifications(
    start: Int,
    count: Int,
    checkDate: NautilusZonedDateTime? = null,
    isExternalPushOnly: Boolean? = null,
    responseListener: RemoteMessageListListener
  ) {
    getRemoteNotificationsCore(start, count, checkDate, isExternalPushOnly, responseListener)
  }

  private fun getRemoteNotificationsCore(
    start: Int?,
    count: Int?,
    checkDate: NautilusZonedDateTime?,
    isExternalPushOnly: Boolean?,
    responseListener: RemoteMessageListListener
  ) {
    // Each request gets its own IO scope; the listener is handed to requestRemoteNotifications,
    // and failures reach it through the handler built from the same listener.
    CoroutineScope(Job() + Dispatchers.IO).launch(createCoroutineExceptionHandler(responseListener)) {
      requestRemoteNotifications(responseListener, count, start, checkDate, isExternalPushOnly)
    }
  }

  internal fun Throwable.parseError(
    onApiProcessFailure: (NotificationApiError) -> Unit,
    onFailure: (Exception) -> Unit
  ) {
    // Only a status-code error whose body is a PushServiceApiCommonErrorResponse becomes a
    // NotificationApiError; any other body falls through to onFailure with the exception itself.
    if (this is MaBaasApiInvalidStatusCodeException) {
      val errorResponse = this.errorResponse
      if (errorResponse is PushServiceApiCommonErrorResponse) {
        onApiProcessFailure(
          NotificationApiError(
            NautilusZonedDateTime(errorResponse.date),
            errorResponse.errorMessage,
            errorResponse.errorCode,
            errorResponse.status,
            errorResponse.deviceId
          )
        )
        return
      }
    }

    if (this is Exception) {
      onFailure(this)
      return
    }

    // A Throwable that is not an Exception, such as an Error, is reported as a generic Exception
    // and the original is not passed on.
    onFailure(Exception("Unexpected!!"))
  }

  /**
   * Turns one coroutine failure into exactly one listener call, either onApiProcessFailure or
   * onFailure.
   */
  private fun <T> createCoroutineExceptionHandler(responseListener: BaseNotificationResponseListener<T>): CoroutineExceptionHandler {
    return CoroutineExceptionHandler { _, throwable ->
      throwable.parseError(
        { responseListener.onApiProcessFailure(it) },
        { responseListener.onFailure(it) }
      )
    }
  }

  /**
   * Per-activity callbacks are left empty; the module reacts through onResume and onPause instead.
   */
  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

  override fun onActivityDestroyed(activity: Activity) {}

  override fun onActivityPaused(activity: Activity) {}

  override fun onActivityResumed(activity: Activity) {}

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

  override fun onActivityStarted(activity: Activity) {}

  override fun onActivityStopped(activity: Activity) {}
}
