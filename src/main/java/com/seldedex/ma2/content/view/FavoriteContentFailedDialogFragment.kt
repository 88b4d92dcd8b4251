/*
 * Shows an alert whose title, message and close-button text come from the arguments that
 * newInstance sets. Keeping them in arguments lets a recreated fragment show the same texts. The
 * close button only dismisses the dialog, and setCancelable(true) also lets back cancel it.
 */
package com.seldedex.ma2.content.view

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * お気に入り処理失敗を伝えるダイアログ
 */
class FavoriteContentFailedDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached activity no builder can be made, so the base class dialog is
        // returned instead.
        activity?.let { activity ->
            val builder = AlertDialog.Builder(activity).also {
                it.setTitle(arguments?.getString(ARG_TITLE))
                it.setMessage(arguments?.getString(ARG_MESSAGE_TEXT))
                it.setCancelable(true)
                it.setPositiveButton(arguments?.getString(ARG_CLOSE_BUTTON_TEXT)) { _, _ ->
                    dismiss()
                }
            }
            return builder.create()
        }
        return super.onCreateDialog(savedInstanceState)
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE_TEXT = "message"
        private const val ARG_CLOSE_BUTTON_TEXT = "closeButtonText"

        fun newInstance(
            title: String,
            message: String,
            closeButtonText: String
        ): FavoriteContentFailedDialogFragment =
            FavoriteContentFailedDialogFragment().apply {
                arguments = bundleOf(
                    Pair(ARG_TITLE, title),
                    Pair(ARG_MESSAGE_TEXT, message),
                    Pair(ARG_CLOSE_BUTTON_TEXT, closeButtonText)
                )
            }
    }
}
