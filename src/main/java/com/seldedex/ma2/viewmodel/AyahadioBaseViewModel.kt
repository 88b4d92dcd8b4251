/*
 * Makes each subclass ViewModel a coroutine scope on the main dispatcher, tied to one Job that
 * onCleared cancels, so coroutines launched from it stop once the ViewModel is cleared.
 */
package com.seldedex.ma2.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class AyahadioBaseViewModel(application: Application) : AndroidViewModel(application),
    CoroutineScope {

    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCleared() {
        super.onCleared()

        job.cancel()
    }
}
