package com.seldedex.ma2.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent

/**
 * OK of the dialog shown when the survey could not be loaded; the dialog closes itself, and
 * [OnCreateDismissListener] acts on the close.
 */
internal object OnCreateOkListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}

/**
 * The survey could not be loaded, so there is nothing to edit: closing the dialog closes the
 * screen with the same result as its cancel button.
 */
internal class OnCreateDismissListener(private val activity: UserAttributeActivity) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        activity.setResult(Activity.RESULT_OK, Intent())
        activity.finish()
    }
}

/**
 * OK of the dialog shown when the answers could not be sent.
 */
internal object SendUserAttributeOkListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}

/**
 * The screen stays open after a failed send (the handler has enabled the register button again),
 * so the user can send once more.
 */
internal class SendUserAttributeDismissListener(private val activity: UserAttributeActivity) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
    }
}
