package com.seldedex.ma2.messaging

import kotlinx.coroutines.CoroutineScope

/**
 * The body that onReadyBody runs while it holds the lock: shows the next queued message that is
 * available now.
 */
internal class OnReadyInner : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        NautilusMessaging.OnInAppMessageReadyListenerImpl.pullMessage()
    }
}
