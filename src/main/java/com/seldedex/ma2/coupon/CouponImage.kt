/*
 * Pairs a coupon image's URI with its aspect ratio and sort number.
 */
package com.seldedex.ma2.coupon

import android.net.Uri

data class CouponImage(
    val imageUrl: Uri,
    val aspectRatio: Double,
    val sortNumber: Int
)
