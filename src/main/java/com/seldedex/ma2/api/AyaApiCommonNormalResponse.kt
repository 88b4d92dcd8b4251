/*
 * Shared shape of successful responses: a date and a PID.
 */
package com.seldedex.ma2.api

interface AyaApiCommonNormalResponse {
    /**
     * 日付
     */
    val date: String

    /**
     * PID
     */
    val pId: String
}
