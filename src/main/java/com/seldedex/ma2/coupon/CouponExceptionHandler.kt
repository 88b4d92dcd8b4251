/*
 * Coroutine exception handler that sends every uncaught exception to NautilusCoupon.parseError.
 * Both error handlers it passes along are built around the response listener given at
 * construction.
 */
package com.seldedex.ma2.coupon

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * クーポン内部の例外を処理する[CoroutineExceptionHandler]。<br>
 * エラー種別ごとのエラーハンドラをそれぞれ与える。
 */
internal class CouponExceptionHandler(
    key : CoroutineExceptionHandler.Key,
    private val responseListener: NautilusCoupon.BaseCouponResponseListener<*>
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * 例外ハンドルを行う
     * @param context コルーチンコンテキスト
     * @param exception 例外
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // New handler objects wrapping the same listener are created on every call. Which handler
        // reacts is decided inside parseError.
        NautilusCoupon.parseError(exception, CouponApiErrorHandler(this.responseListener), CouponFailureHandler(this.responseListener))
    }
}
