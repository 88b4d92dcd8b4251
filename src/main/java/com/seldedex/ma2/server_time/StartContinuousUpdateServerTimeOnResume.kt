/*
 * Starts the continuous server time update with withDelay set to false.
 */
package com.seldedex.ma2.server_time

private suspend fun startContinuousUpdateServerTimeOnResume() {
    NautilusServerTime.startContinuousUpdateServerTime(withDelay = false)
}
