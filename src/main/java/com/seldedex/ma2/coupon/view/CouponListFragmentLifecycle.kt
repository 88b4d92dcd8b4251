package com.seldedex.ma2.coupon.view

/**
 * A fragment that opens the coupon detail screen for its list pages, through the launcher its
 * observer registered.
 */
interface CouponListFragmentLifecycle {
    val couponListFragmentLifecycleObserver: CouponListFragmentLifecycleObserver
}
