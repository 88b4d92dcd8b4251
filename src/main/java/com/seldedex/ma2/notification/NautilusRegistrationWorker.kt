package com.seldedex.ma2.notification

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.google.firebase.messaging.FirebaseMessaging
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.tools.logging.Plank

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Registers the device's FCM token with the push service. [NautilusMessagingWorkerManager] enqueues
 * it when FCM hands a new token and once NautilusApp has initialized.
 */
internal class NautilusRegistrationWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // A new token can come while the SDK is still starting: try again once it has.
        if (!NautilusApp.initialized || !NautilusNotification.isInitialized.get()) {
            Plank.i("not initialized yet")
            return Result.retry()
        }
        val token = try {
            FirebaseMessaging.getInstance().token.await()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Plank.w("token unavailable", e)
            return Result.retry()
        }
        // The registration runs in the module's own scope and is kept in registerPushSendKeyJob,
        // so that onPause can cancel it and onResume send the same key again.
        val job = NautilusNotification.notificationCoroutineScope.launch(
            OnResumeRegisterExceptionHandler(CoroutineExceptionHandler)
        ) {
            NautilusNotification.registerPushSendKey(token)
        }
        NautilusNotification.registerPushSendKeyJob = job
        job.join()
        return Result.success()
    }
}
