package com.seldedex.ma2.content

/**
 * Runs the initialization of NautilusContent.
 */
suspend fun initializeJob() {
    // Suspends until execInitialize returns, and its exceptions propagate to the caller.
    NautilusContent.execInitialize()
}
