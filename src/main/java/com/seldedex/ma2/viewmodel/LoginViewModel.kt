/*
 * Looks up a member's authority through Ayahadio and publishes the outcome in state flows that a
 * screen observes. memberAuth resets the result list and the network error flag, then passes a
 * listener to Ayahadio.getMemberAuthList; each of the listener's three callbacks writes the list
 * again. A response that carries both an error code and an error message still lands in the list,
 * so observers tell errors apart by those fields rather than by an empty list.
 */
package com.seldedex.ma2.viewmodel

import android.app.Application
import com.seldedex.ma2.api.AyaApiError
import com.seldedex.ma2.api.Ayahadio
import com.seldedex.ma2.api.login.MemberStatus
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/** ViewModel for member login.
 */
internal class LoginViewModel(application: Application) : AyahadioBaseViewModel(application) {

    /**
     * Starts true and is set false only on error outcomes; a plain success leaves it unchanged.
     */
    private val _memberAuthLoading = MutableStateFlow(true)

    /**
     * Holds at most one MemberStatus: empty before any callback or after an API or network
     * failure, one element after any success, error responses included; it is mutable from outside
     * the class.
     */
    val memberAuthList = MutableStateFlow<List<MemberStatus>>(emptyList())

    // True when an internet network error has occurred.
    private val _internetError = MutableStateFlow(false)
    val internetError: StateFlow<Boolean> = _internetError.asStateFlow()

    /** To fetch authority information of member.
     */
    fun memberAuth(memberNum: String, pinNumber: String?, memberBirth: String?) {
        // Clearing before the request means observers see an empty list until a callback fires,
        // instead of the previous member's result.
        memberAuthList.value = emptyList()
        // Reset so a network failure from an earlier call does not stay visible during this one.
        _internetError.value = false

        Ayahadio.getMemberAuthList(memberNum, pinNumber, memberBirth,
                                   object : Ayahadio.MemberAuthListResponseListener {
                                       override fun onSuccess(result: MemberStatus) {
                                           val message = result.toString()
                                           if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                                               Timber.d(message)
                                           }

                                           when {
                                               // Both fields must be non-null for this branch; a
                                               // result with only one of them set goes to the else
                                               // branch, which stores it the same way but leaves
                                               // the loading flag alone.
                                               result.errorCode != null && result.errorMessage != null -> {
                                                   // Error Case
                                                   memberAuthList.value = listOf(result)
                                                   _memberAuthLoading.value = false
                                               }

                                               else -> memberAuthList.value = listOf(result)
                                           }
                                       }

                                       override fun onApiProcessFailure(error: AyaApiError) {
                                           val message = error.errorMessage
                                           if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                                               Timber.d(message)
                                           }

                                           memberAuthList.value = emptyList()
                                           _memberAuthLoading.value = false
                                       }

                                       override fun onFailure(exception: Exception) {
                                           // localizedMessage can be null, so the fixed text keeps
                                           // the debug log from being empty.
                                           val message = exception.localizedMessage ?: "Network failure"
                                           if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                                               Timber.d(message)
                                           }

                                           memberAuthList.value = emptyList()
                                           _memberAuthLoading.value = false

                                           // Only this callback sets the flag, so it marks
                                           // transport failures; an API process failure empties
                                           // the list but leaves this false.
                                           _internetError.value = true
                                       }
                                   })
    }
}
