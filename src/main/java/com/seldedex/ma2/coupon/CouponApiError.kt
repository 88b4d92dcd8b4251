package com.seldedex.ma2.coupon

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * クーポンAPIエラー情報
 *
 * @property errorDatetime 日時
 * @property errorMessage エラーメッセージ
 * @property errorCode エラーコード
 * @property errorPId PID
 */
data class CouponApiError(
    val errorDatetime: NautilusZonedDateTime,
    val errorMessage: String,
    val errorCode: String,
    val errorPId: String?
)
