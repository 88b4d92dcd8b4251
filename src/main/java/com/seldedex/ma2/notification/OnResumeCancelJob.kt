/*
 * Cancels registerPushSendKeyJob, if one is set, and suspends until it finishes.
 */
package com.seldedex.ma2.notification

import kotlinx.coroutines.cancelAndJoin

private suspend fun onResumeCancelJob() {
    NautilusNotification.registerPushSendKeyJob?.cancelAndJoin()
}
