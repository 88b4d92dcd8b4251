/*
 * Queues a one-time NautilusRegistrationWorker under a single unique name, so bursts of token
 * refreshes do not stack up duplicate registrations.
 */
package com.seldedex.ma2.notification

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

internal object NautilusMessagingWorkerManager {

  @JvmStatic
  fun enqueueRegistrationWorker(context: Context) {
    // With no constraints set, the worker may run without network, charging or idle requirements.
    val constraints = Constraints.Builder()
      .build()

    val request = OneTimeWorkRequest.Builder(NautilusRegistrationWorker::class.java)
      .setConstraints(constraints)
      .build()

    WorkManager
      .getInstance(context)
      .enqueueUniqueWork(NautilusMessagingWorkerManager::class.java.simpleName, ExistingWorkPolicy.KEEP, request)
  }
}
