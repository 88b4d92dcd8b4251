package com.seldedex.ma2.coupon

/**
 * Hands any other failure to the listener's onFailure.
 */
internal class CouponFailureHandler(
    private val responseListener: NautilusCoupon.BaseCouponResponseListener<*>
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        responseListener.onFailure(exception)
    }
}
