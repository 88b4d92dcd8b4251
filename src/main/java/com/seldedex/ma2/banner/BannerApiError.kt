package com.seldedex.ma2.banner

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * バナーAPIエラー情報
 *
 * @property date 日時
 * @property errorMessage エラーメッセージ
 * @property errorCode エラーコード
 * @property pId PID
 */
data class BannerApiError(
    val date: NautilusZonedDateTime,
    val errorMessage: String,
    val errorCode: String,
    val pId: String?
)
