package com.seldedex.ma2.shop.view

/**
 * Told by [TelLinkMovementMethod] when a link of a telephone text is tapped.
 */
interface OnTelTextLinkClickListener {
    fun onLinkClicked()
}
