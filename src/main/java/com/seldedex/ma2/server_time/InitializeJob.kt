/*
 * Runs NautilusServerTime's initialization step from a suspending context.
 */
package com.seldedex.ma2.server_time

private suspend fun initializeJob() {
    NautilusServerTime.execInitialize()
}
