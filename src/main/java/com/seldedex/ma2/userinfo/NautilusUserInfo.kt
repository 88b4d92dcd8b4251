/*
 * A singleton module that, once NautilusApp is set up, builds an HTTP client for user-info calls
 * and offers suspend functions that read and write member attributes and enquete answers.
 * Initialization registers the object with NautilusApp's module and sender lists, guarded by a
 * mutex and an atomic flag. The load and upload functions build each request from app info and the
 * cId and pId identifiers, which are read through delegating properties at call time. They rely on
 * apiClient, so they must run only after initialize has completed.
 */
package com.seldedex.ma2.userinfo

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusDeviceInfo
import com.seldedex.ma2.core.NautilusEventSender
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.identify.NautilusIdentifyModule
import com.seldedex.ma2.tools.cryptography.CoreCryptographyUtil
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.userinfo.api.CommonUserInfoRequest
import com.seldedex.ma2.userinfo.api.SetEnqueteAnswerRequest
import com.seldedex.ma2.userinfo.api.SetMemberAttributeRequest
import com.seldedex.ma2.userinfo.api.UserInfoApiClient
import com.seldedex.ma2.userinfo.api.UserInfoApiClientImpl
import com.seldedex.ma2.userinfo.config.NautilusUserInfoConfig
import com.seldedex.ma2.userinfo.entity.NautilusUserAttribute
import com.seldedex.ma2.userinfo.entity.NautilusUserEnquete
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteAnswer
import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteGroup
import com.seldedex.ma2.userinfo.entity.NautilusUserGenderType
import com.seldedex.ma2.userinfo.entity.NautilusUserInfoConverter
import com.seldedex.ma2.util.geo.NautilusPrefectureCode
import com.seldedex.ma2.util.network.NetworkUtil

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Most of the interface members are delegating getters over NautilusApp or NautilusIdentify, so
 * this object holds little state of its own beyond the API client, its config and the
 * initialization flag.
 */
object NautilusUserInfo : NautilusModule, NautilusCore, NautilusIdentifyModule, NautilusEventSender {

    private val appDelegate = NautilusApp
    private val identifyDelegate = NautilusIdentify

    /**
     * Assigned only inside execInitialize under the mutex; any load or upload call made before
     * that throws UninitializedPropertyAccessException, since this is a lateinit property.
     */
    internal lateinit var apiClient: UserInfoApiClient
    /**
     * Built from NautilusConfig during initialization, in the same locked block as apiClient.
     */
    private lateinit var config:NautilusUserInfoConfig

    /**
     * Read on first use, so touching the object before NautilusApp holds a context does not fail.
     */
    private val waitingForRetry:Long by lazy {
        applicationContext.resources.getInteger(R.integer.user_info_api_timer_waiting_mils).toLong()
    }

    /**
     * Together with initializeMutex this forms a double check: the flag gives a lock-free early
     * return, and the mutex serializes the first real setup.
     */
    private val initialized = AtomicBoolean(false)
    private val initializeMutex: Mutex = Mutex()

    override val isInitialized: AtomicBoolean
        get() = initialized

    /**
     * Throws IllegalStateException if NautilusApp has not finished its own initialization, because
     * the API key, environment and app info all come from it.
     */
    internal suspend fun execInitialize() {
        if (!NautilusApp.initialized) {
            throw IllegalStateException("${this.javaClass.simpleName}:NautilusApp is not initialized in this process. call \"NautilusApp.initialize(Context, NautilusConfig)\" first in Application.onCreate().}")
        }

        // NautilusAppのModuleに追加する。
        NautilusApp.modules.add(this)

        if (initialized.get()) {
            if (LogLevel.Warn.canLogging(Plank.logLevel)) Timber.w("initialize abort:already initialized")
            return
        }
        initializeMutex.withLock {
            // Checked again under the lock because two coroutines can both pass the first check
            // while one is still inside the locked block; only the first to take the lock does the
            // setup.
            if (initialized.get()) {
                if (LogLevel.Warn.canLogging(Plank.logLevel)) Timber.w("initialize abort:already initialized(withLock)")
                return
            }

            // The log level is set before NetworkUtil.okHttpClient() is called for the new client.
            NetworkUtil.setLogLevel(nautilusLogLevel)
            apiClient = UserInfoApiClientImpl(
                nautilusApiKey,
                nautilusConfig.environment,
                nautilusAppInfo,
                NetworkUtil.okHttpClient()
            )

            config = NautilusUserInfoConfig(NautilusConfig)

            // イベント送信モジュールに入れる。
            NautilusApp.senderList.add(this)

            // Set last, so a caller that sees true from the early check also finds apiClient and
            // config already assigned.
            initialized.set(true)
        }


    }

