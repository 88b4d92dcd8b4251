/*
 * Cancels the stored one-shot update job, if any, and suspends until its cancellation completes.
 */
package com.seldedex.ma2.server_time

import kotlinx.coroutines.cancelAndJoin

private suspend fun cancelUpdateServerTimeOneShotJobOnResume() {
    NautilusServerTime.updateServerTimeOneShotJob?.cancelAndJoin()
}
