package com.seldedex.ma2.content

/**
 * コンテンツカテゴリー
 *
 * @property categoryId カテゴリーID
 * @property parentCategoryId 親カテゴリーID
 * @property hierarchy 階層
 * @property categoryName カテゴリー名
 * @property sortNumber ソート番号
 * @property alias カテゴリーエイリアス
 */
data class ContentCategory(
    val categoryId: Int,
    val parentCategoryId: Int,
    internal val hierarchy: Int,
    val categoryName: String,
    val sortNumber: Int,
    val alias: String
)
