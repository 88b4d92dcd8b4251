package com.seldedex.ma2.messaging.view

/**
 * How a message is shown: a toast over the screen for some seconds, or a modal dialog.
 */
enum class NautilusInAppMessageViewType(val value: String?) {
    TOAST("toast"),
    MODAL("modal"),
    UNKNOWN(null);

    companion object {
        /** The API's view type; anything else is UNKNOWN, which is never shown. */
        fun fromValue(value: String?): NautilusInAppMessageViewType =
            values().firstOrNull { it.value != null && it.value == value } ?: UNKNOWN
    }
}
