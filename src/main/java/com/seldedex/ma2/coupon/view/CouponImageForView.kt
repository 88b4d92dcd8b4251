package com.seldedex.ma2.coupon.view

/**
 * クーポン画像情報データ
 *
 * @property imagePath 画像URL
 * @property aspectRatio アスペクト比
 * @property sortNo 画像表示順序
 */
data class CouponImageForView(
    val imagePath: String? = null,
    val aspectRatio: Float? = null,
    val sortNo: Int? = null
)
