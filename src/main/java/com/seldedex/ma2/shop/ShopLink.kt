/*
 * Holds one shop link: a Uri, optional text and a sortNumber.
 */
package com.seldedex.ma2.shop

import android.net.Uri

data class ShopLink(
    val url: Uri,
    val linkText: String?,
    val sortNumber: Int
)
