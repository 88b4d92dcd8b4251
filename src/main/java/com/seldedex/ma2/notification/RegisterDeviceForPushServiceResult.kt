package com.seldedex.ma2.notification

/**
 * Result of a device registration handed to the push-token listeners: [error] is null on success.
 */
class RegisterDeviceForPushServiceResult(val error: Throwable? = null) {
    val isSuccess: Boolean
        get() = error == null
}
