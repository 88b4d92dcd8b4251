package com.seldedex.ma2.coupon.view

import android.content.Context
import android.content.Intent

/**
 * Builds the intent that opens the detail screen of a coupon tapped in a list. The list looks for
 * it on its activity first, then on its parent fragment.
 */
interface CouponDetailActivityIntentCreator {
    /**
     * @return the intent, or null when no detail screen can be opened for [coupon]
     */
    fun createCouponDetailActivityIntent(context: Context, coupon: CouponForView): Intent?
}
