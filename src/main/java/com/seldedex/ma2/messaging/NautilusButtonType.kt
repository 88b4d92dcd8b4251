package com.seldedex.ma2.messaging

import android.content.DialogInterface

/**
 * The buttons of a modal message, with the dialog's id of each.
 */
enum class NautilusButtonType(val buttonId: Int) {
    ACTION(DialogInterface.BUTTON_POSITIVE),
    CLOSE(DialogInterface.BUTTON_NEGATIVE)
}
