package com.seldedex.ma2.banner

/**
 * Hands an API error response to the listener's onApiProcessFailure.
 */
internal class ParseErrorFirstCallback(
    private val listener: NautilusBanner.BaseBannerResponseListener<*>
) : (BannerApiError) -> Unit {
    override fun invoke(error: BannerApiError) = listener.onApiProcessFailure(error)
}

/**
 * Hands any other failure to the listener's onFailure.
 */
internal class ParseErrorSecondCallback(
    private val listener: NautilusBanner.BaseBannerResponseListener<*>
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) = listener.onFailure(exception)
}
