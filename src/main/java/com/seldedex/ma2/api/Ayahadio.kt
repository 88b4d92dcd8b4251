/*
 * Wraps two member lookups, the member auth list and the user code list, as static calls that
 * report through a listener. Each call starts its own coroutine on the IO dispatcher and builds a
 * new AyaApiClientImpl from the delegated NautilusCore and NautilusIdentifyModule values: API key,
 * config environment, app info, shopAccountAppId, cId and pId. It then sends the request and
 * converts the response into a status object. Anything thrown goes to a per-call
 * CoroutineExceptionHandler, where parseError splits server error bodies from other failures. A
 * null conversion result is reported as onFailure.
 */
package com.seldedex.ma2.api

import com.seldedex.ma2.api.login.MemberAuthData
import com.seldedex.ma2.api.login.MemberAuthListRequest
import com.seldedex.ma2.api.login.MemberAuthListResponse
import com.seldedex.ma2.api.login.MemberStatus
import com.seldedex.ma2.api.registration.MemberRegisterData
import com.seldedex.ma2.api.registration.MemberRegisterStatus
import com.seldedex.ma2.api.registration.UserCodeListRequest
import com.seldedex.ma2.api.registration.UserCodeListResponse
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.identify.NautilusIdentifyModule
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkUtil
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * AyahadioProvideStatusAPIのラッパーオブジェクト。
 */
