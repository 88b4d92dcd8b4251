/*
 * Checks a member's registration status for a PIN through Ayahadio and exposes the result and a
 * network error flag as read-only state flows. memberRegister clears both, then passes
 * Ayahadio.getUserCodeList a listener whose callbacks fill them in. A success, even one carrying
 * an error code and message, becomes a one-element list; API and network failures leave it empty,
 * and only a network failure raises the error flag.
 */
package com.seldedex.ma2.viewmodel

import android.app.Application
import com.seldedex.ma2.api.AyaApiError
import com.seldedex.ma2.api.Ayahadio
import com.seldedex.ma2.api.registration.MemberRegisterStatus
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/** ViewModel for member registration.
 */
internal class RegistrationViewModel(application: Application) :
    AyahadioBaseViewModel(application) {

    /**
     * Set false on the error-response and failure paths only; a plain success does not touch it.
     */
    private val _memberRegisterLoading = MutableStateFlow(true)

    /**
     * Observers get the read-only view below, so only this class changes the list.
     */
    private val _memberRegisterList = MutableStateFlow<List<MemberRegisterStatus>>(emptyList())
    val memberRegisterList: StateFlow<List<MemberRegisterStatus>> =
        _memberRegisterList.asStateFlow()

    private val _internetError = MutableStateFlow(false)
    val internetError: StateFlow<Boolean> = _internetError.asStateFlow()

    /** To fetch registration status of member.
     */
    fun memberRegister(pinNumber: String) {
        // Emptied first so the previous status is not shown while the new request is in flight.
        _memberRegisterList.value = emptyList()
        _internetError.value = false

        Ayahadio.getUserCodeList(pinNumber, object : Ayahadio.UserCodeListResponseListener {
            override fun onSuccess(result: MemberRegisterStatus) {
                when {
                    // Requires both fields non-null; otherwise the result is stored by the else
                    // branch without clearing the loading flag.
                    result.errorCode != null && result.errorMessage != null -> {
                        // Error Case
                        _memberRegisterList.value = listOf(result)
                        _memberRegisterLoading.value = false
                    }

                    else -> _memberRegisterList.value = listOf(result)
                }
            }

            override fun onApiProcessFailure(error: AyaApiError) {
                val message = error.errorMessage
                if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                    Timber.d(message)
                }

                _memberRegisterList.value = emptyList()
                _memberRegisterLoading.value = false
            }

            override fun onFailure(exception: Exception) {
                val message = exception.localizedMessage ?: "Network failure"
                if (LogLevel.Debug.canLogging(Plank.logLevel)) {
                    Timber.d(message)
                }

                _memberRegisterList.value = emptyList()
                _memberRegisterLoading.value = false

                // Distinguishes transport failures from API process failures, which leave this
                // flag false.
                _internetError.value = true
            }
        })
    }
}
