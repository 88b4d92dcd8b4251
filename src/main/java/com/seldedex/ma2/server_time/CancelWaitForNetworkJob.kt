/*
 * Cancels the network-wait job if one exists, then suspends until it has finished.
 */
package com.seldedex.ma2.server_time

import kotlinx.coroutines.cancelAndJoin

/** ネットワーク待ち合わせ Job のキャンセル */
internal suspend fun cancelWaitForNetworkJob() {
    NautilusServerTime.waitForNetworkAvailableJob?.cancelAndJoin()
}
