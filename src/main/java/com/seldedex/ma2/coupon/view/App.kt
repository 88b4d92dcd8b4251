package com.seldedex.ma2.coupon.view

/**
 * Log categories of the coupon screens; Plank prefixes a message with its category.
 */
internal object App {
    object Category {
        const val COUPON_PRESENTATION = "coupon_presentation"
    }
}
