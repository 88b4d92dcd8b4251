package com.seldedex.ma2.messaging.view

/**
 * The queue of messages to show, oldest first. Adding messages, or closing the one shown, tells
 * the listener that the next one may be shown; a message put back at the front waits for that.
 */
object NautilusInAppMessageController {

    interface OnInAppMessageReadyListener {
        fun onReady()
    }

    private val queue = ArrayDeque<NautilusInAppMessage>()
    private var listener: OnInAppMessageReadyListener? = null

    fun setOnInAppMessageAddedListener(listener: OnInAppMessageReadyListener) {
        this.listener = listener
    }

    fun addInAppMessage(inAppMessage: NautilusInAppMessage) {
        addInAppMessages(inAppMessage)
    }

    /**
     * A message whose id is already queued is not queued twice.
     */
    fun addInAppMessages(vararg inAppMessages: NautilusInAppMessage) {
        if (inAppMessages.isEmpty()) return
        synchronized(queue) {
            inAppMessages.forEach { message ->
                if (message.messageId == null || queue.none { it.messageId == message.messageId }) {
                    queue.addLast(message)
                }
            }
        }
        listener?.onReady()
    }

    /** Puts back a message that could not be shown yet; it is shown next. */
    fun addFirstInAppMessage(inAppMessage: NautilusInAppMessage) {
        synchronized(queue) { queue.addFirst(inAppMessage) }
    }

    fun pullInAppMessage(): NautilusInAppMessage? = synchronized(queue) { queue.removeFirstOrNull() }

    fun tellInAppMessageClosed() {
        listener?.onReady()
    }
}
