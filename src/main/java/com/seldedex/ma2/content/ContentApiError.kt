package com.seldedex.ma2.content

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * コンテンツAPIエラー情報
 *
 * @property date 日時
 * @property errorMessage エラーメッセージ
 * @property errorCode エラーコード
 * @property pId PID
 */
data class ContentApiError(
    val date: NautilusZonedDateTime,
    val errorMessage: String,
    val errorCode: String,
    val pId: String?
)
