package com.seldedex.ma2.shop.view

/**
 * ショップ検索タグのデータ画面表示用。
 * タグ選択機能を持つ。
 */
public data class ShopSearchTagForView(
    val hierarchy: Int,
    val parentTagId: Int,
    val tagId: Int,
    val tagName: String,
    val sortNo: Int,
    val alias: String,
    val imagePath: String?,
    var selected: Boolean = false,
)
