package com.seldedex.ma2.shop.view

/**
 * One row of the prefecture picker. The "no selection" row has no code.
 */
data class PrefectureForView(
    val prefectureCode: Int? = null,
    val prefectureCodeString: String? = null,
    val prefectureName: String,
    val selected: Boolean,
)
