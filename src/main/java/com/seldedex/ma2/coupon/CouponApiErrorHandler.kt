package com.seldedex.ma2.coupon

/**
 * Hands an API error to the listener's onApiProcessFailure.
 */
internal class CouponApiErrorHandler(
    private val responseListener: NautilusCoupon.BaseCouponResponseListener<*>
) : (CouponApiError) -> Unit {
    override fun invoke(error: CouponApiError) {
        responseListener.onApiProcessFailure(error)
    }
}
