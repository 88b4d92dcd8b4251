/*
 * Runs the OnReadyInner block only while the view status is READY, and otherwise logs the status
 * and current activity.
 */
package com.seldedex.ma2.messaging

import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal suspend fun CoroutineScope.onReadyBody() {
    // The mutex serializes callers, so a later call waits, then rechecks the status after the
    // earlier one ends.
    NautilusMessaging.onInAppMessageReadyMutex.withLock {
        if (NautilusMessaging.viewStatus == NautilusMessaging.ViewStatus.READY) {
            Plank.v("new")
            // join keeps the lock held until the inner block finishes.
            launch(block = OnReadyInner()).join()
            Plank.v("finish")
        } else {
            Plank.v(
                "abort:${NautilusMessaging.viewStatus}" +
                        " currentActivity:${NautilusMessaging.currentActivity?.get()}"
            )
        }
    }
}
