/*
 * Asks the user to confirm using a coupon in a cancelable alert with a use button and a cancel
 * button. Their texts, the title and the message are taken from the arguments Bundle built by
 * newInstance. Only the use button reaches onConfirmListener; the cancel button or backing out
 * closes the dialog with no callback, since there is no onCancel override. The listener lives in a
 * field, so the host has to set it again if the fragment is recreated.
 */
package com.seldedex.ma2.coupon.view

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * クーポン詳細画面でクーポン使用時に表示するDialogFragment
 *
 */
class UseCouponConfirmDialogFragment: DialogFragment() {
    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_USE_BUTTON_TEXT = "useButtonText"
        private const val  ARG_CANCEL_BUTTON_TEXT = "cancelButtonText"
        fun newInstance(title: String, message: String, useButtonText: String, cancelButtonText: String): UseCouponConfirmDialogFragment {
            val useCouponConfirmDialogFragment = UseCouponConfirmDialogFragment()
            val arg = Bundle()
            arg.putString(ARG_TITLE, title)
            arg.putString(ARG_MESSAGE, message)
            arg.putString(ARG_USE_BUTTON_TEXT, useButtonText)
            arg.putString(ARG_CANCEL_BUTTON_TEXT, cancelButtonText)
            useCouponConfirmDialogFragment.arguments = arg
            return useCouponConfirmDialogFragment
        }
    }

    interface OnConfirmListener {
        fun onUseCouponConfirm()
    }
    internal var onConfirmListener: OnConfirmListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(arguments?.getString(ARG_TITLE))
            builder.setMessage(arguments?.getString(ARG_MESSAGE))
            builder.setCancelable(true)
            builder.setPositiveButton(arguments?.getString(ARG_USE_BUTTON_TEXT)) {_, _ ->
                onConfirmListener?.onUseCouponConfirm()
                dismiss()
            }
            // A null listener lets this button just close the dialog.
            builder.setNegativeButton(arguments?.getString(ARG_CANCEL_BUTTON_TEXT), null)
            builder.create()
        } ?: run {
            super.onCreateDialog(savedInstanceState)
        }

    }
}
