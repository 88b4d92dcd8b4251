package com.seldedex.ma2.content

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * お知らせコンテンツログ
 *
 * @property content コンテンツ
 * @property logDateTime ログ日時
 * @property logType ログ種別
 */
data class ContentLog(
    val content: Content,
    val logDateTime: NautilusZonedDateTime,
    val logType: ContentLogType
)