    /**
     * Runs execInitialize on the IO dispatcher and waits for it with join. The new scope carries
     * the caller's Job, so the launched coroutine is its child, and a failure such as the
     * IllegalStateException cancels the caller rather than being handled here.
     */
    override suspend fun initialize() {
        if (LogLevel.Debug.canLogging(Plank.logLevel)) Timber.d("#31007 initialize start")
        CoroutineScope(coroutineContext + Dispatchers.IO).launch {
            execInitialize()
        }.join()
        if (LogLevel.Debug.canLogging(Plank.logLevel)) Timber.d("#31007 initialize end")
    }

    // ModuleLifecycle
    override fun onResume() { }
    override fun onPause() {}
    /**
     * All activity lifecycle callbacks in this module are empty.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Has its own Job, so coroutines launched here are not tied to any caller's lifetime and are
     * not cancelled with it.
     */
    private val sendEventScope = CoroutineScope(Job() + Dispatchers.IO)

    /**
     * Returns at once. The launched coroutine only evaluates a string, and eventProperties is
     * never read.
     */
    override fun sendNautilusEvent(eventType: String, eventProperties: Map<String, Any>?) {
        // UserInfoではイベント送信を行わない。
        sendEventScope.launch {
            "sendEvent start:$eventType"
        }
    }

    /**
     * Fetches the member's attributes. Raw codes from the response are mapped to enum types
     * through fromTypeValue, and the optional attributes go through the converter. Errors from
     * apiClient are not caught here and reach the caller.
     */
    suspend fun loadUserAttribute():NautilusUserAttribute {
        return withContext(Dispatchers.IO) {
            val request = CommonUserInfoRequest(
                appVersion = nautilusAppInfo.appVersion,
                appLocale = nautilusAppInfo.appLocale,
                osVersion = nautilusAppInfo.osVersion,
                shopAccountAppId = shopAccountAppId,
                clientId = cId,
                advertisingId = pId
            )

            val response = apiClient.getMemberAttribute(request)
            // The fields are filled through the underscore-prefixed members rather than the public
            // properties.
            NautilusUserAttribute().also {
                it._gender = NautilusUserGenderType.fromTypeValue(response.gender)
                it._birthday = response.birthday
                it._prefecture = NautilusPrefectureCode.fromTypeValue(response.prefId)
                it._municipalityId = response.municipalityId
                it._zipCode = response.zipcode
                it._brandId = response.brandId
                it._manageCode = response.manageCode
                it._options = NautilusUserInfoConverter.convertUserOptionalAttribute(response.opt)
            }
        }
    }

    /**
     * Sends every attribute value together with its isUpdated flag taken from the attribute
     * object. A null gender or prefecture becomes a null code through the safe calls.
     */
    suspend fun uploadUserAttribute(userAttribute: NautilusUserAttribute) {
        withContext(Dispatchers.IO) {

            val request = SetMemberAttributeRequest(
                appVersion = nautilusAppInfo.appVersion,
                appLocale = nautilusAppInfo.appLocale,
                osVersion = nautilusAppInfo.osVersion,
                shopAccountAppId = shopAccountAppId,
                clientId = cId,
                advertisingId = pId,
                gender = userAttribute.gender?.typeValue,
                birthday = userAttribute.birthday,
                prefId = userAttribute.prefecture?.prefectureCode,
                municipalityId = userAttribute.municipalityId,
                zipcode = userAttribute.zipCode,
                brandId = userAttribute.brandId,
                manageCode = userAttribute.manageCode,
                opt = NautilusUserInfoConverter.convertOpt(userAttribute.options),
                isUpdatedGender = userAttribute.isUpdatedGender,
                isUpdatedBirthday = userAttribute.isUpdatedBirthday,
                isUpdatedPrefId = userAttribute.isUpdatedPrefecture,
                isUpdatedMunicipalityId = userAttribute.isUpdatedMunicipalityId,
                isUpdatedZipcode = userAttribute.isUpdatedZipCode,
                isUpdatedBrandId = userAttribute.isUpdatedBrandId,
                isUpdatedManageCode = userAttribute.isUpdatedManageCode,
                isUpdatedOpt = userAttribute.isUpdatedOption
            )

            // The call's result is ignored, so success is signalled only by returning without an
            // exception.
            apiClient.setMemberAttribute(request)
        }
    }

