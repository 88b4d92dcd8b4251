/*
 * Reads three in-app message settings from NautilusConfig each time a property is read, passing
 * each key's name with a default (5, 0 and a fixed Japanese label). The private enum keeps the
 * config key strings in one place.
 */
package com.seldedex.ma2.messaging.config

import com.seldedex.ma2.config.NautilusConfig

internal class NautilusMessagingConfig(private val config: NautilusConfig) {
    private enum class Key(val configValueName: String) {
        TOAST_DISPLAY_DURATION("ma_inappmessage_toast_display_duration"),
        MODAL_DISPLAY_DURATION("ma_inappmessage_modal_display_duration"),
        MODAL_ACTION_BUTTON_TEXT("ma_inappmessage_modal_action_button_text")
    }

    /**
     * The !! makes a null intValue throw here rather than return a value.
     */
    internal val toastDisplayDuration: Int
        get() = config.getValueForKey(Key.TOAST_DISPLAY_DURATION.configValueName, 5).intValue!!

    internal val modalDialogDisplayDuration: Int
        get() = config.getValueForKey(Key.MODAL_DISPLAY_DURATION.configValueName, 0).intValue!!

    internal val modalDialogActionButtonText: String
        get() = config.getValueForKey(Key.MODAL_ACTION_BUTTON_TEXT.configValueName, "詳細を見る").stringValue!!
}
