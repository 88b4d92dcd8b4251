/*
 * Shows a cancelable notice alert whose title, notice text and close-button label come from the
 * arguments Bundle set in newInstance. Unlike the error and confirm dialogs it has no listener, so
 * closing it only dismisses the dialog and the caller is not told.
 */
package com.seldedex.ma2.coupon.view

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * クーポン画面表示時に表示するDialogFragment
 *
 */
class NoticeTextDialogFragment: DialogFragment() {
    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_NOTICE_TEXT = "noticeText"
        private const val ARG_CLOSE_BUTTON_TEXT = "closeButtonText"
        fun newInstance(title: String, noticeText: String, closeButtonText: String): NoticeTextDialogFragment {
            val noticeTextDialogFragment = NoticeTextDialogFragment()
            val arg = Bundle()
            arg.putString(ARG_TITLE, title)
            arg.putString(ARG_NOTICE_TEXT, noticeText)
            arg.putString(ARG_CLOSE_BUTTON_TEXT, closeButtonText)
            noticeTextDialogFragment.arguments = arg
            return noticeTextDialogFragment
        }
    }

    /**
     * When the fragment is not attached to an activity, activity is null and the default dialog
     * from the superclass is returned, without title, text or buttons.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(arguments?.getString(ARG_TITLE))
            builder.setMessage(arguments?.getString(ARG_NOTICE_TEXT))
            builder.setCancelable(true)
            builder.setPositiveButton(arguments?.getString(ARG_CLOSE_BUTTON_TEXT)) {_, _ ->
                dismiss()
            }
            builder.create()
        } ?: run {
            super.onCreateDialog(savedInstanceState)
        }
    }
}
