/*
 * Suspending wrapper that runs NautilusBanner's initialization for the calling job.
 */
package com.seldedex.ma2.banner

internal suspend inline fun initializeJob() {
    NautilusBanner.execInitialize()
}
