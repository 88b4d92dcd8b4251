/*
 * Cancels the stored update job, if any, and suspends until it has completely finished.
 */
package com.seldedex.ma2.server_time

import kotlinx.coroutines.cancelAndJoin

private suspend fun cancelUpdateServerTimeJobOnResume() {
    NautilusServerTime.updateServerTimeJob?.cancelAndJoin()
}
