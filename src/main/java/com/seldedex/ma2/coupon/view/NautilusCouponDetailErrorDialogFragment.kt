/*
 * Shows a cancelable alert whose title, message and close-button label come from the arguments
 * Bundle filled by newInstance. onDismissListener is told when the user closes it, either by the
 * button or by cancelling, such as with back. The listener is a plain field outside the arguments,
 * so after the fragment is recreated it is null until it is set again.
 */
package com.seldedex.ma2.coupon.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * クーポン詳細画面表示不可時に表示するDialogFragment
 *
 */
class NautilusCouponDetailErrorDialogFragment: DialogFragment() {
    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE_TEXT = "message"
        private const val ARG_CLOSE_BUTTON_TEXT = "closeButtonText"
        /**
         * Texts are kept in arguments rather than fields, so the system can restore them when it
         * recreates the fragment.
         */
        fun newInstance(title: String, message: String, closeButtonText: String): NautilusCouponDetailErrorDialogFragment {
            val nautilusCouponDetailErrorDialogFragment = NautilusCouponDetailErrorDialogFragment()
            val arg = Bundle()
            arg.putString(ARG_TITLE, title)
            arg.putString(ARG_MESSAGE_TEXT, message)
            arg.putString(ARG_CLOSE_BUTTON_TEXT, closeButtonText)
            nautilusCouponDetailErrorDialogFragment.arguments = arg
            return nautilusCouponDetailErrorDialogFragment
        }
    }

    interface OnDismissListener {
        fun onDismissDialog()
    }

    internal var onDismissListener: OnDismissListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(arguments?.getString(ARG_TITLE))
            builder.setMessage(arguments?.getString(ARG_MESSAGE_TEXT))
            builder.setCancelable(true)
            // This button does not pass through onCancel, so the listener is called here.
            builder.setPositiveButton(arguments?.getString(ARG_CLOSE_BUTTON_TEXT)) { _, _ ->
                onDismissListener?.onDismissDialog()
                dismiss()
            }
            builder.create()
        } ?: run {
            super.onCreateDialog(savedInstanceState)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissListener?.onDismissDialog()
    }

}