object Ayahadio: NautilusCore by NautilusApp,
        NautilusIdentifyModule by NautilusIdentify {

    /**
     * ユーザ有効性チェック。
     *
     * @param memberNumber 会員番号
     * @param memberPinNumber PIN番号
     * @param memberBirthDay 生年月日
     * @param responseListener get authentication info listener
     */
    @JvmStatic
    fun getMemberAuthList(
            memberNumber: String,
            memberPinNumber: String?,
            memberBirthDay: String?,
            responseListener: MemberAuthListResponseListener
    ) {
        // Each call gets a fresh scope with its own Job, so calls do not cancel one another. The
        // handler sits on this root launch, which is where exceptions from the child async
        // propagate. All listener callbacks therefore run on an IO background thread.
        CoroutineScope(Dispatchers.IO + Job()).launch(
                createCoroutineExceptionHandler(responseListener)
        ) {
            val memberStatus = async {
                // The log level is reapplied on every call, before the HTTP client is obtained, so
                // a changed nautilusLogLevel takes effect on the next request.
                NetworkUtil.setLogLevel(nautilusLogLevel)

                val env = nautilusConfig.environment
                val aya = AyaApiClientImpl(
                        nautilusApiKey,
                        env,
                        nautilusAppInfo,
                        NetworkUtil.okHttpClient()
                )

                // Both PIN and birthday may be null. They are sent together inside MemberAuthData
                // along with the app info and the identify-module ids.
                aya.getMemberAuthList(
                        MemberAuthListRequest(
                                appVersion = nautilusAppInfo.appVersion,
                                appLocale = nautilusAppInfo.appLocale,
                                osVersion = nautilusAppInfo.osVersion,
                                shopAccountAppId = shopAccountAppId,
                                cId = cId,
                                pId = pId,
                                memberNumber = memberNumber,
                                memberAuthData = MemberAuthData(
                                        memberPinNumber,
                                        memberBirthDay
                                )
                        )
                ).convert()
            }
            // A null from convert means a NumberFormatException occurred and is reported as a
            // generic onFailure. An exception thrown by onSuccess itself also reaches the
            // exception handler and becomes an onFailure callback.
            memberStatus.await()?.run {
                responseListener.onSuccess(this)
            } ?: responseListener.onFailure(Exception("Unexpected!!"))
        }
    }

    /**
     * ユーザコード一覧取得。
     *
     * @param memberPinNumber PIN番号
     * @param responseListener get user code list listener
     */
    @JvmStatic
    fun getUserCodeList(
            memberPinNumber: String,
            responseListener: UserCodeListResponseListener
    ) {
        CoroutineScope(Dispatchers.IO + Job()).launch(
                createCoroutineExceptionHandler(responseListener)
        ) {
            val userCodeListStatus = async {
                NetworkUtil.setLogLevel(nautilusLogLevel)

                val env = nautilusConfig.environment
                val aya = AyaApiClientImpl(
                        nautilusApiKey,
                        env,
                        nautilusAppInfo,
                        NetworkUtil.okHttpClient()
                )
                // Unlike the auth list request, cId is sent as null here, and only the PIN is
                // wrapped in MemberRegisterData.
                aya.getUserCodeList(
                        UserCodeListRequest(
                                appVersion = nautilusAppInfo.appVersion,
                                appLocale = nautilusAppInfo.appLocale,
                                osVersion = nautilusAppInfo.osVersion,
                                shopAccountAppId = shopAccountAppId,
                                cId = null,
                                pId = pId,
                                memberRegisterData = MemberRegisterData(
                                        memberPinNumber
                                )
                        )
                ).convert()
            }
            // Same outcome routing as the auth list: a null conversion becomes onFailure,
            // otherwise onSuccess receives the MemberRegisterStatus.
            userCodeListStatus.await()?.run {
                responseListener.onSuccess(this)
            } ?: responseListener.onFailure(Exception("Unexpected!!"))
        }
    }

    /**
     * 通信失敗時のエラーを解析し、該当するコールバックを呼び出す。
     *
     * @param onApiProcessFailure サーバーレスポンスエラー[AyaApiError]
     * @param onFailure サーバーレスポンス無しエラー[Exception]
     */
    internal fun Throwable.parseError(
            onApiProcessFailure: (AyaApiError) -> Unit,
            onFailure: (Exception) -> Unit
    ) {
        // Only a status-code exception whose error body is an AyaApiCommonErrorResponse becomes an
        // AyaApiError, with its date wrapped in NautilusZonedDateTime.
        if (this is MaBaasApiInvalidStatusCodeException) {
            val ayaCommonErrorResponse =
                    errorResponse as? AyaApiCommonErrorResponse
            if (ayaCommonErrorResponse != null) {
                onApiProcessFailure(AyaApiError(
                        NautilusZonedDateTime(ayaCommonErrorResponse.date),
                        ayaCommonErrorResponse.errorMessage,
                        ayaCommonErrorResponse.errorCode,
                        ayaCommonErrorResponse.pId
                ))
                // Returning here keeps a parsed server error from also reaching onFailure.
                return
            }
        }
        // Any other Exception, including a status-code exception with a different or missing error
        // body, is passed to onFailure unchanged.
        if (this is Exception) {
            onFailure.invoke(this)
            return
        }
        // A non-Exception Throwable, such as an Error, is replaced by a generic Exception because
        // onFailure only accepts Exception.
        onFailure.invoke(Exception("Unexpected!!"))
    }

    /**
     * Only a NumberFormatException raised while building MemberStatus is turned into null; any
     * other exception propagates to the coroutine's exception handler.
     */
    private fun MemberAuthListResponse.convert(): MemberStatus? = try {
        MemberStatus(memberNumber,
                memberData?.state,
                memberData?.memberType,
                memberData?.pointBalance,
                errorMessage, errorCode)
    } catch (e: NumberFormatException) {
        null
    }

    private fun UserCodeListResponse.convert(): MemberRegisterStatus? = try {


        // Same pattern as the auth conversion, but it carries userCD and pinCD instead of the
        // member number.
        MemberRegisterStatus(userCD, pinCD,
                memberData?.state,
                memberData?.memberType,
                memberData?.pointBalance,
                errorMessage, errorCode)
    } catch (e: NumberFormatException) {
        null
    }

    /**
     * Builds a handler bound to one listener, so errors from each call reach only that call's
     * listener.
     */
    private fun <T: Any>createCoroutineExceptionHandler(responseListener: BaseAyaResponseListener<T>) =
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                    CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    exception.parseError(
                            { err ->
                                responseListener.onApiProcessFailure(err)
                            },
                            { ex ->
                                responseListener.onFailure(ex)
                            })
                }
            }

    /**
     * T is contravariant, so a listener written for a supertype of the result can stand in where a
     * listener for the subtype is expected.
     */
    interface BaseAyaResponseListener<in T> {
        fun onSuccess(result: T)

        /**
         * サーバーレスポンスエラー
         *
         * @param error
         */
        fun onApiProcessFailure(error: AyaApiError)

        /**
         * サーバーレスポンス無しのエラー
         *
         * @param exception
         */
        fun onFailure(exception: Exception)
    }

    /**
     * Fixes the result type so Java callers can implement a non-generic interface for each call.
     */
    interface MemberAuthListResponseListener : BaseAyaResponseListener<MemberStatus>

    interface UserCodeListResponseListener : BaseAyaResponseListener<MemberRegisterStatus>
}
