package com.seldedex.ma2.notification

/**
 * Result of a push-token registration handed to the push-token listeners.
 */
class RegisterDeviceTokenResult(val isSuccess: Boolean, val error: Throwable? = null)
