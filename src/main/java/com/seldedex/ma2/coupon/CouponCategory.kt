package com.seldedex.ma2.coupon

/**
 * クーポンカテゴリー
 *
 * @property categoryId カテゴリーID
 * @property parentCategoryId 親カテゴリーID
 * @property hierarchy 階層
 * @property categoryName カテゴリー名
 * @property sortNo ソート番号
 * @property alias カテゴリーエイリアス
 */
data class CouponCategory(
    val categoryId: Int,
    val parentCategoryId: Int,
    val hierarchy: Int,
    val categoryName: String,
    val sortNo: Int,
    val alias: String
)
