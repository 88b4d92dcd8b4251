/*
 * Shows a cancelable AlertDialog whose title, message and single button label come from the
 * arguments Bundle filled in newInstance. Tapping the button calls onDismissListener and then
 * dismisses the dialog. Back press or an outside touch reaches onCancel, which calls the listener
 * as well.
 */
package com.seldedex.ma2.shop.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class NautilusShopDetailErrorDialogFragment: DialogFragment() {

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE_TEXT = "message"
        private const val ARG_CLOSE_BUTTON_TEXT = "closeButtonText"

        /**
         * Keeping the texts in arguments lets them survive recreation of the fragment.
         */
        fun newInstance(title: String, message: String,  closeButtonText: String): NautilusShopDetailErrorDialogFragment {
            val fragment = NautilusShopDetailErrorDialogFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_MESSAGE_TEXT, message)
            args.putString(ARG_CLOSE_BUTTON_TEXT, closeButtonText)

            fragment.arguments = args
            return fragment
        }
    }

    interface OnDismissListener {
        fun onDismissDialog()
    }

    /**
     * The listener is a plain field, not an argument, so it is null after recreation until it is
     * set again.
     */
    internal var onDismissListener: OnDismissListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If the fragment is not attached to an activity, the default Dialog is returned without
        // any of these texts.
        return activity?.let { parentActivity ->
            AlertDialog.Builder(parentActivity).apply {
                setTitle(arguments?.getString(ARG_TITLE))
                setMessage(arguments?.getString(ARG_MESSAGE_TEXT))
                setCancelable(true)
                setPositiveButton(
                    arguments?.getString(ARG_CLOSE_BUTTON_TEXT)
                ) { _,_ ->
                    onDismissListener?.onDismissDialog()
                    // dismiss does not go through onCancel, so a button tap notifies the listener
                    // once.
                    dismiss()
                }
            }.create()
        } ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        // Cancelling reports through the same callback as the button, so the listener cannot tell
        // the two apart.
        onDismissListener?.onDismissDialog()
    }
}
