package com.seldedex.ma2.server_time

/**
 * Runs the one-shot update with onInitialize set during initialization.
 */
private suspend fun updateServerTimeOneShotOnInitialize() {
    NautilusServerTime.updateServerTimeOneShot(onInitialize = true)
}
