/*
 * Exposes one setting, the device-token retry interval, read from the shared NautilusConfig under
 * a private enum key with 60 passed as the default.
 */
package com.seldedex.ma2.notification.config

import com.seldedex.ma2.config.NautilusConfig

/**
 * Configuration class for Nautilus Notification
 *
 * @property config - [NautilusConfig]
 */
class NautilusNotificationConfig(private val config: NautilusConfig) {
    private enum class Key(val configValueName: String) {
        DEVICE_TOKEN_RETRY_TIME_INTERVAL("ma_notification_device_token_retry_time_interval")
    }

    /**
     * The value is not cached: each access looks it up again, and the !! throws
     * NullPointerException if intValue comes back null.
     */
    internal val deviceTokenRetryTimeInterval: Int
        get() = config.getValueForKey(Key.DEVICE_TOKEN_RETRY_TIME_INTERVAL.configValueName, 60)
            .intValue!!

}
