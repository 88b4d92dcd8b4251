package com.seldedex.ma2.content

import android.net.Uri

/**
 * お知らせコンテンツ画像
 *
 * @property imageUrl 画像URL
 * @property aspectRatio 画像の縦横比
 * @property sortNumber 表示順
 */
data class ContentImage(val imageUrl: Uri, val aspectRatio: Double, val sortNumber: Int)
