/*
 * Suspending entry point that delegates initialization to NautilusCoupon.execInitialize.
 */
package com.seldedex.ma2.coupon

/**
 * 初期化処理
 */
suspend fun initializeJob() {
    NautilusCoupon.execInitialize()
}
