/*
 * Runs NautilusNotification's initialize step from a suspending context.
 */
package com.seldedex.ma2.notification

private suspend fun initializeJob() {
    NautilusNotification.execInitialize()
}
