package com.seldedex.ma2.view.top

import android.net.Uri

/**
 * サムネイルのモデルクラス
 */
data class Thumbnail(
    val id: Int,
    val type: Int,
    val title: String,
    val link: Uri?,
    val imageUrl: Uri?
)
