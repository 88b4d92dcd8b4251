/*
 * Shows an error alert whose title, message and button label are stored in arguments by
 * newInstance. The close button and a cancel each call onDismissListener once.
 */
package com.seldedex.ma2.content.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class NautilusContentDetailErrorDialogFragment : DialogFragment() {
    interface OnDismissListener {
        fun onDismissDialog()
    }

    /**
     * This is a plain field and is not kept in arguments, so after the fragment is recreated it
     * stays null until it is set again.
     */
    internal var onDismissListener: OnDismissListener? = null

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE_TEXT = "message"
        private const val ARG_CLOSE_BUTTON_TEXT = "closeButtonText"

        fun newInstance(title: String, message: String, closeButtonText: String): NautilusContentDetailErrorDialogFragment {
            val fragment = NautilusContentDetailErrorDialogFragment()
            val arguments = Bundle()
            arguments.putString(ARG_TITLE, title)
            arguments.putString(ARG_MESSAGE_TEXT, message)
            arguments.putString(ARG_CLOSE_BUTTON_TEXT, closeButtonText)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached activity, the default dialog is returned instead, and it has none of
        // the argument texts.
        return activity?.let { it ->
            AlertDialog.Builder(it).apply {
                setTitle(arguments?.getString(ARG_TITLE))
                setMessage(arguments?.getString(ARG_MESSAGE_TEXT))
                setCancelable(true)
                setPositiveButton(arguments?.getString(ARG_CLOSE_BUTTON_TEXT)) { dialog, which ->
                    onDismissListener?.onDismissDialog()
                    dismiss()
                }
            }.create()
        } ?: run {
            super.onCreateDialog(savedInstanceState)
        }
    }

    /**
     * Because the dialog is cancelable, a back press or a tap outside ends up here instead of
     * going through the button handler.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissListener?.onDismissDialog()
    }
}
