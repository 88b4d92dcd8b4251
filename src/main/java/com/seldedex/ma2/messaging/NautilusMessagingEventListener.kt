package com.seldedex.ma2.messaging

/**
 * Told when an in-app message is shown, closed or tapped (the message's id is passed).
 */
interface NautilusMessagingEventListener {
    fun beforeDisplayInAppMessage(messageId: Int?)
    fun afterDisplayInAppMessage(messageId: Int?)
    fun beforeCloseInAppMessage(messageId: Int?)
    fun afterCloseInAppMessage(messageId: Int?)
    fun onClickCloseButtonInAppMessage(messageId: Int?)
    fun onClickActionButtonInAppMessage(messageId: Int?, buttonId: Int)
}
