package com.seldedex.ma2.server_time

/**
 * Runs the one-shot update with syncInitialize set during initialization.
 */
private suspend fun updateServerTimeOneShotOnInitialize() {
    NautilusServerTime.updateServerTimeOneShot(syncInitialize = true)
}
