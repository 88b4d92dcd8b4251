package com.seldedex.ma2.content.viewmodel

/**
 * コンテンツ状態変更イベントを通知するのに使用するクラス。
 * @property contentId 変化があったコンテンツのID
 * @property categoryIdList 所属しているカテゴリ一覧
 */
data class ContentEvent(
    val contentId: Int,
    val categoryIdList: List<Int>?,
)
