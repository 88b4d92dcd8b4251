/*
 * Pushes a new manage code for a user to the server and, once that call succeeds, re-registers the
 * current user's push target. Both steps are asynchronous listener calls, chained by nesting, so
 * push registration starts only inside setManageCode's success callback. Each outcome is only
 * logged at debug level when Plank's log level allows it. Nothing is returned or rethrown to the
 * caller.
 */
package com.seldedex.ma2.util

import com.seldedex.ma2.identify.IdentifyApiError
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.core.RegistrationTarget
import com.seldedex.ma2.notification.NautilusNotification
import com.seldedex.ma2.notification.NotificationApiError
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank

import timber.log.Timber

object ManageCodeManager {
    val TAG: String = "ManageCodeManager"

    /**
     * 引数で受け取ったmanageCodeを使ってサーバーのmanage_codeを更新する
     *
     * @param userId: userId
     * @param managedCode: 引き継ぎコード
     */
    fun updateServerManageCode(
        userId: String,
        managedCode: String
    ) {
        // This returns before the server responds, so code running right after this function
        // cannot assume the new code is stored yet.
        NautilusIdentify.setManageCode(
            userId,
            managedCode,
            object : NautilusIdentify.SetManageCodeAndExternalIdListener {
                // The Boolean result is not checked. Push registration proceeds whenever this
                // callback fires, whatever its value.
                override fun onSuccess(result: Boolean) {
                    if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                        Timber.tag(TAG).d("setManageCode.onSuccess")
                    }
                    // The current user is read when the callback runs, not when
                    // updateServerManageCode was called. If it is null at that moment, no push
                    // registration happens.
                    val user = NautilusIdentify.currentUser

                    user?.let {
                        // The push target is identified by the current user's pId, not by the
                        // userId argument passed in.
                        NautilusNotification.registerPushTarget(
                            RegistrationTarget.PId(user.pId),
                            object : NautilusNotification.RegisterPushTargetResponseListener {
                                override fun onSuccess(result: Unit) {
                                    if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                                        Timber.tag(TAG).d("registerPushTarget.onSuccess")
                                    }
                                }

                                override fun onApiProcessFailure(error: NotificationApiError) {
                                    if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                                        Timber.tag(TAG).d("registerPushTarget.onApiProcessFailure: $error")
                                    }
                                }

                                override fun onFailure(exception: Exception) {
                                    if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                                        Timber.tag(TAG).d("registerPushTarget.onFailure: $exception")
                                    }
                                }
                            }
                        )
                    }
                }

                // API-level and exception failures of setManageCode end here with a log line only.
                // The push registration step is skipped and there is no retry.
                override fun onApiProcessFailure(error: IdentifyApiError) {
                    if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                        Timber.tag(TAG).d("setManageCode.onApiProcessFailure: $error")
                    }
                }

                override fun onFailure(exception: Exception) {
                    if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                        Timber.tag(TAG).d("setManageCode.onFailure: $exception")
                    }
                }
            }
        )
    }
}