    /**
     * Fetches the enquete data. If the response has no items, the groups become null rather than
     * an empty list, because of the safe-call map.
     */
    suspend fun loadUserEnquetes():NautilusUserEnquete {
        return withContext(Dispatchers.IO) {
            val request = CommonUserInfoRequest(
                appVersion = nautilusAppInfo.appVersion,
                appLocale = nautilusAppInfo.appLocale,
                osVersion = nautilusAppInfo.osVersion,
                shopAccountAppId = shopAccountAppId,
                clientId = cId,
                advertisingId = pId
            )

            val responseEnquete = apiClient.getEnqueteData(request)

            // A group's publish start is always wrapped as a NautilusZonedDateTime, while a
            // missing publish end stays null.
            NautilusUserEnquete(

                responseEnquete.date,

                responseEnquete.items?.map { item ->
                    NautilusUserEnqueteGroup(
                        item.enqueteManageId,
                        item.title,
                        item.alias,
                        NautilusZonedDateTime(item.publishStartDatetime),
                        item.publishEndDatetime?.let { NautilusZonedDateTime(it) },
                        item.sortNo,
                        NautilusUserInfoConverter.convertUserEnqueteItemList(item.enquete)
                    )
                }

            )

        }
    }

    /**
     * The answer list is converted and sent as it is; this code does not skip an empty list.
     */
    suspend fun uploadUserEnquete(enqueteAnswerList: List<NautilusUserEnqueteAnswer>) {
        withContext(Dispatchers.IO) {
            val request = SetEnqueteAnswerRequest(
                appVersion = nautilusAppInfo.appVersion,
                appLocale = nautilusAppInfo.appLocale,
                osVersion = nautilusAppInfo.osVersion,
                shopAccountAppId = shopAccountAppId,
                clientId = cId,
                advertisingId = pId,
                enqueteAnswerList = NautilusUserInfoConverter.convertEnqueteAnswerList(enqueteAnswerList)
            )

            apiClient.setEnqueteAnswer(request)
        }
    }

    // override property()

    override val applicationContext: Context
        get() = appDelegate.applicationContext

    /**
     * Like the other overrides below, this getter reads NautilusApp on every access, so requests
     * always use its current values.
     */
    override val nautilusApiKey: String
        get() = appDelegate.nautilusApiKey

    override val nautilusConfig: NautilusAppConfig
        get() = appDelegate.nautilusConfig

    /**
     * A fixed name that is the same for every instance of this module.
     */
    override val configFileName: String
        get() = "moduleapps-userinfo.json"

    /**
     * Setting this replaces the global listener held by NautilusApp, so it affects every module
     * that reads that listener, not only this one.
     */
    override var nautilusGlobalEventListener: NautilusGlobalEventListener?
        get() = appDelegate.nautilusGlobalEventListener
        set(value) {
            appDelegate.nautilusGlobalEventListener = value
        }

    override val nautilusDeviceInfo: NautilusDeviceInfo
        get() = appDelegate.nautilusDeviceInfo

    override val nautilusAppInfo: NautilusAppInfo
        get() = appDelegate.nautilusAppInfo

    override val nautilusLogLevel: LogLevel
        get() = appDelegate.nautilusLogLevel

    /**
     * Copied into every request built by the load and upload functions.
     */
    override val shopAccountAppId: Int
        get() = appDelegate.shopAccountAppId

    override val cryptographyUtil: CoreCryptographyUtil
        get() = appDelegate.cryptographyUtil

    // NautilusApp + NautilusIdentify

    override val cId: String
        get() = identifyDelegate.cId

    /**
     * Both cId and pId are read from NautilusIdentify each time a request is built, so they follow
     * whatever identity it holds at that moment.
     */
    override val pId: String
        get() = identifyDelegate.pId

}
