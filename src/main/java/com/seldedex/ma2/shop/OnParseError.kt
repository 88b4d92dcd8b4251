package com.seldedex.ma2.shop

/**
 * Hands an API error response to the listener's onApiProcessFailure.
 */
internal class OnParseErrorFirst(
    private val listener: NautilusShop.BaseShopResponseListener<*>
) : (ShopApiError) -> Unit {
    override fun invoke(error: ShopApiError) = listener.onApiProcessFailure(error)
}

/**
 * Hands any other failure to the listener's onFailure.
 */
internal class OnParseErrorSecond(
    private val listener: NautilusShop.BaseShopResponseListener<*>
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) = listener.onFailure(exception)
}
