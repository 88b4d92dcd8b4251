package com.seldedex.ma2.userinfo.entity

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * アンケート
 *
 * @property enqueteId アンケートID
 * @property enqueteTitle アンケート名
 * @property alias アンケート別名
 * @property publishDate 公開開始日時
 * @property expireDate 公開終了日時 (null: no end)
 * @property sortNo 表示順
 * @property items 設問
 */
data class NautilusUserEnqueteGroup(
    val enqueteId: Int,
    val enqueteTitle: String,
    val alias: String?,
    val publishDate: NautilusZonedDateTime,
    val expireDate: NautilusZonedDateTime?,
    val sortNo: Int?,
    val items: List<NautilusUserEnqueteItem>
)
