/*
 * Pairs one shop image Uri with its sortNo; nothing here sorts images.
 */
package com.seldedex.ma2.shop

import android.net.Uri

data class ShopImage(
    val imagePath: Uri,
    val sortNo: Int
)
