package com.seldedex.ma2.notification

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * Notification module APIからのエラーレスポンス
 */
data class NotificationApiError(
    val date: NautilusZonedDateTime,
    val errorMessage: String,
    val errorCode: String,
    val status: String?,
    val deviceId: String?,
)
