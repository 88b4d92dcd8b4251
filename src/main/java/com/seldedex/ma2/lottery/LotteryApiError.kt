package com.seldedex.ma2.lottery

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * Lottery module APIからのエラーレスポンス
 */
data class LotteryApiError(
    val date: NautilusZonedDateTime,
    val errorMessage: String,
    val errorCode: String,
    val pId: String?
) {
    /**
     * The error as one text, for logs.
     */
    val responseError: String
        get() = "$errorCode: $errorMessage"
}
