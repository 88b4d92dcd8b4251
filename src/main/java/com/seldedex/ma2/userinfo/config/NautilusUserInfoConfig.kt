/*
 * Exposes two retry-interval settings, one for user attribute uploads and one for enquete uploads,
 * each looked up by its key in the wrapped NautilusConfig with 60 passed as the fallback.
 */
package com.seldedex.ma2.userinfo.config

import com.seldedex.ma2.config.NautilusConfig

class NautilusUserInfoConfig(private val config: NautilusConfig) {
    private enum class Key(val configValueName: String) {
        UPLOAD_USER_ATTRIBUTE_RETRY_INTERVAL("ma_userinfo_upload_user_attribute_retry_interval"),
        UPLOAD_ENQUETE_RETRY_INTERVAL("ma_userinfo_upload_enquete_retry_interval")
    }

    /**
     * The getter runs on every read, so nothing is cached here.
     */
    internal val uploadUserAttributeRetryInterval: Int
        get() = config.getValueForKey(Key.UPLOAD_USER_ATTRIBUTE_RETRY_INTERVAL.configValueName, 60).intValue!!

    internal val uploadEnqueteRetryInterval: Int
        get() = config.getValueForKey(Key.UPLOAD_ENQUETE_RETRY_INTERVAL.configValueName, 60).intValue!!
}
