/*
 * Shows an alert dialog whose title, message and button text newInstance stores in the fragment
 * arguments. Pressing the button or cancelling the dialog calls onDismissListener before it
 * closes.
 */
package com.seldedex.ma2.shop.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

class NautilusShopSearchTagErrorDialogFragment : DialogFragment() {

    interface OnDismissListener {
        fun onDismissDialog()
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE_TEXT = "message"
        private const val ARG_CLOSE_BUTTON_TEXT = "closeButtonText"

        fun newInstance(
            title: String,
            message: String,
            closeButtonText: String
        ): NautilusShopSearchTagErrorDialogFragment {
            // Values kept in arguments come back when the framework recreates the fragment;
            // onDismissListener is a plain field and has to be set again.
            return NautilusShopSearchTagErrorDialogFragment()
                .apply {
                    arguments = bundleOf(
                        ARG_TITLE to title,
                        ARG_MESSAGE_TEXT to message,
                        ARG_CLOSE_BUTTON_TEXT to closeButtonText
                    )
                }
        }
    }

    internal var onDismissListener: OnDismissListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext()).run {
            this.setTitle(arguments?.getString(ARG_TITLE))
            this.setMessage(arguments?.getString(ARG_MESSAGE_TEXT))
            // A cancel, such as back or a tap outside, goes to onCancel below rather than to the
            // button handler.
            this.setCancelable(true)
            this.setPositiveButton(arguments?.getString(ARG_CLOSE_BUTTON_TEXT)) { _, _ ->
                onDismissListener?.onDismissDialog()
                // The listener is told before the dialog is dismissed.
                dismiss()
            }
            create()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissListener?.onDismissDialog()
    }
}
