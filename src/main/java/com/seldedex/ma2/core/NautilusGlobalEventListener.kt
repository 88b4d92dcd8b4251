/*
 * Callback with one method for initialization success and one for failure.
 */
package com.seldedex.ma2.core

interface NautilusGlobalEventListener {
    fun onNautilusInitialized()
    fun onNautilusInitializeFailed()
}
